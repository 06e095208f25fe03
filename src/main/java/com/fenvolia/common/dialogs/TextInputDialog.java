/*
 * Builds and shows an AlertDialog holding a single EditText, optionally masked for passwords, and
 * returns it. OK passes the typed text to the callback. Every other way of closing, the Cancel
 * button included, ends in the dismiss listener, which runs onCancel. The static confirmed flag
 * tells the two paths apart: it is set just before the callback and cleared on every dismissal.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.DimensionConverter;
import com.fenvolia.common.Util;
import com.fenvolia.common.callback.ResultCallback;

public class TextInputDialog {
    /**
     * Static, so every dialog this class shows shares one flag; it is reset when a new dialog is
     * built and after each dismissal.
     */
    private static boolean confirmed;

    public static AlertDialog showTextInput(Context context, String title, String description, String initialValue, ResultCallback<String> callback, Runnable onCancel) {
        return showTextInput(context,title, description, initialValue, callback, onCancel, false);
    }

    public static AlertDialog showTextInput(Context context, String title, String description, String initialValue, ResultCallback<String> callback, Runnable onCancel, boolean password) {
        return showTextInput(context, title, description, initialValue, callback, onCancel, password, null);
    }
    public static AlertDialog showTextInput(Context context, String title, String description, String initialValue, ResultCallback<String> callback, Runnable onCancel, boolean password, Drawable icon) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(description);

        LinearLayout ll = new LinearLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.setLayoutParams(lp);
        final EditText input = new EditText(context);
        // Caps the field's height at 500dp.
        input.setMaxHeight(DimensionConverter.dipToPixels(CommonApplication.getInstance(), 500));
        input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 16dp of side padding on the wrapper keeps the field off the dialog edges.
        ll.setPadding(DimensionConverter.dipToPixels(context, 16), 0, DimensionConverter.dipToPixels(context, 16), 0);
        if (password) input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (icon !=null) alert.setIcon(icon);
        ll.addView(input);
        alert.setView(ll);
        // Clears any value left by an earlier dialog before this one can be dismissed.
        confirmed = false;
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                // Set before the callback, so the dismissal that follows OK is not treated as a
                // cancel.
                confirmed = true;
                callback.run(value);

            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The dismissal triggers the dismiss listener, which runs onCancel because
                // confirmed is still false.
                Util.dismiss(dialog);
            }
        });
        if (initialValue != null) {
            input.setText(initialValue);
            // The prefilled text is selected on focus, so typing replaces it.
            input.setSelectAllOnFocus(true);
        }
        final AlertDialog alertDialog = alert.create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Example: back press leaves confirmed false, so onCancel runs; OK sets it true,
                // so onCancel is skipped. Either way the flag is cleared for the next dialog.
                if (!confirmed&&onCancel!=null)onCancel.run();
                confirmed = false;
            }
        });
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Asks for the soft keyboard as soon as the field gains focus.
                if (hasFocus) alertDialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });


        alertDialog.show();
        return alertDialog;
    }
}
