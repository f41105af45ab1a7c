// Part of the stand-in for the store's in-app billing: the outcome of one billing call.
package com.android.vending.billing;

public class IabResult {
    final int response;
    final String message;

    /**
     * The message is kept as given, where the library's IabResult adds a description of the
     * response code.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return this.response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + this.message + " (response " + this.response + ")";
    }
}
