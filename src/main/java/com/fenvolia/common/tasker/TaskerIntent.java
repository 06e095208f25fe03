/*
 * Broadcast that asks Tasker to run a task built here from actions and their arguments. The sender
 * needs the permission net.dinglisch.android.tasker.PERMISSION_RUN_TASKS. The task is encoded in
 * extras: "version_number", "task_name", "task_priority" and, per action, a Bundle under "action1",
 * "action2"... holding the "action" code and its arguments "arg:1", "arg:2"...
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class TaskerIntent extends Intent {
	private static final String ACTION_TASK = "net.dinglisch.android.tasker.ACTION_TASK";

	private static final String EXTRA_VERSION_NUMBER = "version_number";
	private static final String VERSION_NUMBER = "1.1";
	private static final String EXTRA_TASK_NAME = "task_name";
	private static final String EXTRA_TASK_PRIORITY = "task_priority";
	private static final String ACTION_KEY_PREFIX = "action";
	private static final String ACTION_CODE = "action";
	private static final String ARG_PREFIX = "arg:";

	private static final int MAX_PRIORITY = 50;

	private static final String TASKER_PACKAGE_MARKET = "net.dinglisch.android.taskerm";
	private static final String TASKER_DOWNLOAD_URL = "https://tasker.joaoapps.com/download.html";

	private int actionCount = 0;
	private int argCount = 0;

	public TaskerIntent(String taskName) {
		super(ACTION_TASK);
		putExtra(EXTRA_VERSION_NUMBER, VERSION_NUMBER);
		putExtra(EXTRA_TASK_NAME, taskName);
	}

	public static int getMaxPriority() {
		return MAX_PRIORITY;
	}

	/**
	 * Whether any broadcast receiver (an installed Tasker) handles ACTION_TASK.
	 */
	public static boolean receiverExists(Context context) {
		return !context.getPackageManager().queryBroadcastReceivers(new Intent(ACTION_TASK), 0).isEmpty();
	}

	/**
	 * Opens Tasker's page in the app store when marketFlag is set, else its download page on the web.
	 */
	public static Intent getTaskerInstallIntent(boolean marketFlag) {
		Uri uri = Uri.parse(marketFlag ? "market://details?id=" + TASKER_PACKAGE_MARKET : TASKER_DOWNLOAD_URL);
		return new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public TaskerIntent setTaskPriority(int priority) {
		putExtra(EXTRA_TASK_PRIORITY, priority);
		return this;
	}

	/**
	 * Starts the next action of the task; the following addArg calls give its arguments.
	 */
	public TaskerIntent addAction(int code) {
		actionCount++;
		argCount = 0;
		Bundle actionBundle = new Bundle();
		actionBundle.putInt(ACTION_CODE, code);
		putExtra(getActionKey(), actionBundle);
		return this;
	}

	public TaskerIntent addArg(String arg) {
		Bundle actionBundle = getActionBundle();
		actionBundle.putString(nextArgKey(), arg);
		putExtra(getActionKey(), actionBundle);
		return this;
	}

	public TaskerIntent addArg(boolean arg) {
		Bundle actionBundle = getActionBundle();
		actionBundle.putBoolean(nextArgKey(), arg);
		putExtra(getActionKey(), actionBundle);
		return this;
	}

	private String getActionKey() {
		return ACTION_KEY_PREFIX + actionCount;
	}

	private Bundle getActionBundle() {
		return getBundleExtra(getActionKey());
	}

	private String nextArgKey() {
		argCount++;
		return ARG_PREFIX + argCount;
	}
}
