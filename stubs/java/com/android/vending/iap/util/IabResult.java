/*
 * Stand-in for the in-app billing helper (not served by any registry here): a billing call's outcome.
 */
package com.android.vending.iap.util;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isFailure() {
        return response != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
