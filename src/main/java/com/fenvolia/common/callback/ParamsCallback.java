/*
 * Two-argument function with a result; updateTaskerVars fetches variables through it.
 */
package com.fenvolia.common.callback;

public interface ParamsCallback<T, U, TResult> {
	TResult call(T first, U second);
}
