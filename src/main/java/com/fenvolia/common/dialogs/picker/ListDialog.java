/*
 * Shows picker items in a ListView on top of PickerDialog. The static helpers hand PickerDialog a
 * factory that builds a ListDialog for whichever activity ends up hosting the dialog. The
 * overrides only supply the list layouts and leave the inflated ListView as it is.
 */
package com.fenvolia.common.dialogs.picker;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.callback.ThrowingFunction;

import java.util.Collection;

public class ListDialog extends PickerDialog<ListView>{
    public ListDialog(Activity activity) {
        super(activity);
    }

    private static ThrowingFunction<Activity, PickerDialog> createFactory() {
        return new ThrowingFunction<Activity, PickerDialog>() {
             @Override
             public PickerDialog call(Activity activity) throws Exception {
                    return new ListDialog(activity);
                }
            };

    }

    /**
     * Returns the element of list whose key matches the chosen item. It returns null when nothing
     * is chosen or no key matches; see PickerDialog.pick for how conversion failures are handled.
     */
    public static <TItem, TCollection extends Collection<TItem>> TItem pick(Context context, String title, TCollection list, ThrowingFunction<TItem, DialogItem> fromItemToDialogItem, ThrowingFunction<TItem, String> fromItemToKey)
    {
        return pick(context, title, list, fromItemToDialogItem, fromItemToKey, createFactory());
    }

    public static void show(Context context, String title, DialogItemList items, ResultCallback<DialogItem> callback) {
        // Plain-text labels are the default.
        show(context, title, items, callback, false);
    }

    /**
     * When html is true, labels are parsed as HTML before they are shown.
     */
    public static void show(Context context, String title, DialogItemList items, ResultCallback<DialogItem> callback, boolean html) {
        showDialog(context, title, items, callback, createFactory(), html, null);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.dialog_list;
    }

    @Override
    protected int getItemLayoutId() {
        return AppResources.LayoutRes.dialog_list_item;
    }

    @Override
    protected void onItemsChanged(DialogItemList dialogItemList) {
        super.onItemsChanged(dialogItemList);
    }

    @Override
    protected void configureListView(ListView listView) {
    }
}
