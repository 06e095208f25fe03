/*
 * Produces a value without input and may throw checked exceptions.
 */
package com.fenvolia.common.callback;

public interface ThrowingSupplier<T> {
	T call() throws Exception;
}
