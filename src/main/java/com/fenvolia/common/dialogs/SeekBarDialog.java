/*
 * Builds and shows a dialog with one slider inside a vertical layout, optionally preset to a
 * starting value. Ok hands the slider's current progress to the result callback. The Cancel button
 * and back or outside cancelling run onCancel, and every progress change is relayed to
 * onProgressChanged. Both public entry points go through buildSeekBarDialog, which returns an
 * unshown builder, and only then call show.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fenvolia.common.callback.ResultCallback;

public class SeekBarDialog {
    public static void showSeekBarDialog(Context context, String title, String message, Integer value, ResultCallback<Integer> resultCallback, Runnable onCancel) {
        showSeekBarDialogWithLayout(context, title, message, value, resultCallback, onCancel, null, null);
    }

    public static void showSeekBarDialogWithLayout(Context context, String title, String message, Integer value, ResultCallback<Integer> resultCallback, Runnable onCancel, ResultCallback<LinearLayout> onLayout, final ResultCallback<Integer> onProgressChanged) {
        AlertDialog.Builder builder = buildSeekBarDialog(context, title, message, value, resultCallback, onCancel, onLayout, onProgressChanged);
        // If the window token is already gone, showing throws BadTokenException; it is only
        // logged, so the dialog never appears and none of the callbacks will ever run.
        try {
            builder.show();
        } catch (WindowManager.BadTokenException ex) {
            Log.v("AUTODIALOG", "Exception showing. Window already closed?");
        }
    }

    static AlertDialog.Builder buildSeekBarDialog(Context context, String title, String message, Integer value, final ResultCallback<Integer> resultCallback, final Runnable onCancel, ResultCallback<LinearLayout> onLayout, final ResultCallback<Integer> onProgressChanged) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final SeekBar seekBar = new SeekBar(context);
        View spaceView = new View(context);
        // A null value leaves the slider at its default progress; this is set before the listener
        // is attached, so the initial value never reaches onProgressChanged.
        if (value != null) {
            seekBar.setProgress(value);
        }
        // The hook runs before the slider is added at the end of this method, so any views it adds
        // to the layout appear above the slider.
        if (onLayout != null) {
            onLayout.run(linearLayout);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for both user drags and programmatic changes, because fromUser is ignored.
                if (onProgressChanged != null) {
                    onProgressChanged.run(progress);
                }
            }
        });
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // resultCallback is used without a null check, so callers must always supply one.
                resultCallback.run(seekBar.getProgress());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onCancel != null) {
                    onCancel.run();
                }
            }
        });
        // Clicking Cancel dismisses rather than cancels the dialog, so onCancel runs once per
        // close, from either the button or this listener, never both.
        if (onCancel != null) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    onCancel.run();
                }
            });
        }
        linearLayout.addView(seekBar);
        builder.setView(linearLayout);
        return builder;
    }
}
