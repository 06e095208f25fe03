/*
 * One update (a received command, message, ...) kept by a LastUpdateManager for Tasker condition
 * plugins. Creating it logs the update and, unless told not to, asks Tasker to query the
 * conditions of getActivityConfigClass, with the update as pass-through data when
 * addPassthroughData is true; the pass-through message id of that request identifies the update
 * when the query comes back. An update that expires is dropped by the manager once it has not been
 * queried for 30 seconds.
 */
package com.fenvolia.common8;

import android.content.Context;

import com.fenvolia.common.tasker.IntentTaskerPlugin;

import java.util.Date;

public abstract class LastReceivedUpdate<T> {
	protected Context context;
	private final T update;
	private final boolean expires;
	/**
	 * -1 while no query was requested for this update.
	 */
	private int messageId = -1;
	private volatile long lastQueriedTime;

	protected LastReceivedUpdate(Context context, T update, boolean expires) {
		this(context, update, true, expires);
	}

	/**
	 * The hooks are called here, so subclass overrides must not rely on the subclass's own fields.
	 */
	protected LastReceivedUpdate(Context context, T update, boolean requestQuery, boolean expires) {
		this.context = context;
		this.update = update;
		this.expires = expires;
		setLastQueriedNow();
		insertLog("Received " + getUpdateTypeName() + ": " + update);
		if (requestQuery) {
			if (addPassthroughData()) {
				messageId = IntentTaskerPlugin.RequestQuerySetOkWithPassthroughData(context, getActivityConfigClass(), update);
			} else {
				messageId = IntentTaskerPlugin.RequestQuerySetOk(context, getActivityConfigClass());
			}
		}
	}

	protected abstract void insertLog(String logline);

	/**
	 * The config activity of the conditions that use this kind of update; REQUEST_QUERY names it.
	 */
	protected abstract Class<?> getActivityConfigClass();

	protected abstract boolean addPassthroughData();

	protected abstract String getUpdateTypeName();

	public T getUpdate() {
		return update;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setLastQueriedNow() {
		lastQueriedTime = new Date().getTime();
	}

	/**
	 * For an update that does not expire this is always now, so the manager never drops it.
	 */
	public long getLastQueriedTime() {
		return expires ? lastQueriedTime : new Date().getTime();
	}

	@Override
	public String toString() {
		return getUpdateTypeName() + " (message id " + messageId + "): " + update;
	}
}
