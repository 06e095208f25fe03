/*
 * App picker that writes the chosen ListItem's name into the preference; BrowseForAppName uses the
 * summary instead.
 */
package com.fenvolia.common.activity;

import android.preference.EditTextPreference;

import com.fenvolia.common.ListItem;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

public final class BrowseForAppPackage extends BrowseForApp {
		public BrowseForAppPackage(PreferenceActivitySingle<?> activity, int requestCode, EditTextPreference preference) {
			super(activity, requestCode, preference);
		}

		@Override
		public String toDisplayString(ListItem app) {
			return app.getName();
		}
	}
