/*
 * View model of the item-action bottom sheet. BottomSheetAdapter hands a new one to
 * BindingItemsAdapter, which requires a model; the sheet's rows need no state from it.
 */
package com.fenvolia.common.viewmodel;

import android.arch.lifecycle.ViewModel;

public final class ModelBottomSheetOptions extends ViewModel {
}
