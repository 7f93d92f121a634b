/*
 * Connects the engine's purchase messages to a BillingClient for one-time (INAPP) products. The
 * engine names the products, then prices are fetched and reported, and purchases are launched,
 * verified, acknowledged, consumed and reported as owned or revoked. onCreate builds the client
 * and starts the connection. Its setup callback runs the first price and purchase refresh if
 * products are already known; setAvailableProducts runs it if setup finished first. Billing
 * callbacks are moved to the main-thread handler before they touch productDetailsMap,
 * ownedProducts or purchaseTokens, and updatePurchases is the one place that rebuilds ownership.
 */
package net.sourceforge.draredor;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceGoogleInAppPurchases2 extends ServiceAbstract {
    private static final String CATEGORY = "ServiceGoogleInAppPurchases2";

    private final boolean debug = BuildConfig.DEBUG && false;

    /**
     * Base64 text of an X.509-encoded RSA public key. updatePurchases checks each purchase
     * signature against it, and a purchase that fails the check is not counted as owned.
     */
    private final static String publicKeyBase64 =
      "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAj+ZeTtO/PeTvjx93Bx" +
      "YVYrhLe4WoFwgkbi2J4HjbA1xIORLu+HX/KqX56953ZEMu2nkP2/2xCiotzQYA" +
      "Z7IjHl67E/QiH9LW9t8u7A+kpOdmVLuJ6X1oS07HX1pXf7/QG+mF6v+Bjgvt1K" +
      "vq8NzGK0emR6BDMzijKByj4gEMv6GdLO+F2EYxtOgBBKStF/IQF1Xdc5xIVFg2" +
      "57pvqm5LoDaS6ruLY35XsHFW9+afoQJBt0UeLStqd4QV/zM6unzkqKS3VqDS0p" +
      "S8IXTzM/HyBXx+5BOmF6H7+XLP6Aj365Z2RbeanL8c32OSgGS9Qwt54MI5s2Ty" +
      "LGjHiMNTwx/wYwIDAQAB";

    // Products we can query about.
    // Set after receiving in-app-purchases-set-available-products.
    private List<String> availableProducts;

    private BillingClient billingClient;
    /* Details about available products. Cached from billingClient.queryProductDetailsAsync
       in refreshPrices(). */
    private Map<String,ProductDetails> productDetailsMap;
    /**
     * Created in onCreate on the main looper; the billing callbacks post their work through it.
     */
    private Handler handler;
    /**
     * Set once billing setup has finished; until then setAvailableProducts only stores the list
     * and leaves the refresh to the setup callback.
     */
    private boolean initialized = false;
    // Owned products, according to the last successful purchases update.
    private Set<String> ownedProducts = new HashSet<>();
    // Purchase token of each owned product, for consuming it.
    private Map<String,String> purchaseTokens = new HashMap<>();

    public ServiceGoogleInAppPurchases2(MainActivity activity)
    {
        super(activity);
        productDetailsMap = new HashMap<>();
    }

    @Override
    public String getName() {
        return "google-in-app-purchases2";
    }

    /**
     * Replaces the list of queryable product ids, keeping only the first part of each well-formed
     * entry and logging and skipping the rest. Nothing happens when the billing client is absent,
     * before onCreate or after onDestroy.
     */
    private void setAvailableProducts(String productsInfo) {
        if (billingClient == null)
            return;

        // Each product info must consist of two parts, the first one is the product id.
        availableProducts = new ArrayList<String>();
        for (String productInfo : splitString(productsInfo, 2)) {
            String[] productInfoParts = splitString(productInfo, 3);
            if (productInfoParts.length != 2) {
                logError(CATEGORY, "Product info invalid: " + productInfo);
                continue;
            }

            String productId = productInfoParts[0];

            availableProducts.add(productId);
        }

        // Before setup finishes, the setup callback performs this refresh instead, because
        // availableProducts is now non-null.
        if (initialized) {
            refreshPurchases();
            refreshPrices();
        }
    }

    /**
     * Asks for the details of every available product in one INAPP query and reports each returned
     * product to the engine.
     */
    private void refreshPrices() {
        if (billingClient == null)
            return;

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : availableProducts) {
            products.add(
               QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            );
        }
        QueryProductDetailsParams queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                // The response is handed to the main thread before productDetailsMap is touched.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (queryProductDetailsResult != null) {
                                // The cache is cleared only on a successful response, so a failed
                                // query keeps the previous details. A product missing from a
                                // successful reply loses its details and can no longer be bought.
                                productDetailsMap.clear();
                                for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList()) {
                                    productDetailsMap.put(productDetails.getProductId(), productDetails);

                                    // Sends id, formatted price, title, description, price in
                                    // micros and currency code; for example, a price of 1.99
                                    // arrives as 1990000 micros.
                                    messageSend(new String[]{"in-app-purchases-can-purchase",
                                            productDetails.getProductId(),
                                            productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice(),
                                            productDetails.getTitle(),
                                            productDetails.getDescription(),
                                            Long.toString(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()),
                                            productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode()});
                                }
                            }
                        }

                        // Sent after every response, successful or not, so the engine always
                        // learns that the refresh finished.
                        messageSend(new String[] { "in-app-purchases-refreshed-prices" });
                    }
                });
            }
        });
    }

    /**
     * Re-reads the INAPP purchases the account holds; the result goes through updatePurchases,
     * just like a purchase made in the billing flow.
     */
    private void refreshPurchases() {
        if (billingClient == null)
            return;

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(final BillingResult billingResult, List<Purchase> purchases) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePurchases(billingResult, purchases);
                    }
                });
            }
        });
    }

    /**
     * Starts the billing flow only for a product that is not owned and whose details refreshPrices
     * has cached; otherwise it does nothing and sends no reply. The outcome arrives later through
     * the PurchasesUpdatedListener set up in onCreate.
     */
    private void purchase(String productId) {
        if (billingClient == null)
            return;

        if (ownedProducts.contains(productId)) {
            return;
        }

        ProductDetails productsDetails = productDetailsMap.get(productId);
        if (productsDetails == null) {
            return;
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productsDetails)
                .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build();

        billingClient.launchBillingFlow(getActivity(), billingFlowParams);
    }

    /**
     * Rebuilds ownership from the full purchase list when the result code is OK; any other code
     * leaves the state untouched and sends nothing.
     */
    public void updatePurchases(BillingResult billingResult, final List<Purchase> purchases)
    {
        if (billingClient == null)
            return;

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            // The previous owned set becomes the list of removal candidates: each product seen
            // again below is taken out, and whatever remains is reported revoked. With {a, b}
            // owned before and only a verified now, the engine gets owns a, then revoked b.
            Set<String> goneProducts = ownedProducts;
            ownedProducts = new HashSet<>();

            for (Purchase purchase : purchases) {

                // Purchases in any other state, such as the pending ones onCreate allows, are
                // skipped and so do not count as owned.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    String base64PublicKey = ServiceGoogleInAppPurchases2.publicKeyBase64;
                    String originalJson = purchase.getOriginalJson();
                    String signature = purchase.getSignature();

                    boolean dataValidated = false;
                    // The signature is checked with SHA1withRSA over the bytes of the original
                    // JSON. Any exception while decoding or verifying leaves dataValidated false,
                    // so the purchase is handled like one that failed the check.
                    try {
                        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                        byte[] bytesPublicKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
                        PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(bytesPublicKey));
                        Signature sig = Signature.getInstance("SHA1withRSA");
                        sig.initVerify(publicKey);
                        sig.update(originalJson.getBytes());
                        byte[] bytesSignature = Base64.decode(signature, Base64.DEFAULT);
                        dataValidated = sig.verify(bytesSignature);
                    } catch (Exception e) {
                        // Verification failed, the purchase is treated as not validated
                    }

                    if (dataValidated) {
                        // Signature is valid, so the purchase can be trusted
                        if (!purchase.isAcknowledged()) {
                            // Purchase has not yet been acknowledged, do it now
                            final AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                                // Counts failed acknowledgements for this one purchase; it lives
                                // in the listener, so each purchase has its own count.
                                private int retry = 0;

                                @Override
                                public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                return;
                                            }

                                            // Retry with exponential backoff
                                            if (retry < 9) {
                                                // Waits 2^retry seconds (1, 2, 4 and so on up to
                                                // 256) for at most nine further attempts after the
                                                // first.
                                                int seconds = (int) Math.pow(2, retry);
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (billingClient == null)
                                                            return;
                                                        // listener() is needed because inside the Runnable,
                                                        // this would name the Runnable rather than the
                                                        // acknowledgement listener.
                                                        billingClient.acknowledgePurchase(params, listener());
                                                    }
                                                }, 1000 * seconds);
                                            }

                                            retry++;
                                        }
                                    });
                                }

                                public AcknowledgePurchaseResponseListener listener() {
                                    return this;
                                }

                            };

                            billingClient.acknowledgePurchase(params, listener);
                        }
                        // Owns is sent on every refresh for each verified product, even one
                        // already owned, and the latest purchase token is kept for consume.
                        for (String product : purchase.getProducts()) {
                            messageSend(new String[]{"in-app-purchases-owns", product});
                            ownedProducts.add(product);
                            purchaseTokens.put(product, purchase.getPurchaseToken());
                            goneProducts.remove(product);
                        }

                    }
                }
            }

            for (String productId : goneProducts) {
                messageSend(new String[]{"in-app-purchases-revoked", productId});
            }

            // Sent last, after all owns and revoked messages for this update.
            messageSend(new String[]{"in-app-purchases-refreshed-purchases"});

        }

    }

    /**
     * Looks up the purchase token saved by updatePurchases and asks the client to consume it; a
     * non-OK result is dropped without a message.
     */
    private void consume(String productId) {
        if (billingClient == null)
            return;

        // Only a product held as owned has a purchase to consume.
        if (!ownedProducts.contains(productId)) {
            return;
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseTokens.get(productId))
            .build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(final BillingResult billingResult, String purchaseToken) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh tells the engine, through "revoked", that the product is
                        // no longer owned.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            refreshPurchases();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onCreate() {
        // The handler must exist before the client below, because the listeners here post through
        // it.
        handler = new Handler(Looper.getMainLooper());

        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePurchases(billingResult, purchases);
                    }
                });
            }
        };
        // Pending one-time purchases are allowed; they reach updatePurchases in a non-PURCHASED
        // state and count as owned only when a later update shows them PURCHASED.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .build();
        billingClient = BillingClient.newBuilder(getActivity())
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases(pendingPurchasesParams)
            .enableAutoServiceReconnection()
            .build();

        // The setup callback runs the first refresh and sets initialized whatever the result code
        // is, so after a failed setup, setAvailableProducts also refreshes directly.
        BillingClientStateListener listener = new BillingClientStateListener() {
            private int retry = 0;

            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (availableProducts != null) {
                            refreshPrices();
                            refreshPurchases();
                        }

                        initialized = true;

                        retry = 0;
                    }
                });
            }

            public BillingClientStateListener listener() {
                return this;
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        };

        billingClient.startConnection(listener);
    }

    @Override
    public void onDestroy() {
        // Clearing the field makes the methods that check billingClient return without work,
        // including updatePurchases calls still queued on the handler.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public void onResume()
    {
        // Re-reads purchases each time the activity resumes, so owned and revoked states are
        // reported again.
        refreshPurchases();
    }

    /**
     * Handles four commands, each matched by name and exact part count; a match returns true,
     * anything else false. Purchase and consume take a product id, and set-available-products
     * takes the whole product list as one string.
     */
    @Override
    public boolean messageReceived(String[] parts) {

        if (parts.length == 2 && parts[0].equals("in-app-purchases-set-available-products")) {
            setAvailableProducts(parts[1]);
            return true;
        }

        if (parts.length == 2 && parts[0].equals("in-app-purchases-purchase")) {
            purchase(parts[1]);
            return true;
        }

        if (parts.length == 2 && parts[0].equals("in-app-purchases-consume")) {
            consume(parts[1]);
            return true;
        }

        if (parts.length == 1 && parts[0].equals("in-app-purchases-refresh-purchases")) {
            refreshPurchases();
            return true;
        }

        return false;
    }
}
