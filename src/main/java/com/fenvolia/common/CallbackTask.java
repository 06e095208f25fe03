/*
 * A task that is started through doOnStart and finishes later, from any thread, when setResult is
 * called (null is a valid result). ExecutableFuture starts it and waits for the result. Only the
 * first result counts.
 */
package com.fenvolia.common;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class CallbackTask {
	final TaskArgs args;
	private final CountDownLatch resultSet = new CountDownLatch(1);
	private volatile Object result;

	public CallbackTask(TaskArgs args) {
		this.args = args;
	}

	/**
	 * Starts the work; returns false when it could not start, so no result will come.
	 */
	protected abstract boolean doOnStart(TaskArgs args) throws Exception;

	public synchronized void setResult(Object result) {
		if (resultSet.getCount() == 0)
			return;
		this.result = result;
		resultSet.countDown();
	}

	Object waitForResult(Integer timeOutMillis) throws InterruptedException, TimeoutException {
		if (timeOutMillis == null) {
			resultSet.await();
		} else if (!resultSet.await(timeOutMillis, TimeUnit.MILLISECONDS)) {
			throw new TimeoutException("No result after " + timeOutMillis + " ms");
		}
		return result;
	}
}
