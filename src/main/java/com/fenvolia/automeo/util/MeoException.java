/*
 * Checked exception for connection and send failures of MeoSocketClient, optionally wrapping the
 * underlying cause.
 */
package com.fenvolia.automeo.util;

public class MeoException extends Exception {
	public MeoException(String message) {
		super(message);
	}

	public MeoException(String message, Throwable cause) {
		super(message, cause);
	}
}
