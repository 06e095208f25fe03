/*
 * Contract for anything that supplies its item list through observeItems, typed by the item and
 * its ArrayList subtype.
 */
package com.fenvolia.common.viewmodel;

import java.util.ArrayList;

import io.reactivex.l;

public interface ItemsProvider<TItem, TItems extends ArrayList<TItem>> {
    l<TItems> observeItems();
}
