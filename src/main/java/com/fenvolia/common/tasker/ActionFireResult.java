/*
 * Outcome of firing a Tasker plugin action: success or failure, an optional error code and message,
 * and optionally an intent (with its notification action type) that resolves the problem.
 * getFinishResultCode turns it into the result code that Tasker expects: -1 for OK, 2 for a
 * failure, or the plugin's own numeric error code when it is 10 or more.
 */
package com.fenvolia.common.tasker;

import android.content.Intent;

import com.fenvolia.common8.NotificationInfo;

public class ActionFireResult {
	/**
	 * Tasker result codes (Activity.RESULT_OK, then RESULT_FIRST_USER + 1 for a failure); codes
	 * from 10 up are left for plugin-specific errors.
	 */
	private static final int RESULT_CODE_OK = -1;
	private static final int RESULT_CODE_FAILED = 2;
	private static final int RESULT_CODE_FAILED_PLUGIN_FIRST = 10;

	public boolean success;
	public String errorCode;
	public String errorMessage;
	/**
	 * Opened when the user declines a warning on the config screen, or attached as the action of
	 * the error notification together with actionType.
	 */
	public Intent resolveIntent;
	public NotificationInfo.NotificationInfoActionType actionType;

	public ActionFireResult() {
		this(true);
	}

	public ActionFireResult(boolean success) {
		this(success, null, null);
	}

	public ActionFireResult(String errorMessage) {
		this(false, null, errorMessage);
	}

	/**
	 * A failure carrying the throwable's message, or its class name when it has no message.
	 */
	public ActionFireResult(Throwable throwable) {
		this(false, null, throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
	}

	public ActionFireResult(boolean success, String errorCode, String errorMessage) {
		this.success = success;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/**
	 * The error code as a number, or null when there is none or it is not a number (such as
	 * "lite" or "asub").
	 */
	public Integer getErrorCodeInt() {
		if (errorCode == null) return null;
		try {
			return Integer.valueOf(errorCode.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Example: success gives -1; a failure with code "12" gives 12; a failure with code "lite",
	 * "3" or no code gives 2.
	 */
	public int getFinishResultCode() {
		if (success) return RESULT_CODE_OK;
		Integer errorCodeInt = getErrorCodeInt();
		if (errorCodeInt != null && errorCodeInt >= RESULT_CODE_FAILED_PLUGIN_FIRST) return errorCodeInt;
		return RESULT_CODE_FAILED;
	}
}
