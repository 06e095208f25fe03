/*
 * Static logging helpers over ActivityLogTabs and Util. logInfo and logError write to the system
 * log tab, and logAndToast also shows a toast governed by the show-toasts setting. logException
 * hands exceptions, with the shared classNames map, to Util.handleException.
 */
package com.fenvolia.automeo.util;

import android.content.Context;

import com.fenvolia.automeo.R;
import com.fenvolia.common.Util;
import com.fenvolia.log.ActivityLogTabs;

import java.util.HashMap;

public class CommandLog {
	private static HashMap<Class<?>,String> classNames = new HashMap<Class<?>,String>();
	
	public static boolean isEnabled(Context context) {
		synchronized (CommandLog.class) {
		}
		return false;
	}
	
	public static void logException(Context context, Throwable exception) {
		Util.handleException(context, classNames, exception, R.drawable.ic_launcher, null, "black", "AutoLocation");
	}

	/**
	 * The optional flag and category go straight to ActivityLogTabs.logConditional, together with
	 * the system-logs setting id.
	 */
	private static void logTo(Context context, String message, boolean optional, String category) {
		ActivityLogTabs.logConditional(context, message, optional, R.string.config_system_logs, category);
	}
	
	public static void logError(Context context, String message) {
		logTo(context, message, true, null);
	}

	public static void logAndToast(Context context, String message) {
		logTo(context, message, false, "Comandos");
		Util.showToast(context, message, R.drawable.ic_launcher, R.string.config_show_toasts);
	}
	
	public static void logInfo(Context context, String message) {
		logTo(context, message, true, "Comandos");
	}
}
