/*
 * Runs the chosen action on the captured item, then dismisses the bottom sheet it was picked from.
 */
package com.fenvolia.common.viewmodel

import android.support.design.widget.BottomSheetDialog

class OptionSelectedAction<TItem>(private val item: TItem, private val dialog: BottomSheetDialog) : (ItemAction<TItem>) -> Unit {
    override fun invoke(it: ItemAction<TItem>) {
        it.actionToPerform(item)
        dialog.dismiss()
    }
}
