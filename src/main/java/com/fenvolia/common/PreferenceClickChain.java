/*
 * Runs several click listeners for one preference: the chain is the preference's only click
 * listener and calls each of its listeners in the order they were added.
 */
package com.fenvolia.common;

import android.preference.Preference;

import java.util.ArrayList;

public class PreferenceClickChain implements Preference.OnPreferenceClickListener {
	private ArrayList<Preference.OnPreferenceClickListener> listeners = new ArrayList<Preference.OnPreferenceClickListener>();

	public static PreferenceClickChain create(Preference preference, Preference.OnPreferenceClickListener listener) {
		PreferenceClickChain chain = new PreferenceClickChain();
		chain.addListener(listener);
		chain.setPreference(preference);
		return chain;
	}

	public void setPreference(Preference preference) {
		preference.setOnPreferenceClickListener(this);
	}

	public void setListeners(ArrayList<Preference.OnPreferenceClickListener> listeners) {
		this.listeners = listeners;
	}

	public void addListener(Preference.OnPreferenceClickListener listener) {
		listeners.add(listener);
	}

	// The click counts as handled when any listener handled it.
	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean handled = false;
		for (Preference.OnPreferenceClickListener listener : listeners) {
			handled |= listener.onPreferenceClick(preference);
		}
		return handled;
	}
}
