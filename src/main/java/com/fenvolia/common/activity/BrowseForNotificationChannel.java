/*
 * Lets the user choose a notification channel through DialogRx and stores the chosen channel's id
 * as the preference text.
 */
package com.fenvolia.common.activity;

import android.app.NotificationChannel;
import android.preference.EditTextPreference;

import com.fenvolia.common.AppResources.ResourceStrings;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.fenvolia.reactive.rx.util.DialogRx;

import io.reactivex.Single;

public class BrowseForNotificationChannel extends BrowseForRx<NotificationChannel> {
	public BrowseForNotificationChannel(PreferenceActivitySingle<?> activity, int requestCode, EditTextPreference preference) {
		super(activity, requestCode, preference);
	}

	@Override
	public Single<NotificationChannel> createObservable() {
		return DialogRx.chooseNotificationChannel(activity);
	}

	@Override
	public String getDialogTitle() {
		return activity.getString(ResourceStrings.notification_channel);
	}

	@Override
	public String getDialogText() {
		return activity.getString(ResourceStrings.do_you_want_help_notification_channel);
	}

	@Override
	public String toDisplayString(NotificationChannel channel) {
		return channel.getId();
	}
}
