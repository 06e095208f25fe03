/*
 * Two-button confirmation dialog with caller-given labels. buildDialog shows it at once and runs
 * onPositive or onNegative (either may be null) on the chosen button. askConfirm shows it from a
 * worker thread and waits there for the answer: true for the positive button, false for the
 * negative one, null when the dialog was cancelled or closed otherwise.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.Util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class ConfirmDialog {

    /**
     * On the main thread the dialog is shown right away, so a failure to show (e.g. a
     * BadTokenException for a finished activity) reaches the caller; from another thread it is
     * posted to the main thread.
     */
    public static void buildDialog(Context context, String title, String message, String positiveLabel, String negativeLabel, Runnable onPositive, Runnable onNegative) {
        AlertDialog.Builder builder = createBuilder(context, title, message, positiveLabel, negativeLabel, onPositive, onNegative);
        if (Util.isMainThread()) {
            builder.show();
        } else {
            Util.showDialog(builder, null);
        }
    }

    /**
     * Blocks the calling thread until the user answers, so it must not be called on the main
     * thread.
     */
    public static Boolean askConfirm(Context context, String title, String message, String yes, String no) {
        final AtomicReference<Boolean> answer = new AtomicReference<>();
        final CountDownLatch answered = new CountDownLatch(1);
        AlertDialog.Builder builder = createBuilder(context, title, message, yes, no, new Runnable() {
            @Override
            public void run() {
                answer.set(true);
            }
        }, new Runnable() {
            @Override
            public void run() {
                answer.set(false);
            }
        });
        // The buttons set the answer before the dialog is dismissed; a cancel or any other close
        // leaves it null.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                answered.countDown();
            }
        });
        // Also released when the dialog could not be shown at all.
        Util.showDialog(builder, new Runnable() {
            @Override
            public void run() {
                answered.countDown();
            }
        });
        try {
            answered.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return answer.get();
    }

    private static AlertDialog.Builder createBuilder(Context context, String title, String message, String positiveLabel, String negativeLabel, final Runnable onPositive, final Runnable onNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onPositive != null) onPositive.run();
            }
        });
        builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onNegative != null) onNegative.run();
            }
        });
        return builder;
    }
}
