/*
 * App picker that writes the chosen ListItem's summary, not its name, into the preference.
 */
package com.fenvolia.common.activity;

import android.preference.EditTextPreference;

import com.fenvolia.common.ListItem;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

public final class BrowseForAppName extends BrowseForApp {

	public BrowseForAppName(PreferenceActivitySingle<?> activity, int requestCode, EditTextPreference preference) {
		super(activity, requestCode, preference);
	}

	@Override
	public String toDisplayString(ListItem app) {
		return app.getSummary();
	}
}
