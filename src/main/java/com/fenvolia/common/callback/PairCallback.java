/*
 * Callback that receives an error value and a parameter.
 */
package com.fenvolia.common.callback;

public interface PairCallback<T,U> {
	 void run(T error, U param);
}
