/*
 * Shows picker items in a four-column grid on top of PickerDialog. show passes
 * PickerDialog.showDialog a factory that builds a GridDialog for the hosting activity, and the
 * overrides supply the grid layouts and the column setup.
 */
package com.fenvolia.common.dialogs.picker;

import android.app.Activity;
import android.content.Context;
import android.widget.GridView;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.callback.ThrowingFunction;

public class GridDialog extends PickerDialog<GridView>{
    public GridDialog(Activity activity) {
        super(activity);
    }

    private static ThrowingFunction<Activity, PickerDialog> createFactory() {
        return new ThrowingFunction<Activity, PickerDialog>() {
             @Override
             public PickerDialog call(Activity activity) throws Exception {
                    return new GridDialog(activity);
                }
            };

    }

    /**
     * HTML labels are always off here, and layoutOverride is passed on as the item layout
     * override.
     */
    public static void show(Context context, String title, DialogItemList items, Integer layoutOverride, ResultCallback<DialogItem> callback) {
        showDialog(context, title, items, callback, createFactory(), false, layoutOverride);
    }


    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.dialog_grid;
    }

    @Override
    protected int getItemLayoutId() {
        return AppResources.LayoutRes.dialog_grid_item;
    }

    @Override
    protected void configureListView(GridView gridView) {
        // setColumnWidth takes pixels, so each column is 100 px whatever the screen density.
        gridView.setColumnWidth(100);
        gridView  .setNumColumns(4);
    }


}
