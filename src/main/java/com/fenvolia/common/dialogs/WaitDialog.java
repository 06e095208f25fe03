/*
 * Shows an indeterminate progress dialog that can be dismissed later from any thread. Creation and
 * dismissal are both posted through the same MainThreadRunner, so the ProgressDialog is only
 * touched inside those posted tasks. The static show methods return the WaitDialog before the
 * dialog exists; keep it and call dismiss or dismissThen when done.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;

public class WaitDialog {
    /**
     * Null until the posted creation runs, and stays null if showing failed with
     * BadTokenException.
     */
    private ProgressDialog progressDialog;
    private MainThreadRunner mainThreadRunner = new MainThreadRunner();
    /**
     * show sets this before posting creation, and createProgress reads it when the post runs.
     */
    private boolean cancelable;

    public static WaitDialog show(Activity activity, String message, boolean cancelable) {
        return show(activity, activity.getString(R.string.please_wait), message, cancelable);
    }

    public static WaitDialog show(Activity activity, String message) {
        return show(activity, activity.getString(R.string.please_wait), message, false);
    }

    public static WaitDialog show(Context context, String title, String message) {
        return show(context,title,message,false);
    }

    public static WaitDialog show(Context context, String title, String message, boolean cancelable) {
        WaitDialog waitDialog = new WaitDialog();
        waitDialog.setCancelable(cancelable);
        return waitDialog.showInRunner(context, title, message);
    }

    private WaitDialog showInRunner(final Context context, final String title, final String message) {
        mainThreadRunner.post(() -> createProgress(context, title,message));
        // Returns at once; the dialog appears only when the post runs.
        return this;

    }

    private void createProgress(Context context, String title, String message) {
        try {
            // true makes the dialog indeterminate; cancelable decides whether the user can cancel
            // it.
            progressDialog = ProgressDialog.show(context, title, message, true, cancelable);
        } catch (WindowManager.BadTokenException e) {
            Log.v("Dialog", e.toString());
        }
    }

    public void dismiss() {
        dismissThen(null);
    }

    public void dismissThen(Runnable runnable) {
        mainThreadRunner.post(() -> dismissNow(runnable));
    }

    private void dismissNow(Runnable runnable) {
        Util.dismiss(progressDialog);
        // The follow-up runs right after the dismiss attempt, inside the same posted task.
        if (runnable != null) runnable.run();

    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
}
