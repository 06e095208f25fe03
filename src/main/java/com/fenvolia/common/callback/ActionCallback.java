/*
 * Takes two values, possibly of different types, and returns one result.
 */
package com.fenvolia.common.callback;

public interface ActionCallback<T, U, TResult> {
	TResult call(T first, U second);
}
