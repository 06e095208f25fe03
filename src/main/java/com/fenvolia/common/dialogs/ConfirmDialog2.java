/*
 * Yes/no confirmation dialog with button labels from the app's resource strings. Yes runs
 * yesEvent, No runs noEvent when present, and cancelling runs onCancel when present. The builder
 * is handed to Util.showDialog together with onCancel instead of being shown here.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.Util;

public class ConfirmDialog2 {
    /**
     * Passes a null onCancel, so cancelling the dialog runs nothing.
     */
    public static void show(Context context, String title, CharSequence message, final Runnable yesEvent, final Runnable noEvent) {
        show(context, title, message, yesEvent, noEvent, null);
    }

    public static void show(Context context, String title, CharSequence message, final Runnable yesEvent, final Runnable noEvent, final Runnable onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(AppResources.ResourceStrings.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike noEvent and onCancel, yesEvent is not null-checked, so callers must
                // always supply it.
                yesEvent.run();
            }
        });
        builder.setNegativeButton(AppResources.ResourceStrings.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (noEvent != null) {
                    noEvent.run();
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (onCancel != null) {
                    onCancel.run();
                }
            }
        });
        Util.showDialog(builder, onCancel);
    }
}
