/*
 * Runs a CallbackTask on the calling thread and blocks that thread until the task sets its result
 * or the time out of the task's TaskArgs passes. Call it from a worker thread: tasks usually
 * post to the main thread and wait for the user there.
 */
package com.fenvolia.common;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class ExecutableFuture<TArgs extends TaskArgs, TProgress, TResult, TTask extends CallbackTask> {
	private final TTask task;

	public ExecutableFuture(TTask task) {
		this.task = task;
	}

	/**
	 * The result, or null when the task could not start. An exception of the task comes as
	 * ExecutionException, no result in time as TimeoutException.
	 */
	@SuppressWarnings("unchecked")
	public TResult getWithExceptions() throws ExecutionException, TimeoutException {
		try {
			if (!task.doOnStart(task.args))
				return null;
			return (TResult) task.waitForResult(task.args.getTimeOutMillis());
		} catch (TimeoutException e) {
			throw e;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ExecutionException(e);
		} catch (Exception e) {
			throw new ExecutionException(e);
		}
	}

	/**
	 * Same as getWithExceptions, but null on any failure or time out.
	 */
	public TResult getNoExceptions() {
		try {
			return getWithExceptions();
		} catch (ExecutionException | TimeoutException e) {
			e.printStackTrace();
			return null;
		}
	}
}
