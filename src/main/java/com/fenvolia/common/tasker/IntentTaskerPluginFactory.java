/*
 * Rebuilds typed plugin objects. get wraps an incoming intent, and getFromPref restores a plugin
 * from an intent URI string stored in shared preferences.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.SharedPrefs;

import java.net.URISyntaxException;

public abstract class IntentTaskerPluginFactory<TIntent extends IntentTaskerPlugin> {
	public abstract TIntent get(Intent originalIntent);
	
	/**
	 * Ignores both flags and delegates to the single-argument get.
	 */
	public TIntent get(Intent originalIntent, boolean isEditIntent, boolean isEvent) {
		return get(originalIntent);
	}

	protected Context context;

	public IntentTaskerPluginFactory(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Returns null when nothing is stored, when parsing fails or when getFromRegularIntent is not
	 * overridden.
	 */
	public TIntent getFromPref(String key) {
		String serializedIntent = SharedPrefs.getString2(context, key);
		if (serializedIntent != null) {
			try {
				Intent intentRegular = Intent.parseUri(serializedIntent,
						Intent.URI_INTENT_SCHEME);
				if (intentRegular!=null) {
					String typeIdKey = context.getString(AppResources.ResourceStrings.config_tasker_plugin_type_id);
					// Copies the plugin type id extra into the plugin value store, so the rebuilt
					// plugin can read it the same way as its other settings.
					IntentTaskerPlugin.setTaskerValue(intentRegular, typeIdKey, intentRegular.getStringExtra(typeIdKey));
					return getFromRegularIntent(intentRegular);
				}
				
			} catch (URISyntaxException e) {
				// A malformed stored URI is reported and the method then returns null, so the
				// exception never reaches the caller.
				com.fenvolia.common.Util.reportException(context, e);
			}
		}
		return null;
	}

	public TIntent getFromRegularIntent(Intent intentRegular) {
		return null;
	}
}
