/*
 * Arguments given to a CallbackTask. Subclasses add their own fields; the base holds how long
 * ExecutableFuture waits for the task's result (30 s unless set; null waits without limit).
 */
package com.fenvolia.common;

public class TaskArgs {
	private Integer timeOutMillis = 30000;

	public void setTimeOutMillis(Integer timeOutMillis) {
		this.timeOutMillis = timeOutMillis;
	}

	Integer getTimeOutMillis() {
		return timeOutMillis;
	}
}
