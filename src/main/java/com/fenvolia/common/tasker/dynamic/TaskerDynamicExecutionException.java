/*
 * Thrown by an output provider to stop a dynamic Tasker action; the message becomes the failed
 * ActionFireResult that the action reports to Tasker.
 */
package com.fenvolia.common.tasker.dynamic;

import com.fenvolia.common.tasker.ActionFireResult;

public class TaskerDynamicExecutionException extends RuntimeException {
	public TaskerDynamicExecutionException(String message) {
		super(message);
	}

	public ActionFireResult getActionFireResult() {
		return new ActionFireResult(getMessage());
	}
}
