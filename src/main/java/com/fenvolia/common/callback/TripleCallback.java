/*
 * Three-value result callback; ActivityBlank passes request code, result code and data.
 */
package com.fenvolia.common.callback;

public interface TripleCallback<T,U,V> {
	void onResult(T first, U second, V third);
}
