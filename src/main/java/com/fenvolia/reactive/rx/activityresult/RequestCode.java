/*
 * The constructor value replaces the 114 initializer, because field initializers run before the
 * constructor body.
 */
package com.fenvolia.reactive.rx.activityresult;

public class RequestCode {
	public RequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	private int requestCode = 114;

	public int getRequestCode() {
		return requestCode;
	}
}
