/*
 * Lets the user choose an icon pack from DialogRx.getIconPacks and stores that pack's package name
 * as the preference text.
 */
package com.fenvolia.common.activity;

import android.preference.EditTextPreference;

import com.fenvolia.common.AppResources.ResourceStrings;
import com.fenvolia.common.iconpack.IconPack;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.fenvolia.reactive.rx.util.DialogRx;

import io.reactivex.Single;

public class BrowseForIconPack extends BrowseForRx<IconPack> {
	@Override
	public Single<IconPack> createObservable() {
		return DialogRx.getIconPacks(activity);
	}

	@Override
	public String getDialogTitle() {
		return activity.getString(ResourceStrings.icon_pack);
	}

	@Override
	public String getDialogText() {
		return activity.getString(ResourceStrings.do_you_want_help_icon_pack);
	}

	@Override
	public String toDisplayString(IconPack iconPack) {
		return iconPack.packageName;
	}

	public BrowseForIconPack(PreferenceActivitySingle<?> activity, int requestCode, EditTextPreference preference) {
		super(activity, requestCode, preference);
	}
}
