/* Stand-in for Google Play Billing (see BillingClient): a billing service is not rebuilt here. */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Only the code is kept; the library's result also carries a debug message.
     */
    public int getResponseCode() {
        return responseCode;
    }
}
