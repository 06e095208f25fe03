/*
 * Base of the receivers that answer Tasker broadcasts (fire and query). onReceive keeps the context
 * and takes the broadcast's PendingResult through goAsync, so a subclass can work on after
 * onReceive returns and then set the result code, put the plugin's variables in the result extras
 * and finish. updateTaskerVars turns a plugin's variable map into the bundle Tasker reads as local
 * variables.
 */
package com.fenvolia.common.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.callback.ParamsCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class BroadcastReceiverTasker<T extends IntentTaskerPlugin> extends BroadcastReceiver {
	private static final String EXTRA_VARIABLES = "net.dinglisch.android.tasker.extras.VARIABLES";

	protected Context context;
	/**
	 * The broadcast's PendingResult from goAsync; null when onReceive was called outside a
	 * broadcast, and then the result setters below do nothing.
	 */
	protected PendingResult asyncResult;
	/**
	 * Created on first use by getIntentFactoryNotNull and reused for this receiver instance.
	 */
	private IntentTaskerPluginFactory<T> factory;

	/**
	 * After goAsync the broadcast stays open until finishAsync; isOrderedBroadcast() reads false
	 * from then on, because goAsync takes the PendingResult out of the receiver.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		asyncResult = goAsync();
	}

	protected abstract IntentTaskerPluginFactory<T> getIntentFactory(Context context);

	protected IntentTaskerPluginFactory<T> getIntentFactoryNotNull() {
		if (factory == null) {
			factory = getIntentFactory(context);
		}
		return factory;
	}

	protected void setResultCodeAsync(int resultCode) {
		if (asyncResult != null) {
			asyncResult.setResultCode(resultCode);
		}
	}

	protected void finishAsync() {
		if (asyncResult != null) {
			asyncResult.finish();
		}
	}

	/**
	 * Puts the plugin's local variables into the result extras, where Tasker reads them when the
	 * broadcast finishes.
	 */
	protected void setVars(Context context, final T taskerIntent) {
		if (asyncResult == null) return;
		Bundle vars = updateTaskerVars(context, taskerIntent, new ParamsCallback<Context, Intent, HashMap<String, String>>() {
			@Override
			public HashMap<String, String> call(Context varsContext, Intent intent) {
				HashMap<String, String> localVarsAndValues = new HashMap<>();
				taskerIntent.fillLocalVarsAndValues(localVarsAndValues);
				return localVarsAndValues;
			}
		}, false);
		asyncResult.getResultExtras(true).putBundle(EXTRA_VARIABLES, vars);
	}

	/**
	 * Asks getVars for the plugin's variables and returns them as a bundle keyed by Tasker local
	 * variable names: "%" is put in front of bare names and names are lower-cased, as Tasker
	 * treats a name with an upper-case letter as global. Example: {"err" -> "5", "MyVar" -> "x"}
	 * gives {"%err" -> "5", "%myvar" -> "x"}. Empty names are skipped. With setGlobalVars the same
	 * map is also sent to Tasker as global variables through Util.updateGlobalVars.
	 */
	public static Bundle updateTaskerVars(Context context, IntentTaskerPlugin taskerIntent, ParamsCallback<Context, Intent, HashMap<String, String>> getVars, boolean setGlobalVars) {
		Bundle bundle = new Bundle();
		HashMap<String, String> vars = getVars.call(context, taskerIntent);
		if (vars == null) return bundle;
		for (Map.Entry<String, String> entry : vars.entrySet()) {
			String name = entry.getKey();
			if (name == null || name.equals("") || name.equals("%")) continue;
			if (!name.startsWith("%")) name = "%" + name;
			bundle.putString(name.toLowerCase(Locale.US), entry.getValue());
		}
		if (setGlobalVars) {
			Util.updateGlobalVars(context, vars);
		}
		return bundle;
	}
}
