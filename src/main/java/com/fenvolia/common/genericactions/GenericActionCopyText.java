/*
 * Copies a text to the clipboard (the "Copy Error" button of a failed action's notification).
 */
package com.fenvolia.common.genericactions;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.fenvolia.common.Util;

/**
 * Its three fields go into the action's JSON, so they are restored when ServiceGenericActions
 * rebuilds it from the intent.
 */
public class GenericActionCopyText extends GenericAction {
	private final String label;
	private final String text;
	private final boolean showToast;

	public GenericActionCopyText(String label, String text, boolean showToast) {
		this.label = label;
		this.text = text;
		this.showToast = showToast;
	}

	@Override
	public void execute(Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The label is only the clip's description; pasting yields the text alone.
		clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
		// When showToast is false the copy gives no visible sign.
		if (showToast) {
			Util.showToast(context, "Copied to clipboard");
		}
	}
}
