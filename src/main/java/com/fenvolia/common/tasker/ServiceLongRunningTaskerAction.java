/*
 * Runs a Tasker plugin action inside an Android service and reports the outcome back to Tasker.
 * onStartCommand builds the plugin intent through the factory that the subclass supplies and goes
 * to the foreground when required. A worker thread then calls fireTaskerIntent. The action either
 * returns its result at once or hands it to the callback later, and both paths end in
 * signalFinish. signalFinish sends the result code and local variables to Tasker and, by default,
 * stops the service. An exception on the worker thread goes to notifyException and is then
 * signalled as a failed result.
 */
package com.fenvolia.common.tasker;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common8.AndroidVersion;
import com.fenvolia.common8.NotificationInfo;

import java.util.HashMap;

public abstract class ServiceLongRunningTaskerAction extends Service {

	/**
	 * Set to the service itself on each start that has an intent, and read by the instance
	 * signalFinish and the factory lookup; it stays null until the first such start.
	 */
	protected Context context;
	/**
	 * Created lazily on first use by getIntentFactoryNotNull and then reused for later starts.
	 */
	private IntentTaskerPluginFactory<IntentTaskerActionPlugin> factory;
	public static final String TITLE_TASKER_ACTION = "Tasker Action";

	public static void signalFinish(Context context, IntentTaskerActionPlugin intentTasker, ActionFireResult result) {
		signalFinish(context, intentTasker, result, false);
	}

	/**
	 * A null intentTasker returns without signalling. If building or sending the finish signal
	 * throws, the method runs once more with a result built from the exception. isRetry blocks a
	 * second retry, so a failure that repeats cannot recurse without end.
	 */
	public static void signalFinish(final Context context, final IntentTaskerActionPlugin intentTasker, final ActionFireResult result, boolean isRetry) {
		if (intentTasker == null) return;
		try {
			TaskerPlugin.Setting.signalFinish(context, intentTasker.originalIntent, result.getFinishResultCode(), BroadcastReceiverTasker.updateTaskerVars(context, intentTasker, (varsContext, intent) -> {
				HashMap<String, String> localVarsAndValues = new HashMap<>();
				if (!result.success) {
					// The error notification is posted only when this preference is on; the Tasker
					// variables below are filled either way.
					boolean notifyActionError = SharedPrefs.getBooleanById(context, AppResources.ResourceStrings.config_notify_action_errors);
					if (notifyActionError) {
						notifyActionFireResult(context, result);
					}
					String errorMessage = result.errorMessage;
					if (errorMessage != null) {
						localVarsAndValues.put("errmsg", errorMessage);
					}
					// Only non-null values are added, so a result with no message or no code
					// leaves that variable unset.
					Integer errorCode = result.getErrorCodeInt();
					if (errorCode != null) {
						localVarsAndValues.put("err", errorCode.toString());
					}
				} else {
					// On success the plugin itself decides which local variables Tasker receives.
					if (intentTasker != null)
						intentTasker.fillLocalVarsAndValues(localVarsAndValues);
				}
				return localVarsAndValues;
			}, false));
		} catch (Exception e) {
			if (!isRetry) {
				signalFinish(context, intentTasker, new ActionFireResult(e), true);
			}
		}
	}

	/**
	 * When the result carries both a resolve intent and an action type, that becomes the
	 * notification's action. Otherwise the id is replaced by the error message and a Copy Error
	 * button copies the message text.
	 */
	public static void notifyActionFireResult(Context context, ActionFireResult result) {
		String title = context.getString(AppResources.ResourceStrings.app_name) + " action error";
		NotificationInfo notificationInfo = new NotificationInfo(context)
				.setId(result.errorCode)
				.setTitle(title)
				.setText(result.errorMessage);
		if (result.resolveIntent != null && result.actionType != null) {
			notificationInfo.setAction(result.resolveIntent).setActionIntentType(result.actionType);
		} else {
			notificationInfo.setId(result.errorMessage)
					.setAction1(com.fenvolia.common.Util.getCopyTextAction(title, result.errorMessage, null, false))
					.setAction1IntentType(NotificationInfo.NotificationInfoActionType.Activity)
					.setAction1Label("Copy Error")
					.setAction1Icon(AppResources.ResourceDrawables.ic_content_copy);
		}
		notificationInfo.notifyAutomaticType();
	}

	protected boolean forceRunningInForeground() {
		// The result is passed as the force flag to the foreground start in
		// startForegroundIfNeeded.
		return AndroidVersion.isAtLeast(Build.VERSION_CODES.O);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.N)
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The superclass return value is kept, so a start with a null intent returns it without
		// firing anything.
		int startCommand = super.onStartCommand(intent, flags, startId);
		if (intent == null) return startCommand;

		// Must be set before getIntentFactoryNotNull, which passes context to getIntentFactory.
		context = this;
		startForegroundIfNeeded();
		// The intent is parsed on the calling thread; only the action runs on the new thread, so
		// onStartCommand returns without waiting for it.
		final IntentTaskerActionPlugin taskerIntent = getIntentFactoryNotNull().get(intent, true, false);
		new Thread() {
			@Override
			public void run() {
				try {
					fireTaskerIntent(taskerIntent);
				} catch (Exception e) {
					// Any exception thrown while firing is reported and then signalled as a failed
					// result, so Tasker still gets an answer.
					notifyException(e);
					signalFinish(taskerIntent, new ActionFireResult(e));
				}
			}
		}.start();
		return startCommand;
	}

	protected void startForegroundIfNeeded() {
		NotificationInfo.startForegroundServiceIfNeeded(this, TITLE_TASKER_ACTION, forceRunningInForeground(), null);
	}

	protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactoryNotNull() {
		if (factory == null) {
			factory = getIntentFactory(context);
		}
		return factory;
	}

	protected void signalFinish(IntentTaskerActionPlugin intentTasker, ActionFireResult result) {
		signalFinish(context, intentTasker, result);
		// Subclasses override shouldStopOnSignalFinish to keep the service alive after an action
		// finishes.
		if (shouldStopOnSignalFinish()) {
			stopSelf();
		}
	}

	protected boolean shouldStopOnSignalFinish() {
		return true;
	}

	public void fireTaskerIntent(IntentTaskerActionPlugin intentTasker) {
		// A non-null result from the synchronous fireBase is final. Null means the plugin will
		// deliver its result later through the callback, and either way signalFinish receives it.
		ActionFireResult result = intentTasker.fireBase();
		if (result == null) {
			intentTasker.fireBase(getResultCallback(intentTasker));
		} else {
			signalFinish(intentTasker, result);
		}
	}

	public ResultCallback<ActionFireResult> getResultCallback(final IntentTaskerActionPlugin taskerIntent) {
		return new ResultCallback<ActionFireResult>() {
			@Override
			public void run(ActionFireResult result) {
				signalFinish(taskerIntent, result);
			}
		};
	}

	protected abstract IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context);

	protected abstract void notifyException(Exception e);

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so clients can only start this service.
		return null;
	}

}
