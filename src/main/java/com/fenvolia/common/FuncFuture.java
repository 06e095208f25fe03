/*
 * ExecutableFuture whose task is a plain callback: FuncCallable hands itself to the callback, and
 * the callback completes it later through setResult.
 */
package com.fenvolia.common;

import com.fenvolia.common.callback.ResultCallback;

public class FuncFuture extends ExecutableFuture<TaskArgs, Void, Object, FuncFuture.FuncCallable> {
	public FuncFuture(FuncCallable callable) {
		super(callable);
	}

	public static class FuncCallable extends CallbackTask {
		private final ResultCallback<FuncCallable> func;

		public FuncCallable(TaskArgs args, ResultCallback<FuncCallable> func) {
			super(args);
			this.func = func;
		}

		@Override
		protected boolean doOnStart(TaskArgs args) throws Exception {
			func.run(this);
			return true;
		}
	}
}
