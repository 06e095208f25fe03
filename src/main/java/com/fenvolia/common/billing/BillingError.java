/*
 * Outcome of a billing operation: the store's response code (0 is success) and a message to show
 * or log.
 */
package com.fenvolia.common.billing;

public class BillingError {
    private final int response;
    private final String message;

    public BillingError(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }
}
