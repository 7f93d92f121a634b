package net.sourceforge.draredor;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ServiceGoogleInAppPurchases2Test extends EngineTestBase
{
    private static final String COINS_PRICE = "in-app-purchases-can-purchase\tcoins\t1,00 €\tCoins\tA bag of coins\t1000000\tEUR";
    private static final String REFRESHED_PURCHASES = "in-app-purchases-refreshed-purchases";
    private static final String REFRESHED_PRICES = "in-app-purchases-refreshed-prices";

    /* The stand-in store's catalogue and purchases are static: each test fills its own. */
    @Before
    public void fillTheStore()
    {
        BillingClient.catalogue.clear();
        BillingClient.purchases.clear();
        BillingClient.launchedProducts.clear();
        BillingClient.catalogue.put("coins", new ProductDetails("coins", "Coins", "A bag of coins", "1,00 €", 1000000, "EUR"));
    }

    private List<String> sent()
    {
        return sent("in-app-purchases-");
    }

    private void send(String message, String argument)
    {
        send(new String[] { message, argument });
        idle(100);
    }

    private static String products(String... entries)
    {
        return String.join("\u0002", entries);
    }

    /* A purchase that no key of the app's signed. */
    private static Purchase purchase(String productId, int state) throws JSONException
    {
        return new Purchase("{\"productIds\":[\"" + productId + "\"],\"purchaseToken\":\"token-" + productId
            + "\",\"purchaseState\":" + state + ",\"acknowledged\":false}", "c2lnbmVkIGJ5IG5vYm9keQ==");
    }

    @Test
    public void availableProductsGetTheirPricesAndPurchasesAreRefreshed()
    {
        start();
        sent();
        send("in-app-purchases-set-available-products", products("coins\u0003Coins", "gems\u0003Gems"));

        assertEquals(Arrays.asList(REFRESHED_PURCHASES, COINS_PRICE, REFRESHED_PRICES), sent());
    }

    @Test
    public void malformedProductEntriesAreLoggedAndSkipped()
    {
        start();
        sent();
        send("in-app-purchases-set-available-products", products("gems", "coins\u0003Coins", "a\u0003b\u0003c"));

        assertEquals(Arrays.asList(REFRESHED_PURCHASES, COINS_PRICE, REFRESHED_PRICES), sent());
        int logged = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ServiceGoogleInAppPurchases2"))
            logged += item.type == Log.ERROR && item.msg.startsWith("Product info invalid") ? 1 : 0;
        assertEquals(2, logged);
    }

    @Test
    public void listBeforeSetupHasFinishedIsQueriedOnceSetupFinishes()
    {
        // Created only: the store's answer to the setup waits in the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        activity.messageReceived(new String[] { "in-app-purchases-set-available-products", products("coins\u0003Coins") });
        assertEquals(Collections.emptyList(), sent());

        idle(100);
        assertEquals(Arrays.asList(COINS_PRICE, REFRESHED_PRICES, REFRESHED_PURCHASES), sent());
    }

    @Test
    public void purchasesUnsignedOrNotPurchasedOwnNothingAndAFailedQuerySendsNothing() throws JSONException
    {
        BillingClient.purchases.add(purchase("coins", Purchase.PurchaseState.PURCHASED));
        BillingClient.purchases.add(purchase("gems", Purchase.PurchaseState.PENDING));
        start();
        sent();

        send("in-app-purchases-refresh-purchases");
        idle(100);
        assertEquals(Arrays.asList(REFRESHED_PURCHASES), sent());

        BillingClient.nextQueryFails = true;
        send("in-app-purchases-refresh-purchases");
        idle(100);
        assertEquals(Collections.emptyList(), sent());

        controller.pause().resume();
        idle(100);
        assertEquals(Arrays.asList(REFRESHED_PURCHASES), sent());
    }

    @Test
    public void purchaseLaunchesTheFlowOnlyForAProductWithDetailsAndNothingIsCharged()
    {
        start();
        send("in-app-purchases-purchase", "coins");
        send("in-app-purchases-set-available-products", products("coins\u0003Coins"));
        sent();

        send("in-app-purchases-purchase", "gems");
        send("in-app-purchases-purchase", "coins");

        assertEquals(Arrays.asList("coins"), BillingClient.launchedProducts);
        assertEquals(Collections.emptyList(), sent());
    }

    @Test
    public void consumeLeavesAProductNotOwnedAlone() throws JSONException
    {
        BillingClient.purchases.add(purchase("coins", Purchase.PurchaseState.PURCHASED));
        start();
        sent();

        send("in-app-purchases-consume", "coins");

        assertEquals(1, BillingClient.purchases.size());
        assertEquals(Collections.emptyList(), sent());
    }

    @Test
    public void afterDestroyMessagesDoNothing()
    {
        start();
        controller.pause().stop().destroy();
        sent();

        send("in-app-purchases-set-available-products", products("coins\u0003Coins"));
        send("in-app-purchases-refresh-purchases");
        idle(100);

        assertEquals(Collections.emptyList(), sent());
    }
}
