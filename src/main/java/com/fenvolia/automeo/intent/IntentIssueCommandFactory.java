/*
 * Turns a Tasker plugin intent into an IntentIssueCommand when the intent is of that type,
 * otherwise null. The fire receiver and the long-running service both obtain their plugins through
 * it.
 */
package com.fenvolia.automeo.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerActionPluginFactory;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

public class IntentIssueCommandFactory extends IntentTaskerActionPluginFactory {
	@Override
	public IntentTaskerPlugin get(Intent intent) {
		return createPlugin(intent);
	}

	public IntentIssueCommandFactory(Context context) {
		super(context);
	}

	public IntentTaskerActionPlugin createPlugin(Intent intent) {
		if (IntentIssueCommand.isOfType(context, intent, IntentIssueCommand.class)) {
			return new IntentIssueCommand(context, intent);
		}
		return null;
	}
}
