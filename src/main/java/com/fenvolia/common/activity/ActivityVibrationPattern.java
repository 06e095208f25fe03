/*
 * Lets the user build a vibration pattern, a comma-separated list of millisecond durations, either
 * by tapping a text view or by typing it, and returns it as the EXTRA_PATTERN result. Both inputs
 * write to the shared pattern builder. refreshPatternViews copies the builder into both views, and
 * the text watcher copies typed text back only in Manual mode, so touch input is not overwritten.
 * Preview plays the pattern on a background thread.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolia.common.AppResources.LayoutRes;
import com.fenvolia.common.AppResources.ResourceIds;
import com.fenvolia.common.Util;
import com.fenvolia.common.VibrationPattern;
import com.fenvolia.reactive.rx.util.RxThreads;

import java.util.Date;

public class ActivityVibrationPattern extends Activity{
	/**
	 * Shared by touch input, the manual text watcher, reset and preview; replaced rather than
	 * cleared on reset and on manual edits.
	 */
	StringBuilder pattern = new StringBuilder();

	TextView patternText;
	/**
	 * Time in milliseconds of the last down or up event; 0 means no touch since the activity
	 * started or was reset.
	 */
	long lastTouchTime;
	Button okButton;
	Button cancelButton;
	Button resetButton;

	Button previewButton;
	Button manualAutoButton;
	EditText manualPatternInput;

	/**
	 * Starts in Auto, so the first toggle reaches Manual.
	 */
	private Mode mode = Mode.Auto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_vibration_pattern);
		patternText = (TextView) findViewById(ResourceIds.text_pattern);
		manualPatternInput = (EditText) findViewById(ResourceIds.manual_pattern);
		okButton = (Button) findViewById(ResourceIds.button_ok);
		cancelButton = (Button) findViewById(ResourceIds.button_cancel);
		resetButton = (Button) findViewById(ResourceIds.button_reset);
		previewButton = (Button) findViewById(ResourceIds.button_preview);
		manualAutoButton = (Button) findViewById(ResourceIds.button_manual_auto);


		// Stays disabled until the pattern has its first entry.
		okButton.setEnabled(false);
		patternText.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The first down adds an initial 0 delay, each later down adds the pause since the
				// last release, and each up adds how long the finger was held. Example: down at 0
				// ms gives "0", up at 300 gives "0,300", down at 500 gives "0,300,200", up at 600
				// gives "0,300,200,100".
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					if(lastTouchTime == 0) {
						okButton.setEnabled(true);
						// The views are not refreshed here, so the lone 0 appears only after the
						// next event.
						pattern.append("0");
					} else {
						appendTouchDuration();		
					}
					markTouchTime();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					appendTouchDuration();
					markTouchTime();
				}
				return true;
			}

			public void markTouchTime() {
				lastTouchTime = new Date().getTime();
			}

			public void appendTouchDuration() {
				long duration = new Date().getTime()-lastTouchTime;
				pattern.append("," + Long.toString(duration));
				refreshPatternViews();
			}});
		manualPatternInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Ignored in Auto mode, where refreshPatternViews itself sets this field's text
				// while touch input builds the pattern.
				if (mode == Mode.Manual) {
					pattern = new StringBuilder(s.toString());
					okButton.setEnabled(pattern.length()>0);
				}
			}
		});
		okButton.setOnClickListener(this::onOkClicked);
		cancelButton.setOnClickListener(this::onCancelClicked);
		resetButton.setOnClickListener(this::onResetClicked);
		manualAutoButton.setOnClickListener(this::onManualAutoClicked);
		previewButton.setOnClickListener(this::onPreviewClicked);
	}

	private void onOkClicked(View view) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("com.fenvolia.common.EXTRA_PATTERN",pattern.toString());
		setResult(RESULT_OK,returnIntent);
		finish();
	}

	private void onCancelClicked(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}	

	private void onResetClicked(View view) {
		pattern = new StringBuilder();
		refreshPatternViews();
		// Zeroed so the next touch starts a fresh pattern with 0.
		lastTouchTime = 0;
		okButton.setEnabled(false);
	}	

	private void onManualAutoClicked(View view) {
		toggleInputMode();
	}	

	private void onPreviewClicked(View view) {
		VibrationPattern patternForVibrate = new VibrationPattern(pattern.toString()).setNotifyOnInvalid(false);
		if (!patternForVibrate.isPatternValid(this)) {
			Util.showToast(this, "Vibration pattern is invalid") ;
			return;
		}
		// Stays disabled until playPattern finishes vibrating and re-enables it on the main
		// thread, so a second preview cannot start meanwhile.
		previewButton.setEnabled(false);
		RxThreads.runInBackground(()->playPattern(patternForVibrate, this));
	}

	private void playPattern(VibrationPattern patternForVibrate, ActivityVibrationPattern activity) {
		patternForVibrate.vibrate(activity, true);
		RxThreads.runOnMainThread(this::enablePreview);
	}	

	private void enablePreview() {
		previewButton.setEnabled(true);
	}

	private void refreshPatternViews() {
		String patternToDisplay = pattern.toString();
		if(Util.isEmpty(patternToDisplay)) {
			patternText.setText("Click Pattern Here");	
			manualPatternInput.setText("");
		} else {
			patternText.setText(patternToDisplay);
			manualPatternInput.setText(patternToDisplay);
		}
	}

	private void toggleInputMode() {
		if (mode == Mode.Auto) {
			mode = Mode.Manual;
		} else {
			mode = Mode.Auto;
		}
		
		// Refreshed before switching views, so the view being shown already holds the current
		// pattern.
		refreshPatternViews();

		if (mode == Mode.Auto) {
			patternText.setVisibility(View.VISIBLE);
			manualPatternInput.setVisibility(View.GONE);
			manualAutoButton.setText("Manual Input");
		} else {
			patternText.setVisibility(View.GONE);
			manualPatternInput.setVisibility(View.VISIBLE);
			manualAutoButton.setText("Touch Input");
		}
	}
	
	private enum Mode {
		Auto,
		Manual
	}
}
