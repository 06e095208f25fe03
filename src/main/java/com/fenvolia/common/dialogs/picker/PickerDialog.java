/*
 * Base for modal pickers that show a DialogItemList in an AlertDialog and report the chosen item,
 * or null. pick and select return the result, while showDialog delivers it to a callback. All of
 * them accept any Context; when it is not an Activity, they host the dialog in a themed
 * ActivityBlank that is finished afterwards. Subclasses supply the dialog and item layouts and
 * adjust the list view. showItems builds the dialog on the main thread, and updateItems swaps the
 * adapter while keeping the items field equal to what is shown, so click positions map to the
 * right item.
 */
package com.fenvolia.common.dialogs.picker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.BundleTask;
import com.fenvolia.common.CollectionHelper;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.Util;
import com.fenvolia.common.activity.ActivityBlank;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.callback.ThrowingFunction;
import com.fenvolia.common.FuncFuture;

import java.util.ArrayList;
import java.util.Collection;

abstract public class PickerDialog<TListView extends AbsListView> {

    private DialogItemList items;
    TListView listView;
    EditText filterView;

    /**
     * Takes precedence over the style's item layout; see populateAdapter.
     */
    private Integer layoutOverride;
    private DialogStyle style;
    private boolean html = false;
    private Activity activity;

    /**
     * Optional per-dialog look: an item layout to use instead of the subclass default, and a value
     * passed to ContextThemeWrapper as a theme. A null or 0 in either field means no change.
     */
    public static class DialogStyle
    {
        private Integer itemLayoutId;
        private Integer textColor;

        public Integer getItemLayoutId() {
            return itemLayoutId;
        }

        public Integer getTextColor() {
            return textColor;
        }
    }

    protected PickerDialog(Activity activity)
    {

        this.activity = activity;
    }
    abstract protected int getLayoutId();
    abstract protected void configureListView(TListView listView);

    /**
     * Maps each element to a DialogItem and shows them with the dialog from pickerDialogCreator.
     * It then scans list again and returns the first element whose key equals the chosen item's
     * key. An element whose conversion throws is reported and left out of the dialog. A key
     * function that throws or returns null is reported, and that element is skipped. Keys should
     * be unique, because only the first match is returned.
     */
    public static <TItem, TCollection extends Collection<TItem>> TItem pick(Context context, String title, TCollection list, ThrowingFunction<TItem, DialogItem> fromItemToDialogItem, ThrowingFunction<TItem, String> fromItemToKey, ThrowingFunction<Activity, PickerDialog> pickerDialogCreator)
    {
        DialogItemList dialogItems = new DialogItemList();
        for (TItem item : list) {
            try {
                dialogItems.add(fromItemToDialogItem.call(item));
            } catch (Exception e) {
                e.printStackTrace();
                Util.handleException(context, e);
            }
        }
        DialogItem selectedDialogItem = select(context, title, dialogItems, pickerDialogCreator);
        if (selectedDialogItem == null) return null;
        for (TItem item : list) {
            try {
                String key = fromItemToKey.call(item);
                if (key.equals(selectedDialogItem.getKey())) return item;
            } catch (Exception e) {
                e.printStackTrace();
                Util.handleException(context, e);
            }
        }
        return null;
    }

    public static DialogItem select(Context context, String title, DialogItemList items, final ThrowingFunction<Activity, PickerDialog> creator)
    {
        return select(context, title, items, creator, null);
    }

    public static DialogItem select(Context context, String title, DialogItemList items, final ThrowingFunction<Activity, PickerDialog> creator, DialogStyle style)
    {
        if (context == null) return null;
        // An Activity context hosts the dialog itself. Any other context gets a blank activity
        // launched with the dialog theme, which is finished once a result is back.
        boolean isActivityCallerPassed = Activity.class.isAssignableFrom(context.getClass());
        final Activity dialogActivity = (Activity) (!isActivityCallerPassed? ActivityBlank.launch(context, AppResources.StyleRes.AutoDialogTheme): context);
        // The callback receives a FuncFuture.FuncCallable and completes it through setResult when
        // the user picks or cancels. Whatever getNoExceptionsStatic returns, with 30000 as its
        // first argument, is cast to the result here.
        DialogItem selectedItem = (DialogItem) BundleTask.getNoExceptionsStatic(30000, new ResultCallback() {
            @Override
            public void run(Object callable) {
                execute((FuncFuture.FuncCallable) callable);
            }

            public void execute(FuncFuture.FuncCallable callable) {
                        try {
                            PickerDialog dialog = creator.call(dialogActivity);
                            dialog.setStyle(style);
                            dialog.showItems(title, items, new ResultCallback<DialogItem>() {
                                @Override
                                public void run(DialogItem dialogItem) {
                                    onSelected(dialogItem);
                                }

                                public void onSelected(DialogItem dialogItem) {
                                    callable.setResult(dialogItem);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
        });
        if (!isActivityCallerPassed) {
            dialogActivity.finish();
        }
        return selectedItem;
    }

    public static void showDialog(Context context, String title, DialogItemList items, final ResultCallback<DialogItem> callback, final ThrowingFunction<Activity, PickerDialog> creator, boolean html, Integer layoutOverride) {
        // A null or empty list short-circuits: the callback gets null at once and no dialog or
        // activity is created.
        if (items == null || items.size() == 0) {
            callback.run(null);
            return;
        }
        boolean isActivityCallerPassed = Activity.class.isAssignableFrom(context.getClass());
        if (!isActivityCallerPassed) {
            // With a non-Activity context, showInActivity builds the dialog inside the blank
            // activity once it has been launched.
            ActivityBlank.launchAsync(context, AppResources.StyleRes.AutoDialogTheme, activity -> showInActivity(creator, title, items, isActivityCallerPassed, callback, activity, html, layoutOverride));
        }
        else
        {
            final Activity activity = (Activity) context;
            try {
                PickerDialog dialog = creator.call(activity);
                dialog.setHtml(html);
                dialog.setLayoutOverride(layoutOverride);
                dialog.showItems(title, items, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void showInActivity(final ThrowingFunction<Activity, PickerDialog> creator, String title, DialogItemList items, final boolean isActivityCallerPassed, final ResultCallback<DialogItem> callback, final Activity activity, boolean html, Integer layoutOverride) {
        try {
            PickerDialog dialog = creator.call(activity);
            dialog.setHtml(html);
            dialog.setLayoutOverride(layoutOverride);
            dialog.showItems(title, items, new ResultCallback<DialogItem>() {
                @Override
                public void run(DialogItem dialogItem) {
                    onResult(dialogItem);
                }

                public void onResult(DialogItem dialogItem) {
                    // On the only shown call path this flag is false, so the host activity is
                    // finished before the result is delivered.
                    if (!isActivityCallerPassed) {
                        activity.finish();
                    }
                    if (callback != null) {
                        callback.run(dialogItem);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Integer getLayoutOverride() {
        return layoutOverride;
    }

    public void setLayoutOverride(Integer layoutOverride) {
        this.layoutOverride = layoutOverride;
    }

    /**
     * Lazily creates an empty style so callers can read its fields without null checks; both of
     * its fields then stay null.
     */
    public DialogStyle getStyle() {
        if (style == null)
        {
            style = new DialogStyle();
        }
        return style;
    }

    public void setStyle(DialogStyle style) {
        this.style = style;
    }

    /**
     * The style's textColor is used as a theme resource id for a ContextThemeWrapper around the
     * activity. A null or 0 value keeps the plain activity.
     */
    private Context createThemedContext() {
        Context context = activity;
        Integer textColor = getStyle().getTextColor();
        if (textColor != null && textColor != 0) {
            context = new ContextThemeWrapper(activity, textColor);
        }
        return context;
    }

    /**
     * Stores items first, so item clicks index the list being shown, then builds and shows the
     * dialog inside a runnable posted through MainThreadRunner. callback gets the clicked item, or
     * null when the dialog is cancelled or fails to show.
     */
    public void showItems(String title, final DialogItemList items, final ResultCallback<DialogItem> callback)
    {
        this.items = items;
        new MainThreadRunner().post(new Runnable() {
            @SuppressLint("WrongViewCast")
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run() {
                Context context = createThemedContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                LayoutInflater inflater = LayoutInflater.from(context);
                final View viewDialog = inflater.inflate(getLayoutId(), null, false);
                // The layout must provide listView as the subclass's AbsListView type, and it may
                // leave out editTextFilter.
                PickerDialog.this.listView = (TListView) viewDialog.findViewById(AppResources.ResourceIds.listView);
                PickerDialog.this.filterView = viewDialog.findViewById(AppResources.ResourceIds.editTextFilter);
                if (PickerDialog.this.filterView!=null) {
                    // Filtering is turned on through DialogItemList.setFilterable; otherwise the
                    // filter box is hidden.
                    if (items.isFilterable()) {
                        PickerDialog.this.filterView.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                String query;
                                if (editable!=null) {
                                    query = editable.toString();
                                }
                                else
                                {
                                    query = null;
                                }
                                // An empty query restores the full original list, not the last
                                // filtered one.
                                if (Util.isEmpty(query))
                                {
                                    updateItems(items);
                                    return;
                                }
                                // Matching is a case-insensitive substring test on the label, so
                                // the query "Map" matches the label "Street Maps". The matches
                                // then go through uniqueBy keyed on getKey, and the result becomes
                                // the shown list.
                                final String queryFinal = query.toLowerCase();
                                ArrayList<DialogItem> uniqueBy = CollectionHelper.uniqueBy(CommonApplication.getInstance(),
                                        CollectionHelper.filterList(items, new ThrowingFunction<DialogItem, Boolean>() {
                                    @Override
                                    public Boolean call(DialogItem dialogItem) throws Exception {
                                        return dialogItem.getLabel().toLowerCase().contains(queryFinal);
                                    }
                                }), new ThrowingFunction<DialogItem, String>() {
                                    @Override
                                    public String call(DialogItem dialogItem) throws Exception {
                                        return dialogItem.getKey();
                                    }
                                });
                                updateItems(new DialogItemList(uniqueBy));
                            }
                        });
                    }
                    else
                    {
                        PickerDialog.this.filterView.setVisibility(View.GONE);
                    }
                }
                // The hook sees the full list once, before the first adapter is set, and later
                // filtering does not call it again.
                onItemsChanged(items);
                // updateItems posts populateAdapter, so the adapter is attached after
                // configureListView has already run.
                updateItems(items);
                configureListView(listView);

                builder.setView(viewDialog);
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setCancelable(true);
                // Cancelling the dialog, with Back or the Cancel button, reports null to the callback.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (callback != null) {
                            callback.run(null);
                        }
                    }
                });
                AlertDialog dialog;
                try {
                    // If showing throws, the caller still gets null and no click listener is
                    // attached.
                    dialog = builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null)
                    {
                        callback.run(null);
                    }
                    return;
                }

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads the field rather than the captured items because filtering
                        // replaces the field and positions refer to the filtered list. For
                        // example, if the filter leaves items B and C, position 0 is B.
                        DialogItem itemChosen = PickerDialog.this.items.get(position);
                        if (callback != null) {
                            callback.run(itemChosen);
                        }
                        Util.dismissDialog(dialog);
                    }
                });

            }
        });
    }

    /**
     * Hook called by showItems with the initial list; it does nothing by default.
     */
    protected void onItemsChanged(DialogItemList dialogItemList) {
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    /**
     * Replaces the current list at once but rebuilds the adapter on the main thread. Clicks
     * therefore already index the new list before it is drawn.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void updateItems(final DialogItemList itemList) {
        this.items = itemList;
        new MainThreadRunner().post(() -> populateAdapter(itemList));
    }

    /**
     * The item layout is chosen in this order: layoutOverride, then the style's itemLayoutId when
     * the override is null, then getItemLayoutId. A value of 0 counts as unset, so an override of
     * 0 falls straight through to the subclass default.
     */
    private void populateAdapter(DialogItemList itemList)
    {
        int layout = getItemLayoutId();
        Integer layoutOverride = getLayoutOverride();
        if (layoutOverride == null) {
            layoutOverride = getStyle().getItemLayoutId();
        }
        if (layoutOverride != null && layoutOverride != 0) {
            layout = layoutOverride;
        }
        DialogItemAdapter adapter = new DialogItemAdapter(createThemedContext(), itemList, layout, isHtml());
        // When no list view has been found, the adapter is built but not attached.
        if (listView!=null) {
            listView.setAdapter(adapter);
        }
    }

    protected abstract int getItemLayoutId();
}
