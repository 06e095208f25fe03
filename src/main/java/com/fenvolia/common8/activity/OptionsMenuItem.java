/*
 * One options menu entry, matched by its item id: handle runs the click callback with the selected
 * item, and invoke runs the prepare callback with the menu's item of that id (null when the menu
 * has no such item) each time the menu is prepared.
 */
package com.fenvolia.common8.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.fenvolia.common.callback.ResultCallback;

public class OptionsMenuItem {
    private final int id;
    private final ResultCallback<MenuItem> onClick;
    private final ResultCallback<MenuItem> onPrepare;

    public OptionsMenuItem(int id, ResultCallback<MenuItem> onClick, ResultCallback<MenuItem> onPrepare) {
        this.id = id;
        this.onClick = onClick;
        this.onPrepare = onPrepare;
    }

    public int getId() {
        return id;
    }

    public void handle(MenuItem menuItem) {
        onClick.run(menuItem);
    }

    public void invoke(Menu menu) {
        onPrepare.run(menu.findItem(id));
    }
}
