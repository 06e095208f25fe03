/*
 * Lets the user pick one string from a list and passes it to a ResultCallback. A list with one
 * entry skips the dialog and hands that entry over directly. A null or empty list does nothing and
 * never calls back. An optional retry button sends a fixed marker string through the same callback
 * in place of a choice.
 */
package com.fenvolia.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.common.R;
import com.fenvolia.common.callback.ResultCallback;

import java.util.ArrayList;

public class ListChoiceDialog {
	
	public static void showChoiceDialog(Context context, String title, ArrayList<String> choices, ResultCallback<String> callback) {
		showChoiceDialog(context, title, choices, callback, false);
	}
	public static void showChoiceDialog(Context context, String title, ArrayList<String> choices, final ResultCallback<String> callback, boolean showRetry) {
		// Returns without invoking the callback, so a caller waiting on it gets no answer.
		if (choices == null || choices.size() <= 0) return;
		if (choices.size() <= 1) {
			// Example: choices ["A"] calls back with "A" at once and no dialog appears.
			callback.run(choices.get(0));
			return;
		}
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(title);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.listview_dialog, null, false);
		ListView listView = (ListView) contentView.findViewById(R.id.listViewDialog);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item, choices);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The text shown in the tapped row is what gets returned; for a list of strings
				// that is the choice itself.
				selectAndDismiss(((TextView)view).getText().toString(), callback, dialog);
			}

		});
		Button buttonRetry = (Button) contentView.findViewById(R.id.buttonRetry);
		if (!showRetry)buttonRetry.setVisibility(View.GONE);
		else {
			buttonRetry.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sentinel value telling the callback that a retry was requested
					selectAndDismiss("#$#$#$#$#RETRY=)=()$%", callback, dialog);		
				}
			});
		}
		dialog.setContentView(contentView);
		dialog.show();
	}
	private static void selectAndDismiss(String choice,
			ResultCallback<String> callback, Dialog dialog) {
		// The callback runs before the dialog is dismissed.
		callback.run(choice);
		dialog.dismiss();
	}

}
