/*
 * Receives license-check outcomes, records them in the islicensed preference, and runs whichever
 * callback LicenseChecker has set for that outcome.
 */
package com.fenvolia.common.license;

import android.content.Context;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.fenvolia.common.R;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;

import java.util.HashMap;

public class LicenseResultHandler implements LicenseCheckerCallback{
	private Context context;
	private Runnable allowedCallback;
	private Runnable notAllowedCallback;
	public LicenseResultHandler(Context context){
		this.context = context;
	}
	@Override
	public void allow() {
		SharedPrefs.putBoolean(context, "islicensed", true);
		// The preference is written before the callback runs, so a callback that reads the flag
		// sees the new value. A null callback just leaves the stored result.
		final Runnable allowedCallback=this.getAllowedCallback();
		if (allowedCallback==null) return;
		allowedCallback.run();
	}

	@Override
	public void dontAllow() {
		SharedPrefs.putBoolean(context, "islicensed", false);
		final Runnable notAllowedCallback=getNotAllowedCallback();
		if (notAllowedCallback==null) return;
		notAllowedCallback.run();
	}

	@Override
	public void applicationError(ApplicationErrorCode errorCode) {
		// A check already in progress is ignored. Every other error counts as not allowed: the
		// flag is cleared, the not-allowed callback runs (it may schedule a retry), and then an
		// error notification shows the code's name.
		if (!errorCode.equals(ApplicationErrorCode.CHECK_IN_PROGRESS)){
			dontAllow();
			Util.showErrorNotification(context, new HashMap<String, String>(), new Exception(errorCode.name()),false,R.drawable.ic_launcher,null, "#FFFFFF", context.getPackageName());
		}
	}
	/**
	 * @return the allowedCallback
	 */
	public Runnable getAllowedCallback() {
		return allowedCallback;
	}
	/**
	 * @param allowedCallback the allowedCallback to set
	 */
	public void setAllowedCallback(Runnable allowedCallback) {
		this.allowedCallback = allowedCallback;
	}
	/**
	 * @return the notAllowedCallback
	 */
	public Runnable getNotAllowedCallback() {
		return notAllowedCallback;
	}
	/**
	 * @param notAllowedCallback the notAllowedCallback to set
	 */
	public void setNotAllowedCallback(Runnable notAllowedCallback) {
		this.notAllowedCallback = notAllowedCallback;
	}
}
