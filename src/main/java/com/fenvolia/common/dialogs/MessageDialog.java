/*
 * Shows a one-button message dialog from any thread. Off the main thread the call is posted
 * through MainThreadRunner; on the main thread the dialog is built at once. OK runs onOk and
 * cancelling runs onCancel; there is no negative button.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.Util;

public class MessageDialog {

    public static void showMessage(Context context, String title, String message) {
        showMessage(context,title,message,null);
    }

    public static void showMessage(Context context, String title, String message, Runnable onOk) {
        showMessage(context,title,message,onOk, null);
    }

    public static void showMessage(final Context context, final String title, final String message, final Runnable onOk, final Runnable onCancel) {
        if (Util.isMainThread()) {
            showMessageNow(context, title, message, onOk, onCancel);
        } else {
            new MainThreadRunner().post(new Runnable() {
                @Override
                public void run() {
                    showMessageNow(context, title, message, onOk, onCancel);
                }
            });
        }
    }

    private static void showMessageNow(Context context, String title, String message, Runnable onOk, Runnable onCancel) {
        AlertDialog.Builder builder;
        // A null context drops the message without a sound, and neither callback runs.
        if (context==null)return;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onOk !=null) onOk.run();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (onCancel!=null)onCancel.run();
            }
        });
        // If showing fails, the exception is printed and swallowed, so the caller is not told and
        // no callback runs.
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}
