/*
 * Stand-in for Google Play Billing's client: a store that answers unpaid. Setup finishes OK; product
 * details come from the catalogue and the purchases query answers with the purchases, both empty
 * unless a test's own call adds to them. A billing flow never charges: the listener hears
 * USER_CANCELED with no purchases. After endConnection nothing more is answered.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** Filled only by a test's own calls. */
    public static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    public static final List<Purchase> purchases = new ArrayList<>();
    /** Set only by a test's own call: the next purchases query fails. */
    public static boolean nextQueryFails;
    /** The products of each billing flow launched, for a test to read. */
    public static final List<String> launchedProducts = new ArrayList<>();

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }

    private final PurchasesUpdatedListener listener;
    private boolean ended = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        /**
         * No listener check here; Play Billing's build throws when no listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Answers before returning, while Play Billing calls the state listener later.
        if (!ended)
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        ended = true;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        // A closed client stays silent here, while Play Billing answers with a disconnected
        // result.
        if (ended)
            return;
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = catalogue.get(product.productId);
            if (details != null)
                found.add(details);
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new QueryProductDetailsResult(found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (ended)
            return;
        if (nextQueryFails) {
            nextQueryFails = false;
            responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.ERROR), new ArrayList<>());
            return;
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (ended)
            return new BillingResult(BillingResponseCode.ERROR);
        for (BillingFlowParams.ProductDetailsParams productParams : params.productDetailsParamsList)
            launchedProducts.add(productParams.productDetails.getProductId());
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        if (!ended)
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        if (ended)
            return;
        purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
    }
}
