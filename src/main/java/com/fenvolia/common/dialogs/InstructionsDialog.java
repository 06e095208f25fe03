/*
 * Shows instruction text with a "don't show again" checkbox, unless the user has already ticked it
 * for the given preference key. Every constructor chains into the longest one. That one either
 * runs run at once, when the preference says not to show, or prepares an AlertDialog.Builder.
 * Nothing appears until showDialog posts builder.show() to the main thread. Both buttons store the
 * checkbox choice under the preference key and then run their runnable; cancelling runs only
 * onCancel and stores nothing.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.R;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;

public class InstructionsDialog {

    private boolean useHtml;
    /**
     * Stays null when the dialog is suppressed, which makes showDialog do nothing.
     */
    private AlertDialog.Builder dialogBuilder;

    public InstructionsDialog(Context context, String preferenceKey, String title, int text) {
        this(context, preferenceKey, title, text, null);
    }

    public InstructionsDialog(Context context, String preferenceKey, String title, int text, Runnable run) {
        this(context, preferenceKey, title, text, run, null);
    }
    public InstructionsDialog(Context context, String preferenceKey, String title, int text, Runnable run, Runnable runPositive) {
       // A null context gives null text here instead of a crash.
       this(context,preferenceKey,title, context!=null? context.getString(text):null, run, runPositive);
    }

    public InstructionsDialog(Context context, String preferenceKey, String title, String text, Runnable run, Runnable runPositive) {
        this(context, preferenceKey, title, text, false, run, runPositive);
    }

    public InstructionsDialog(Context context, String preferenceKey, String title, String text, boolean useHtml, Runnable run, Runnable runPositive) {
        this(context, preferenceKey, title, text, useHtml, run, runPositive, null);
    }

    public InstructionsDialog(Context context, String preferenceKey, String title, String text, boolean useHtml, Runnable run, Runnable runPositive, Runnable onCancel) {
        this(context, preferenceKey, title, text, useHtml, run, runPositive, onCancel, null, null);
    }

    public InstructionsDialog(Context context, String preferenceKey, String title, String text, boolean useHtml, Runnable run, Runnable runPositive, Runnable onCancel, String positive, String negative) {
        // Skip the dialog when the user chose not to see it again
        if (!shouldShow(context, preferenceKey)) {
            // run stands in for the user's answer when the dialog is skipped; runPositive and
            // onCancel are not called.
            if (run != null) run.run();
            return;
        }
        this.useHtml = useHtml;
        View contentView = LayoutInflater.from(context).inflate(R.layout.instructions, null, false);
        instructionsView = (TextView) contentView.findViewById(R.id.textViewInstructions);
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(contentView);
        dialogBuilder.setTitle(title);
        if (Util.isEmpty(positive))positive = "OK";
        if (Util.isEmpty(negative))negative = "Close";
        // The positive button appears when runPositive is given or when there is no run, so the
        // dialog always has at least one button. Example: run set and runPositive null gives only
        // the negative button.
        if (runPositive!=null||run==null)dialogBuilder.setPositiveButton(positive, (dialogInterface, i) -> onPositive(contentView,preferenceKey, runPositive, dialogInterface, i));
        // The negative button exists only when run is given, and it runs run.
        if (run!=null)dialogBuilder.setNegativeButton(negative, (dialogInterface, i) -> onNegative(contentView,preferenceKey, run, dialogInterface, i));
        dialogBuilder.setOnCancelListener(dialogInterface -> onCancel(onCancel, dialogInterface));
        setMessage(text);
    }

    public InstructionsDialog(Context context, String preferenceKey, String title, String text) {
        // Builds with the app name as the text and then replaces it with text, so the app name is
        // never shown.
        this(context, preferenceKey, title, R.string.app_name);
        setMessage(text);
    }

    private void onPositive(View contentView, String preferenceKey, Runnable run, DialogInterface dialogInterface, int i) {
        dismissAndRun(contentView, preferenceKey, run);
    }

    private void onNegative(View contentView, String preferenceKey, Runnable run, DialogInterface dialogInterface, int i) {
        dismissAndRun(contentView, preferenceKey, run);
    }

    private static void onCancel(Runnable runnable, DialogInterface dialogInterface) {
        if (runnable!=null)runnable.run();
    }

    /**
     * Set only when the dialog is to be shown; it stays null when the dialog is suppressed, so
     * setMessage then does nothing.
     */
    TextView instructionsView;

    public static boolean shouldShow(Context context, String preferenceKey) {
        // Defaults to true, so a key that was never written shows the dialog.
        return SharedPrefs.getBooleanOrDefault(context, preferenceKey, true);
    }

    private void dismissAndRun(View contentView, String preferenceKey, Runnable run) {
        CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkboxDontShow);
        // Writes through the application instance rather than the dialog's context; an unticked
        // box writes nothing.
        if (checkBox.isChecked()) SharedPrefs.putBoolean(CommonApplication.getInstance(), preferenceKey, false);
        if (run!=null)run.run();
    }
    private AlertDialog dialog;

    /**
     * Null until the post in showDialog has run, and always null if the dialog was suppressed.
     */
    public AlertDialog getDialog() {
        return dialog;
    }

    public void showDialog() {
        if (dialogBuilder!=null) {
            new MainThreadRunner().post(new Runnable() {
                @Override
                public void run() {
                    // show is called on the builder, so each call to showDialog creates a new
                    // dialog.
                    dialog = dialogBuilder.show();
                }
            });
        }
    }

    public boolean isShowing() {
        return dialog!=null&&dialog.isShowing();
    }

    public void setMessage(String message) {
        if (instructionsView!=null) {
            // With useHtml set the message is parsed as HTML markup; otherwise it is shown as
            // plain text.
            if (useHtml) instructionsView.setText(Html.fromHtml(message));
            else instructionsView.setText(message);
        }
    }
}
