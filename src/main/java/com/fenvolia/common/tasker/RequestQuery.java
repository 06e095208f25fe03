/*
 * One queued REQUEST_QUERY for the config activity class given: with setOk, "OK" is first stored as
 * that class's last plugin message. Consumed by the throttled queue in IntentTaskerPlugin.
 */
package com.fenvolia.common.tasker;

public class RequestQuery {
	private final Class<?> clazz;
	private final boolean setOk;

	public RequestQuery(Class<?> clazz, boolean setOk) {
		this.clazz = clazz;
		this.setOk = setOk;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public boolean isSetOk() {
		return setOk;
	}
}
