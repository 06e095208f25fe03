/*
 * Fills a text preference on a worker thread with either an audio file or a system notification
 * sound. A null answer from any dialog sets the value to null.
 */
package com.fenvolia.common.activity;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.preference.EditTextPreference;

import com.fenvolia.common.AppResources.ResourceStrings;
import com.fenvolia.common.dialogs.ChoiceItem;
import com.fenvolia.common.dialogs.ChoiceList;
import com.fenvolia.common.dialogs.ConfirmDialog;
import com.fenvolia.common.dialogs.SingleChoiceDialog;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

public class BrowseForSound extends TextPreferenceHandler {

	public BrowseForSound(PreferenceActivitySingle<?> context, int requestCode, EditTextPreference preference) {
		super(context, requestCode, preference);
	}
	@Override
	protected String getExtraName() {
		return null;
	}

	@Override
	public String getDialogTitle() {
		return activity.getString(ResourceStrings.sound);
	}

	@Override
	public String getDialogText() {
		return activity.getString(ResourceStrings.do_you_want_help_picking_sound);
	}

	@Override
	public String getAddOrReplaceMessage() {
		return null;
	}



	@Override
	public void proceed() {
		new Thread(){
			public void run() {
				// True picks from files and false from system sounds; null means the dialog gave
				// no answer.
				Boolean pickFromFiles = ConfirmDialog.askConfirm(activity, "Sound", "Pick from files or from system sounds?", "Files", "System");
				if (pickFromFiles == null) {
					setValue(null);
					return;
				}

				if (pickFromFiles) {
					// Limited to the audio MIME types; the selection returned is stored as is.
					setValue(BrowseForFiles.selectFileOfType(activity, false, "audio/*"));
				} else {
					RingtoneManager manager = new RingtoneManager(activity);
					// Only notification sounds are listed, not ringtones or alarms.
					manager.setType(RingtoneManager.TYPE_NOTIFICATION);
					Cursor cursor = manager.getCursor();
					ChoiceList items = new ChoiceList();
					while (cursor.moveToNext()) {
						String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
						String uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
						String id = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
						// The stored value joins the row's URI column and id, so URI "U" with id
						// "7" becomes "U/7"; the title is the second ChoiceItem argument.
						items.add(new ChoiceItem(uri + "/" + id, title));
					}
					// Closed before the dialog opens, since every row has already been copied into
					// items.
					cursor.close();
					ChoiceItem itemSelected = SingleChoiceDialog.chooseItem(activity, "Select Sound", items);
					if (itemSelected == null) {
						setValue(null);
						return;
					}
					setValue(itemSelected.getValue());
				}
			}
		}.start();

	}
}
