/*
 * Contract for anything that supplies its item list through observeItems, typed by the item and
 * its ArrayList subtype.
 */
package com.fenvolia.common.viewmodel;

import java.util.ArrayList;

import io.reactivex.Single;

public interface ItemsProvider<TItem, TItems extends ArrayList<TItem>> {
    Single<TItems> observeItems();
}
