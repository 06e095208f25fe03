/*
 * Sends a text command to a separately installed hub app. If the hub's command service resolves,
 * it is started with the command as an extra; otherwise the command goes through
 * SendCommandAction.
 */
package com.fenvolia.common.tasker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.fenvolia.autoapps.CommandArgs;
import com.fenvolia.autoapps.SendCommandAction;
import com.fenvolia.common8.ServiceCompat;

import java.util.List;

public class Command extends AutoCommand {
	
	public Command(String command) {
		super(command);
	}
	public static final String EXTRA_COMMAND_TEXT = "EXTRA_COMMAND_TEXT";
	

	/**
	 * Returns false for a null or empty command and when getApplicationInfo throws because the hub
	 * package is absent; otherwise true, whichever delivery path is taken.
	 */
	public static boolean sendCommandToAutoApps(Context context, String command) {
		if (com.fenvolia.common.Util.isNullOrEmpty(command)){
			return false;
		}
        try {
            PackageManager packageManager = context.getPackageManager();
			ApplicationInfo info = packageManager.getApplicationInfo("com.fenvolia.autoappshub", 0);

            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.fenvolia.autoappshub", "com.fenvolia.autoappshub.service.ServiceAutoAppsCommands"));

            intent.putExtra(EXTRA_COMMAND_TEXT, command);
            // An empty list means the explicit service cannot be resolved, so the fallback action
            // is used.
            List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(intent, 0);
            if (resolveInfos.size()==0) {
				CommandArgs commandArgs = new CommandArgs(command);
				new SendCommandAction(context).send(commandArgs);
			} else {
                ServiceCompat.startServiceCompat(context, info, intent);
			}
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
