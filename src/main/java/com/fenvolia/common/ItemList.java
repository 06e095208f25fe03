/*
 * A list of ListItems (installed apps) that can be searched by name (package).
 */
package com.fenvolia.common;

import java.util.ArrayList;
import java.util.Collection;

public class ItemList extends ArrayList<ListItem> {
	public ItemList() {
	}

	public ItemList(Collection<? extends ListItem> items) {
		super(items);
	}

	public ListItem findByName(String name) {
		for (ListItem item : this) {
			if (item.getName() != null && item.getName().equals(name)) {
				return item;
			}
		}
		return null;
	}
}
