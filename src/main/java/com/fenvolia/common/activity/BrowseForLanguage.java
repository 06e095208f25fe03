/*
 * Lets the user pick one of the text-to-speech locales listed by DialogRx and stores it as a
 * language tag.
 */
package com.fenvolia.common.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.preference.EditTextPreference;

import com.fenvolia.common.AppResources.ResourceStrings;
import com.fenvolia.common8.AndroidVersion;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.fenvolia.reactive.rx.util.DialogRx;

import io.reactivex.Single;

import java.util.Locale;

public class BrowseForLanguage extends BrowseForRx<Locale> {
	@Override
	public Single<Locale> createObservable() {
		return DialogRx.getTtsLocales(activity);
	}

	@Override
	public String getDialogTitle() {
		return activity.getString(ResourceStrings.language);
	}

	@Override
	public String getDialogText() {
		return activity.getString(ResourceStrings.do_you_want_help_language);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public String toDisplayString(Locale locale) {
		// toLanguageTag exists only from API 21, so older devices join language and country by
		// hand; for English in the US both paths give "en-US", and a language alone gives "en".
		if (AndroidVersion.isBelow(Build.VERSION_CODES.LOLLIPOP))
			return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
		else
			return locale.toLanguageTag();
	}

	public BrowseForLanguage(PreferenceActivitySingle<?> activity, int requestCode, EditTextPreference preference) {
		super(activity, requestCode, preference);
	}
}
