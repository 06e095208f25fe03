/*
 * Marks what handles the items of a list shown by item views (the list adapter); handed to each
 * item view when it is made.
 */
package com.fenvolia.common.ads2;

public interface ItemHandler<TList, TItem> {
}
