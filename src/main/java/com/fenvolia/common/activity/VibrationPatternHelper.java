/*
 * Fills an EditTextPreference with a vibration pattern string returned by a pattern-picker
 * activity. A click asks whether the user wants help, and answering yes starts the pick action for
 * a result; the host must forward results to handleActivityResult. The pattern extra from a
 * matching OK result is passed to a new thread and then posted to the main thread. That posted
 * step sets the preference text and dismisses its dialog.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.Util;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.dialogs.ConfirmDialog;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

public class VibrationPatternHelper {

	private Activity activity;
	private int requestCode;
	private String title;
	private EditTextPreference preference;

	private VibrationPatternHelper(Activity activity, int requestCode, String title) {
		this.activity = activity;
		this.requestCode = requestCode;
		this.title = title;
	}

	public VibrationPatternHelper(PreferenceActivitySingle activitySingle,
			int requestCode, EditTextPreference preference) {
		// Uses "Vibration" as the title, so the confirmation dialog reads "Vibration Pattern".
		this(activitySingle, requestCode, preference, "Vibration");
	}
	
	public VibrationPatternHelper(PreferenceActivitySingle activitySingle,
			int requestCode, EditTextPreference preference, String title) {
		this(activitySingle, requestCode, title);
		this.preference = preference;
		if (this.preference != null) {
			activitySingle.addEditTextPrefListener(this.preference,
					this::onPreferenceClicked);
		}
	}

	private boolean onPreferenceClicked(Preference preference) {
		askForHelp();
		return true;
	}
	
	public boolean hasPreference(){
		return preference != null;
	}
	
	public void askForHelp(){
		Runnable startPatternActivity = new Runnable() {
			
			@Override
			public void run() {
				startPatternActivity();
			}
		};
		// Only Yes starts the picker; No does nothing further here.
		ConfirmDialog.buildDialog(activity, title + " Pattern", "Need help creating the pattern?","Yes", "No", startPatternActivity, null);		
	}
	
	public void startPatternActivity(){
		launchPatternPicker(activity, requestCode);
	}
	
	public static void launchPatternPicker(Activity activity, int requestCode)
	{
		// Uses an implicit intent, so any installed activity that declares this action can handle
		// it.
		activity.startActivityForResult(new Intent("com.fenvolia.common.ACTION_PICK_VIBRATION_PATTERN"), requestCode);
	}
	
	public int getRequestCode() {
		return requestCode;
	}
	
	private void handleResultWithCallback(int requestCode, int resultCode,
			Intent intent, final ResultCallback<String> callback) {
		// Both an OK result and a matching request code are required; anything else is ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == getRequestCode()) {
				final String pattern = intent.getStringExtra("com.fenvolia.common.EXTRA_PATTERN");
				// The callback runs off the calling thread. applyPattern then posts back, so the
				// preference is changed on the main thread.
				new Thread(){
					public void run() {
						callback.run(pattern);
					};
				}.start();

			}

		}
	}
	
	public void handleActivityResult(int requestCode, int resultCode,
			Intent intent) {
		handleResultWithCallback(requestCode, resultCode, intent, new ResultCallback<String>() {

			@Override
			public void run(String result) {
				applyPattern(result);
			}
		});
	}

	private void applyPattern(final String pattern) {
		MainThreadRunner runner = new MainThreadRunner();
		// Without a preference nothing is posted, so the result is dropped.
		if (hasPreference()){
			runner.post(new Runnable() {
				
				@Override
				public void run() {
					setPatternText(pattern);
				}
			});
		}

	}
	
	private void setPatternText(String pattern){
		preference.setText(pattern);
		Util.dismissDialog(preference.getDialog());		
	}

}
