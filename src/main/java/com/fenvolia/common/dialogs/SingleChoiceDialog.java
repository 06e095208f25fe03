/*
 * Shows a single-choice list built from plain labels or from a ChoiceList and remembers the tapped
 * row. The choice is reported either on the tap itself (instantSelect) or when Ok is pressed. It
 * goes to a string callback (the label, or the item's value when items exist) and/or an item
 * callback. A caller constructs the dialog, then calls show or showWithItemCallback, which adds
 * the buttons and shows it. chooseItem and chooseItemWithTimeout wrap this in a ChoiceTask that
 * posts the dialog to the main thread and returns the picked item, or null on cancel.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.CollectionHelper;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.ExecutableFuture;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.TaskArgs;
import com.fenvolia.common.Util;
import com.fenvolia.common.activity.ActivityBlank;
import com.fenvolia.common.mapping.MappingUtil;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.callback.ThrowingFunction;

public class SingleChoiceDialog implements DialogInterface.OnClickListener {
    AlertDialog.Builder builder;
    private AlertDialog dialog;
    /**
     * Stays null when the label-array constructor is used; finishSelection then reports labels
     * instead of item values.
     */
    ChoiceList items;
    String[] labels;
    private boolean instantSelect;
    /**
     * Index into labels and items that finishSelection reads; updated on every tap by onClick.
     */
    private int selectedIndex = 0;
    ResultCallback<String> stringCallback;
    ResultCallback<ChoiceItem> itemCallback;

    public SingleChoiceDialog(Context context, String title, String[] labels, int selectedIndex, boolean instantSelect) {
        this.labels = labels;
        this.instantSelect = instantSelect;
        this.selectedIndex = selectedIndex;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setSingleChoiceItems(labels, selectedIndex, this);
        this.builder = builder;
    }

    /**
     * Labels are mapped in list order, so a row index is also an index into items. Passing -1
     * selects the first checked item: with three items where only the second is checked, the index
     * becomes 1. If none is checked it stays -1, meaning no row starts checked.
     */
    public SingleChoiceDialog(Context context, String title, final ChoiceList items, int selectedIndex, boolean instantSelect) {
        this(context, title, MappingUtil.map(items, new MappingUtil.ValueMapper<ChoiceItem, String>() {
            @Override
            public String run(ChoiceItem item) {
                return item.getLabel();
            }
        }).toArray(new String[items.size()]), -1 == selectedIndex ? findSelectedIndex(items) : selectedIndex, instantSelect);
        this.items = items;
    }

    /**
     * When the context is not an Activity, ActivityBlank is launched with the dialog theme to host
     * the dialog and is finished once a choice or cancel has arrived. The timeout is passed
     * through in milliseconds.
     */
    public static ChoiceItem chooseItemWithTimeout(Context context, String title, ChoiceList items, Integer timeout) {
        Context activityContext = context;
        boolean contextIsActivity = Activity.class.isAssignableFrom(activityContext.getClass());
        if (!contextIsActivity) {
            activityContext = ActivityBlank.launch(context, Integer.valueOf(AppResources.Styles.AutoDialogTheme));
        }
        ChoiceTask.ChoiceTaskParams args = new ChoiceTask.ChoiceTaskParams(activityContext, title, items);
        args.setTimeOutMillis(timeout);
        ChoiceItem choice = new ChoiceTask(new ChoiceTask.ChoiceTaskStarter(args)).getNoExceptions();
        if (!contextIsActivity) {
            ((Activity) activityContext).finish();
        }
        return choice;
    }

    public static ChoiceItem chooseItem(Context context, String title, ChoiceList items) {
        // Default wait of 15000 ms, that is 15 seconds.
        return chooseItemWithTimeout(context, title, items, 15000);
    }

    /**
     * Returns the position of the first item whose isChecked is true, or -1 when no item is
     * checked. indexOf finds the same object because ChoiceItem keeps Object equality.
     */
    private static int findSelectedIndex(ChoiceList items) {
        ChoiceItem firstItem = CollectionHelper.findFirst(CommonApplication.getInstance(), items, new ThrowingFunction<ChoiceItem, Boolean>() {
            public Boolean isSelected(ChoiceItem item) throws Exception {
                return Boolean.valueOf(item.isChecked());
            }

            @Override
            public Boolean call(ChoiceItem choiceItem) throws Exception {
                return isSelected(choiceItem);
            }
        });
        if (firstItem == null) {
            return -1;
        }
        return items.indexOf(firstItem);
    }

    /**
     * show is called with a null string callback, so only the item callback reports the choice.
     */
    public void showWithItemCallback(final ResultCallback<ChoiceItem> resultCallback, Runnable onCancel) {
        this.itemCallback = resultCallback;
        show(null, onCancel);
    }

    /**
     * An Ok button is added only when taps do not finish the selection themselves, and a Cancel
     * button only when onCancel is given. setCancelable(true) lets back or an outside touch cancel
     * the dialog after it is shown. Any RuntimeException while showing is printed and swallowed,
     * leaving dialog unset.
     */
    public void show(ResultCallback<String> resultCallback, final Runnable onCancel) {
        this.stringCallback = resultCallback;
        if (!this.instantSelect) {
            this.builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SingleChoiceDialog.this.finishSelection();
                }
            });
        }
        if (onCancel != null) {
            this.builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onCancel.run();
                }
            });
        }
        try {
            this.dialog = this.builder.show();
            this.dialog.setCancelable(true);
            if (onCancel != null) {
                this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCancel.run();
                    }
                });
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the callbacks before dismissing. With labels only, the string callback gets the label
     * at selectedIndex; with items it gets that item's value, and the item callback gets the item
     * itself. With no row selected (index -1) both get null.
     */
    private void finishSelection() {
        boolean selected = this.selectedIndex >= 0;
        if (this.stringCallback != null) {
            if (this.items == null) {
                this.stringCallback.run(selected ? this.labels[this.selectedIndex] : null);
            } else {
                this.stringCallback.run(selected ? this.items.get(this.selectedIndex).getValue() : null);
            }
        }
        if (this.itemCallback != null) {
            this.itemCallback.run(selected ? this.items.get(this.selectedIndex) : null);
        }
        Util.dismiss(this.dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Remember the picked item so the Ok button reports it when selection is not instant
        this.selectedIndex = which;
        if (this.instantSelect) {
            finishSelection();
        }
    }

    /**
     * Future whose starter shows the dialog on the main thread and completes with the chosen item,
     * or with null when the user cancels.
     */
    private static class ChoiceTask extends ExecutableFuture<ChoiceTask.ChoiceTaskParams, Void, ChoiceItem, ChoiceTask.ChoiceTaskStarter> {
        public static class ChoiceTaskParams extends TaskArgs {
            public Context context;
            private ChoiceList choices;
            private String title;

            public ChoiceTaskParams(Context context, String title, ChoiceList choices) {
                this.context = context;
                this.title = title;
                this.choices = choices;
            }
        }

        public static class ChoiceTaskStarter extends CallbackTask {
            public ChoiceTaskStarter(ChoiceTaskParams args) {
                super(args);
            }

            /**
             * The dialog is built with index 0 and instant selection, so checked flags are ignored
             * and the first tap ends the choice. This method returns true right after posting,
             * before any choice is made.
             */
            protected boolean runChoice(final ChoiceTaskParams taskArgs) {
                new MainThreadRunner().post(new Runnable() {
                    @Override
                    public void run() {
                        new SingleChoiceDialog(taskArgs.context, taskArgs.title, taskArgs.choices, 0, true).showWithItemCallback(new ResultCallback<ChoiceItem>() {
                            public void onChoice(ChoiceItem choice) {
                                ChoiceTaskStarter.this.setResult(choice);
                            }

                            @Override
                            public void run(ChoiceItem item) {
                                onChoice(item);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                ChoiceTaskStarter.this.setResult(null);
                            }
                        });
                    }
                });
                return true;
            }

            @Override
            protected boolean doOnStart(TaskArgs taskArgs) throws Exception {
                return runChoice((ChoiceTaskParams) taskArgs);
            }
        }

        public ChoiceTask(ChoiceTaskStarter starter) {
            super(starter);
        }
    }
}
