/*
 * Error a dialog or picker ends with when the user cancels it instead of choosing something.
 * Checked, so Java callers pass it on through sneakyThrow.
 */
package com.fenvolia.reactive.rx.errors;

public class CancelledException extends Exception {
    public CancelledException() {
        super("Cancelled");
    }
}
