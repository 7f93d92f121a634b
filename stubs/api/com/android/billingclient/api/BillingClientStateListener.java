/* Stand-in for Google Play Billing (see BillingClient): a billing service is not rebuilt here. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
