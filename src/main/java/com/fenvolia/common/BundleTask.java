/*
 * One-call form of FuncFuture: runs the callback on the calling thread and waits up to the given
 * milliseconds for it to set a result.
 */
package com.fenvolia.common;

import com.fenvolia.common.callback.ResultCallback;

public class BundleTask {
	/**
	 * The result set by the callback, or null on failure or time out.
	 */
	public static Object getNoExceptionsStatic(int timeOutMillis, ResultCallback<FuncFuture.FuncCallable> func) {
		TaskArgs args = new TaskArgs();
		args.setTimeOutMillis(timeOutMillis);
		return new FuncFuture(new FuncFuture.FuncCallable(args, func)).getNoExceptions();
	}
}
