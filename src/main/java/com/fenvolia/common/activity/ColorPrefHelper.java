/*
 * Lets an EditTextPreference hold a color as text by sending a color-pick intent and writing the
 * returned color back. A click listener set up in the constructor leads to confirmPickColor, and
 * then pickColor launches the picker with the current value as the starting color. The host
 * activity must forward its results to handleActivityResult. That result is read on the calling
 * thread, handed to a new thread, and then posted to the main thread. There the color is formatted
 * as "#RRGGBB" or "#AARRGGBB" and either replaces the preference text or is appended to it.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.Util;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.callback.ThrowingSupplier;
import com.fenvolia.common.dialogs.ConfirmDialog;
import com.fenvolia.common.dialogs.MessageDialog;
import com.fenvolia.common.dialogs.SeekBarDialog;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

public class ColorPrefHelper {
	/**
	 * If no installed app handles the pick action, startActivityForResult throws
	 * ActivityNotFoundException, and the user is offered a picker download instead.
	 */
	public static void startColorPicker(Activity activity, int requestCode,
			Integer color) {
		try {
			activity.startActivityForResult(createPickerIntent(color),
					requestCode);
		} catch (android.content.ActivityNotFoundException ex) {
			promptInstallPicker(activity);
		}
	}

	/**
	 * A null color leaves out the extra, so the picker starts without an initial color.
	 */
	public static Intent createPickerIntent(Integer color) {
		Intent intent = new Intent("org.openintents.action.PICK_COLOR");
		if (color != null) {
			intent.putExtra("org.openintents.extra.COLOR", color);
		}
		return intent;
	}

	public static void promptInstallPicker(final Activity activity) {
		MessageDialog.showMessage(
				activity,
				"Can't Pick color",
				"You don't have a supported color picker installed.\n\nDownload one now?",
				new Runnable() {

					@Override
					public void run() {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri
									.parse("https://play.google.com/store/apps/details?id=org.openintents.colorpicker"));
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							MessageDialog.showMessage(activity, "Error",
									"Can't open Google Play");
						}
					}

				});

	}

	/**
	 * Any non-OK result returns null, which makes handleResult skip the update. An OK result
	 * without the color extra yields Color.WHITE.
	 */
	private static Integer getPickedColor(Intent intent, int resultCode) {
		Integer picked = null;
		if (resultCode == Activity.RESULT_OK) {
			picked = intent.getIntExtra("org.openintents.extra.COLOR", Color.WHITE);
		}
		return picked;
	}

	private static void applyColor(final Activity activity, final EditTextPreference preference, final Integer color,
			final boolean transparency, final ResultCallback<String> callback, final Boolean askAddOrReplace) {
		// Masking drops the alpha byte, so 0x80336699 becomes "#336699". %06X keeps leading zeros,
		// so 0x0000FF gives "#0000FF".
		final String hex = String.format("#%06X",
				(0xFFFFFF & color));

		new MainThreadRunner().post(new Runnable() {

			@Override
			public void run() {
				// The transparency flag comes from the askTransparency field, which defaults to true.
				// When it is set, the user picks an alpha level, and cancelling stores the plain
				// RGB hex.
				if (transparency){
				SeekBarDialog.showSeekBarDialog(activity, "Tranparency", "Set transparency level.\nLeft is totally transparent, right is totally opaque.\nCancel to not set transparency.", 100, new ResultCallback<Integer>() {
					
					@Override
					public void run(Integer change) {
						applyLevel(change);
					}

					// converts the 0-100 percentage to a two digit hex alpha prefix
					public void applyLevel(Integer transparency) {
						// Example: 50 gives 50*255/100 = 127, written "7F", so "#336699" becomes
						// "#7F336699". A level of 5 gives 12, written "C" and padded to "0C", and
						// 100 gives "FF".
						int transparencyLevel = transparency * 255 / 100;
						String alpha =  Integer.toString(transparencyLevel, 16).toUpperCase();
						alpha = (alpha.length() == 1) ? "0" + alpha : alpha;
						String value = "#" + alpha + hex.replace("#", "");
						setPreferenceColor(value);	
					}
					private void setPreferenceColor(String value) {
						ColorPrefHelper.setPreferenceColor(preference, value, callback, askAddOrReplace);
					};
				}, new Runnable() {
					
					@Override
					public void run() {
						setPreferenceColor(hex);					}
				});}
				else
					setPreferenceColor(hex);
			}

			private void setPreferenceColor(String value) {
				ColorPrefHelper.setPreferenceColor(preference, value, callback, askAddOrReplace);
				
			}					
		});

		
	}
	
	/**
	 * Writes value into the preference. It is appended after a comma only when askAddOrReplace is
	 * true, the existing text is non-empty, and the user picks the add option; otherwise it
	 * replaces the text.
	 */
	private static void setPreferenceColor(final EditTextPreference preference, final String value,
			ResultCallback<String> callback, Boolean askAddOrReplace){
		if (preference != null) {
			Util.dismissDialog(preference.getDialog());
			final String currentText = preference.getText();
			if (Util.isNotEmpty(currentText) && askAddOrReplace)
			{
				Context context = preference.getContext();
				ConfirmDialog.buildDialog(context,
						context.getString(AppResources.ResourceStrings.add_or_replace), "Add to colors or replace existing colors?",
						context.getString(AppResources.ResourceStrings.add), context.getString(AppResources.ResourceStrings.replace), new Runnable() {
							
							@Override
							public void run() {
								// Example: an existing "#112233" plus a new "#445566" becomes
								// "#112233,#445566".
								String aggregateValues = currentText + "," + value;
								preference.setText(aggregateValues);
							}
						}, new Runnable() {
							
							@Override
							public void run() {
								preference.setText(value);
							}
						});
			}
			else
			{
				preference.setText(value);
			}
		}
		// The callback runs right away with the single new value. This happens even while the
		// add-or-replace dialog is still waiting for an answer, and even when preference is null.
		if (callback != null) {
			callback.run(value);
		}
	}
	
	private Activity activity;
	private int requestCode;
	private EditTextPreference preference;
	/**
	 * Decides whether applyColor asks for a transparency level. A null value counts as true.
	 */
	private Boolean askTransparency;
	/**
	 * Controls the add-or-replace prompt in setPreferenceColor. The constructor turns null into
	 * false, so unboxing it in that condition cannot fail.
	 */
	private Boolean askAddOrReplace;

	private ColorPrefHelper(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	public ColorPrefHelper(PreferenceActivitySingle activitySingle,
			int requestCode, EditTextPreference preference, Boolean askTransparency) {
		this(activitySingle, requestCode, preference, askTransparency, null);
	}
	
	public ColorPrefHelper(
			final PreferenceActivitySingle activitySingle,
			int requestCode, EditTextPreference preference, Boolean askTransparency, final ThrowingSupplier<Boolean> shouldShowColorPicker) {
		this(activitySingle, requestCode, preference, askTransparency, shouldShowColorPicker, null);
		
	}

	public ColorPrefHelper(
			final PreferenceActivitySingle activitySingle,
			int requestCode, EditTextPreference preference, Boolean askTransparency, final ThrowingSupplier<Boolean> shouldShowColorPicker, Boolean askAddOrReplace) {
		this(activitySingle, requestCode);
		this.preference = preference;
		this.askTransparency = askTransparency;
		this.askAddOrReplace = askAddOrReplace;
		if (this.askAddOrReplace == null){
			this.askAddOrReplace = false;
		}
		// The click hook is installed only when both a preference and an activity are given.
		// Otherwise the caller has to call confirmPickColor or pickColor itself.
		if (this.preference != null && activitySingle != null) {
			activitySingle.addEditTextPrefListener(this.preference,
					new OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								// A null supplier means the picker is always offered. A supplier
								// that returns false skips it, and one that throws skips it and
								// passes the exception to Util.handleException.
								if (shouldShowColorPicker == null || shouldShowColorPicker.call()){
									confirmPickColor();
								}
							} catch (Exception e) {
								Util.handleException(activitySingle, e);
							}
							return true;
						}
					});
		}
	}
	
	public boolean hasPreference(){
		return preference != null;
	}
	
	public void confirmPickColor(){
		Runnable pickColor = new Runnable() {
			
			@Override
			public void run() {
				pickColor();
			}
		};
		ConfirmDialog.buildDialog(activity, "Color", "Pick color?","Yes", "No", pickColor, null);
	}
	
	public void pickColor(){
		// Needs a non-null preference. The current text goes through Util.parseColor, null when it
		// is not a color, to give the picker its starting color.
		startColorPicker(activity, requestCode, Util.parseColor(preference.getText()));
	}
	
	public int getRequestCode() {
		return requestCode;
	}

	private void handleResult(int completionRequestCode, int resultCode,
			Intent intent,
			final com.fenvolia.common.callback.ResultCallback<Integer> callback) {
		// Results carrying another request code are ignored, so several helpers can share one
		// activity's result handling.
		if (completionRequestCode == getRequestCode()) {
			final Integer color = getPickedColor(intent, resultCode);
			if (color != null) {
				// The callback runs on a new background thread. applyColor then posts back to the
				// main thread before showing dialogs or touching the preference.
				new Thread() {
					public void run() {
						callback.run(color);
					};
				}.start();
			}
		}
	}

	public void handleActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// With no string callback, the only effect is the preference update.
		handleResultWithCallback(requestCode, resultCode, intent, null);
	}
	
	private void handleResultWithCallback(int requestCode, int resultCode,
			Intent intent, final ResultCallback<String> callback) {

		handleResult(requestCode, resultCode, intent, new ResultCallback<Integer>() {

			@Override
			public void run(Integer result) {
				applyPickedColor(result);
			}

			public void applyPickedColor(Integer color) {
				if (hasPreference()){
					applyColor(activity, preference, color, (askTransparency != null)? askTransparency : true, callback, askAddOrReplace);
				}
			}
		});

	}

}
