/*
 * Fills a text preference with a date and time picked in a dialog, stored through
 * setValueFromObject.
 */
package com.fenvolia.common.activity;

import android.preference.EditTextPreference;

import com.fenvolia.common.AppResources.ResourceStrings;
import com.fenvolia.common.dialogs.DialogDateTimePicker;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

public class BrowseForDateTime extends TextPreferenceHandler {
	public BrowseForDateTime(PreferenceActivitySingle<?> activity, int requestCode, EditTextPreference preference) {
		super(activity, requestCode, preference);
	}

	@Override
	protected String getExtraName() {
		return null;
	}

	@Override
	public String getDialogTitle() {
		return activity.getString(ResourceStrings.date_and_time);
	}

	@Override
	public String getDialogText() {
		return activity.getString(ResourceStrings.do_you_want_to_pick_date_and_time);
	}

	@Override
	public String getAddOrReplaceMessage() {
		return null;
	}

	@Override
	public void proceed() {
		// Runs on a worker thread; the preference's current text is read as DateTimeResult JSON to
		// seed the picker, and the picked result becomes the new value.
		new Thread() {

			@Override
			public void run() {
				DialogDateTimePicker.DateTimeResult currentDateTime = DialogDateTimePicker.DateTimeResult.fromJson(getPreference().getText());

				DialogDateTimePicker.DateTimeResult dateTimeResult = DialogDateTimePicker.pickDateTime(activity, getDialogTitle(),
						currentDateTime);
				setValueFromObject(dateTimeResult);
			}
		}.start();
	}
}
