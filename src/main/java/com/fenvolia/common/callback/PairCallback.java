/*
 * Callback that receives two values.
 */
package com.fenvolia.common.callback;

public interface PairCallback<T,U> {
	 void run(T first, U second);
}
