/*
 * Result of one output provider of a dynamic Tasker action. Besides the variables read from its
 * TaskerVariable getters, it may add its own local variables for the input that was run.
 */
package com.fenvolia.common.tasker.dynamic;

import java.util.HashMap;

public interface ITaskerDynamicOutput<TInput> {
	void fillLocalVarsAndValues(TInput input, HashMap<String, String> map);
}
