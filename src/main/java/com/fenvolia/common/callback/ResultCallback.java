/*
 * Receives one result, such as isLiteWithCheck's lite answer, returning nothing.
 */
package com.fenvolia.common.callback;

public interface ResultCallback<T> {
	void run(T result);
}
