/*
 * Base for preference helpers that let the user pick an installed app from a DialogRx list;
 * subclasses choose which ListItem field becomes the preference text.
 */
package com.fenvolia.common.activity;

import android.preference.EditTextPreference;

import com.fenvolia.common.AppResources.ResourceStrings;
import com.fenvolia.common.ListItem;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.fenvolia.reactive.rx.util.DialogRx;

import io.reactivex.Single;

public abstract class BrowseForApp extends BrowseForRx<ListItem> {
	public BrowseForApp(PreferenceActivitySingle<?> context, int requestCode, EditTextPreference preference) {
		super(context, requestCode, preference);
	}

	@Override
	public Single<ListItem> createObservable() {
		// The AppFilterConfig flags are passed unchanged to DialogRx's app loader.
		return DialogRx.loadInstalledApps(activity, new DialogRx.AppFilterConfig(false, true));
	}

	@Override
	public String getDialogTitle() {
		return activity.getString(ResourceStrings.app);
	}

	@Override
	public String getDialogText() {
		return activity.getString(ResourceStrings.do_you_want_help_app);
	}
}
