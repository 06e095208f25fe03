/*
 * Routes selected menu items to OptionsMenuItem handlers, matched by item id. Handlers are kept in
 * insertion order, both from the constructor and from later addHandlers calls. handleMenuItem
 * forwards each item to its matching handler. The menu id is stored only for callers to read, and
 * runMenuCallback passes a Menu to an optional callback.
 */
package com.fenvolia.common8.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.fenvolia.common.callback.ResultCallback;

import java.util.ArrayList;

public class MenuItemDispatcher {
    private ResultCallback<Menu> menuCallback;
    private int menuId;
    private ArrayList<OptionsMenuItem> handlers;

    public MenuItemDispatcher(int menuId, OptionsMenuItem... handlers) {
        this.setMenuId(menuId);
        this.handlers = new ArrayList<OptionsMenuItem>();
        addHandlers(handlers);
    }

    public void addHandlers(OptionsMenuItem... handlers) {
        for (OptionsMenuItem optionsMenuItem : handlers) {
            this.handlers.add(optionsMenuItem);
        }
    }
    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public ArrayList<OptionsMenuItem> getHandlers() {
        return handlers;
    }

    /**
     * Linear scan in insertion order; with duplicate ids the handler added first wins, and null
     * means no handler has that id.
     */
    private OptionsMenuItem findHandler(int menuId) {
        for (OptionsMenuItem currentMenuHandler : getHandlers()) {
            if (currentMenuHandler.getId() == menuId) return currentMenuHandler;
        }
        return null;
    }

    public void handleMenuItem(MenuItem menuItem) {
        int id = menuItem.getItemId();
        OptionsMenuItem currentMenuHandler = findHandler(id);

        // An item with no matching handler is ignored silently.
        if (currentMenuHandler != null) currentMenuHandler.handle(menuItem);
    }

    public void runMenuCallback(Menu menu) {
        if (menuCallback != null) menuCallback.run(menu);
    }
}
