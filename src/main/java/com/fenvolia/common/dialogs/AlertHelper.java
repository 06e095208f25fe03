/*
 * Builds OK/Cancel alerts. buildAlert wires OK to onOk, and both the Cancel button and cancelling
 * to onCancel. It returns the builder unshown, so code in this package can adjust it first;
 * showAlert then shows it. showAlertWithCallbacks repeats that wiring but hands the
 * DialogInterface to each callback.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

import com.fenvolia.common.callback.ResultCallback;

public class AlertHelper {
    public static void showAlert(Context activity, String title, String message, Runnable onOk) {
        showAlert(activity, title, message, onOk, null);
    }
    public static void showAlert(Context activity, String title, String message, Runnable onOk, Runnable onCancel) {
        AlertDialog.Builder builder = buildAlert(activity, title, message, onOk, onCancel);
        try {
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            Log.v("AUTODIALOG", "Exception showing. Window already closed?");
        }
    }

    /**
     * Builds without showing; the caller decides when to show it.
     */
    static AlertDialog.Builder buildAlert(Context activity, String title, String message, final Runnable onOk, final Runnable onCancel) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // onOk is required: it runs without a null check, unlike onCancel.
                onOk.run();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onCancel != null) onCancel.run();
            }
        });
        // Back press and other cancels go to the same onCancel as the Cancel button, so callers
        // see one cancel path.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (onCancel != null) onCancel.run();
            }
        });
        return alert;
    }

    public static void showAlertWithCallbacks(Context activity, String title, String message, final ResultCallback<DialogInterface> onOk, final ResultCallback<DialogInterface> onCancel) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // onOk must be non-null here too; the dialog is passed in so the callback can act
                // on it.
                onOk.run(dialog);
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onCancel != null) onCancel.run(dialog);
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (onCancel != null) onCancel.run(dialog);
            }
        });
        // Unlike showAlert, errors raised while showing are not caught here.
        alert.show();
    }
}
