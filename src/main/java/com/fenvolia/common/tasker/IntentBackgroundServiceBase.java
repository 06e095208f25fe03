/*
 * Holds the settings of a long-running background service action, stored as host values keyed by
 * string resources: start/stop flag, notification, LED, and wakelock. The object is itself the
 * intent that starts or stops the service, and the stop request is marked by a STOP action. A
 * running service attaches itself through setBackgroundServiceBase, so this object can update its
 * foreground notification or stop it. Subclasses supply the service name, notification defaults
 * and the behavior when fired while already running.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvolia.common.R;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common8.AndroidVersion;

public abstract class IntentBackgroundServiceBase extends IntentTaskerActionPlugin {
	public IntentBackgroundServiceBase(Context context) {
		super(context);
	}

	public IntentBackgroundServiceBase(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected void appendToStringBlurb(StringBuilder sb) {
		sb.append("\n");
		sb.append(isStarting() ? "Starting" : "Stopping");
		sb.append(" ");
		sb.append(getServiceName());
		
		appendIfNotNull(sb, "Persistent Notification", getPersistentNotification());
		appendIfNotNull(sb, "Notification Title", getNotificationTitle());
		appendIfNotNull(sb, "Notification Text", getNotificationText());
		appendIfNotNull(sb, "LED Color ", getLedColor());
		appendIfNotNull(sb, "Led On", getLedOn());
		appendIfNotNull(sb, "Led Off", getLedOff());
		appendIfNotNull(sb, "Keep Awake", getUseWakelock());
		super.appendToStringBlurb(sb);
	}
	
	@Override
	protected void addKeysToList() {
		super.addKeysToList();
		
		addBooleanKey(R.string.config_continuous);
		addBooleanKey(R.string.config_PersistentNotification);
		addStringKey(R.string.config_NotificationTitle);
		addStringKey(R.string.config_NotificationText);
		addStringKey(R.string.config_NotificationIcon);
		addStringKey(R.string.config_LedColor);
		addStringKey(R.string.config_LedOn);
		addStringKey(R.string.config_LedOff);
		addBooleanKey(R.string.config_UseWakelock);
	}

	
	public abstract String getServiceName();

	/**
	 * False when the value was never set.
	 */
	public Boolean getUseWakelock() {
		return getTaskerValue(R.string.config_UseWakelock, false);
	}
	
	public void setUseWakelock(Boolean useWakelock) {
		setTaskerValue(R.string.config_UseWakelock, useWakelock);
	}

	public String getLedColor() {
		return getTaskerValue(R.string.config_LedColor);
	}

	public void setLedColor(String ledColor) {
		setTaskerValue(R.string.config_LedColor, ledColor);
	}

	public String getLedOn() {
		return getTaskerValue(R.string.config_LedOn);
	}

	public void setLedOn(String ledOn) {
		setTaskerValue(R.string.config_LedOn,ledOn);
	}

	/**
	 * Falls back to -1 when the stored string cannot be parsed as a color.
	 */
	public int getLedColorInt() {
		return com.fenvolia.common.Util.parseColor(getLedColor(), -1);
	}

	public int getLedOnInt() {
		return com.fenvolia.common.Util.parseInt(getLedOn());
	}

	public int getLedOffInt() {
		return com.fenvolia.common.Util.parseInt(getLedOff());
	}

	public String getLedOff() {
		return getTaskerValue(R.string.config_LedOff);
	}

	public void setLedOff(String ledOff) {
		setTaskerValue(R.string.config_LedOff, ledOff);
	}

	public void setStarting(Boolean isStarting) {
		setTaskerValue(R.string.config_continuous, isStarting);
	}

	public abstract void fireWhenAlreadyRunning(ResultCallback<ActionFireResult> callback);

	public void fireWhenAlreadyRunningBase(ResultCallback<ActionFireResult> callback) {
		// An alpha build without an alpha license notifies the user and reports failure with code
		// asub; the subclass handler then never runs.
		if (isAlpha() && !isLicensedAlpha()) {
			notifyAlphaNotSubscribed();
			callback.run(new ActionFireResult(false, "asub", "Alpha - not subscribed"));
			return;
		}
		fireWhenAlreadyRunning(callback);
	}

	protected int getDefaultStatusBarNotificationIcon() {
		return getDefaultNotificationIcon();
	}

	protected abstract int getDefaultNotificationIcon();

	private BackgroundServiceBase backgroundService;
	/**
	 * Relies on setBackgroundServiceBase having been called by the running service.
	 */
	protected void updateForegroundNotification(String notificationTitle, String notificationText) {
		backgroundService.updateForegroundNotification(notificationTitle, notificationText);
	}

	protected abstract String getDefaultNotificationText();

	protected abstract String getDefaultNotificationTitle();

	public boolean isStarting() {
		return getTaskerValue(R.string.config_continuous, false);
	}

	/**
	 * From API 26 on this is always true, whatever is stored; those Android versions limit
	 * background services, so long-running ones run in the foreground with a notification.
	 */
	public Boolean getPersistentNotification() {
		if (AndroidVersion.isAtLeast(Build.VERSION_CODES.O))
			return true;
		else
			return getTaskerValue(R.string.config_PersistentNotification, false);
	}

	public void setPersistentNotification(Boolean persistentNotification) {
		setTaskerValue(R.string.config_PersistentNotification,persistentNotification);
	}

	public String getNotificationTitle() {
		return getTaskerValue(R.string.config_NotificationTitle);
	}

	public void setNotificationTitle(String notificationTitle) {
		setTaskerValue(R.string.config_NotificationTitle,notificationTitle);
	}

	public String getNotificationText() {
		return getTaskerValue(R.string.config_NotificationText);
	}

	public void setNotificationText(String notificationText) {
		setTaskerValue(R.string.config_NotificationText,notificationText);
	}

	public String getNotificationIcon() {
		return getTaskerValue(R.string.config_NotificationIcon);
	}
	
	public void setNotificationIcon(String notificationIcon) {
		setTaskerValue(R.string.config_NotificationIcon,notificationIcon);
	}

	protected abstract String getNotifierAction();

	/**
	 * Sets the target class and forces the starting and persistent notification flags first,
	 * because this instance is the Intent passed to startService.
	 */
	public void startService() {
		setClass(context, getLongRunningServiceClass());
		setStarting(true);
		setPersistentNotification(true);
		context.startService(this);
	}

	public void setBackgroundServiceBase(BackgroundServiceBase backgroundService) {
		this.backgroundService = backgroundService;
	}

	/**
	 * Sends a stop request to the same service class through startService, using the STOP action
	 * and a false starting flag, instead of stopping the service directly.
	 */
	public void stopService() {
		setClass(context, getLongRunningServiceClass());
		setStarting(false);
		setAction("com.fenvolia.common.tasker.STOP");
		context.startService(this);
	}

	public abstract ResultCallback<ResultCallback<ActionFireResult>> getDestroyAction();

	/**
	 * Does nothing until a service has been attached through setBackgroundServiceBase.
	 */
	protected void requestStop() {
		if (backgroundService !=null)
			backgroundService.stopSelf();
	}

	protected abstract void insertLogBackgroundService(String message);

	protected void doAlwaysOnIntentReceived() {

	}
}
