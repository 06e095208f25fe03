/*
 * Turns one input into an output and may throw checked exceptions.
 */
package com.fenvolia.common.callback;

public interface ThrowingFunction<TIn, TOut> {
	TOut call(TIn input) throws Exception;
}
