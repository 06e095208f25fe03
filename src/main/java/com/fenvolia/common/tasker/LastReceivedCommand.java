/*
 * Keeps the most recent Command through one shared static LastReceivedCommandFactory. Senders
 * store a command with setLastReceivedCommand, and condition plugins read it back from their
 * pass-through data. The overrides give command updates their log tab, config activity,
 * pass-through behaviour and display name.
 */
package com.fenvolia.common.tasker;

import android.content.Context;

import com.fenvolia.common.AppResources;
import com.fenvolia.common8.LastReceivedUpdate;
import com.fenvolia.log.ActivityLogTabs;

public class LastReceivedCommand extends LastReceivedUpdate<Command> {
	/**
	 * One static instance for the process, so every set and get call goes through the same
	 * factory.
	 */
	private static LastReceivedCommandFactory lastReceivedCommand = new LastReceivedCommandFactory();
	public static void setLastReceivedCommand(Context context, Command update) {
		lastReceivedCommand.setLastUpdate(context, update);
	}
	
	public static Command getLastReceivedCommand(IntentTaskerConditionPlugin intentTaskerConditionPlugin) {
		// Reads the command from the condition plugin's pass-through data.
		return lastReceivedCommand.getLastUpdateFromPassthroughData(intentTaskerConditionPlugin, Command.class);
	}

	protected LastReceivedCommand(Context context, Command update,
			boolean expires) {
		super(context, update, expires);
	}

	protected LastReceivedCommand(Context context, Command update,
			boolean requestQuery, boolean expires) {
		super(context, update, requestQuery, expires);
	}

	@Override
	protected void insertLog(String logline) {
		// The log line goes to the "Commands" tab of the system log, and only when the
		// config_system_logs setting allows it.
		ActivityLogTabs.logConditional(context, logline, false,
				AppResources.ResourceStrings.config_system_logs, "Commands");
	}

	@Override
	protected Class<?> getActivityConfigClass() {
		return ActivityConfigCommand.class;
	}

	@Override
	protected boolean addPassthroughData() {
		// Returning true enables pass-through data for command updates, which
		// getLastReceivedCommand reads.
		return true;
	}

	@Override
	protected String getUpdateTypeName() {
		return "Last Command";
	}
}
