/*
 * Background service that forwards a command string to Command.sendCommandToAutoApps.
 * getPendingIntent packs the command into an explicit intent for this service.
 */
package com.fenvolia.common.tasker;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common8.NotificationInfo;

public class ServiceAutoAppsCommand extends IntentService {
	private static final String EXTRA_COMMAND = "com.fenvolia.common.tasker.extra.COMMAND";

	public static PendingIntent getPendingIntent(Context context, String command) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(context, ServiceAutoAppsCommand.class));
		intent.putExtra(EXTRA_COMMAND, command);
		// Extras do not count when Android matches PendingIntents, so the request code from
		// NotificationInfo.getAutoId is what keeps two commands apart.
		return PendingIntent.getService(context, NotificationInfo.getAutoId(context), intent, 0);
	}

	public ServiceAutoAppsCommand() {
		super("ServiceAutoAppsCommand");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService runs this on its worker thread. A null intent is skipped; a missing extra
		// is passed on as null.
		if (intent != null) {
			String command = intent.getStringExtra(EXTRA_COMMAND);
			Command.sendCommandToAutoApps(this, command);
		}
	}

}
