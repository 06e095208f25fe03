/*
 * Long-running service for the action that, like the fire receiver, builds plugins with
 * IntentIssueCommandFactory. Exceptions raised while running them go to CommandLog.logException,
 * which hands them to Util.handleException.
 */
package com.fenvolia.automeo.service;

import android.content.Context;

import com.fenvolia.automeo.intent.IntentIssueCommandFactory;
import com.fenvolia.automeo.util.CommandLog;
import com.fenvolia.common.tasker.IntentTaskerPluginFactory;
import com.fenvolia.common.tasker.ServiceLongRunningTaskerAction;

public class ServiceLongRunningTaskerActionAutoMeo extends
		ServiceLongRunningTaskerAction {

	@Override
	protected IntentTaskerPluginFactory getIntentFactory(Context context) {
		return createFactory(context);
	}

	protected IntentIssueCommandFactory createFactory(Context context) {
		return new IntentIssueCommandFactory(context);
	}

	@Override
	protected void notifyException(Exception e) {
		CommandLog.logException(context, e);
	}
}
