/*
 * Work that starts on a new thread as soon as it is created: subclasses put it in doWork.
 */
package com.fenvolia.common;

public abstract class BackgroundTask {
	public BackgroundTask() {
		new Thread(this::doWork).start();
	}

	protected abstract void doWork();
}
