/*
 * Keeps the recently received Commands for the command condition (LastReceivedCommand holds the one
 * shared instance). Each command is wrapped in an expiring LastReceivedCommand, which asks Tasker to
 * query the command conditions with the command as pass-through data.
 */
package com.fenvolia.common.tasker;

import android.content.Context;

import com.fenvolia.common8.LastUpdateManager;

public class LastReceivedCommandFactory extends LastUpdateManager<Command, LastReceivedCommand> {

	@Override
	public LastReceivedCommand instantiateLastUpdate(Context context, Command lastReceivedUpdate) {
		return new LastReceivedCommand(context, lastReceivedUpdate, true);
	}
}
