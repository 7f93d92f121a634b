/*
 * Drives the ad service through engine messages and checks both its replies and the MobileAds SDK
 * settings it changes. Initialize gets consent, sets the test devices and volume, then loads an
 * interstitial. Show-ad answers ad-closed in every case here, and a new load follows the close.
 * Failed consent, show or load is tried again thirty seconds later. Each test switches a flag on
 * an SDK class (nextFormFails, nextUpdateFails, nextShowFails, nextLoadFails) so that the next
 * call fails, then idles the main looper so that delayed work runs.
 */
package net.sourceforge.draredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ServiceAdMob2Test extends EngineTestBase
{
    private static final List<String> NOTHING = Collections.emptyList();

    /**
     * sent() also drains the queue, so each assertion sees only the messages sent since the
     * previous call.
     */
    private List<String> sent()
    {
        return sent("admob-service-");
    }

    private void initialize()
    {
        // After the name come an id, the app volume 0.5 and comma-separated test device ids, which
        // the first test reads back from the SDK; the 100 ms idle lets the consent and load
        // answers arrive.
        send("admob-service-initialize", "unit-1", "0.5", "device-1,device-2");
        idle(100);
    }

    @Test
    public void initializeGetsConsentConfiguresTheSdkAndLoadsAnAd()
    {
        start();
        initialize();

        // The order matters: consent is reported first, and the ad loads only after it.
        assertEquals(Arrays.asList("admob-service-consented\ttrue", "admob-service-ad-loaded"), sent());
        assertEquals(Arrays.asList("device-1", "device-2"), MobileAds.getRequestConfiguration().getTestDeviceIds());
        assertEquals(0.5f, MobileAds.getAppVolume(), 0);
    }

    @Test
    public void showAdShowsTheLoadedAdAndLoadsANewOneAfterItCloses()
    {
        start();
        send("admob-service-show-ad");
        // Show-ad before initialize still answers ad-closed, so the engine gets a reply even when
        // there is no ad.
        assertEquals(Arrays.asList("admob-service-ad-closed"), sent());

        initialize();
        // Drops the consent and load messages so that the next assertion sees only the show.
        sent();
        send("admob-service-show-ad");
        assertEquals(Arrays.asList("admob-service-ad-closed"), sent());
        // The reload after a close waits about two seconds: nothing has arrived at 1900 ms, and
        // ad-loaded has arrived by 2100 ms.
        idle(1900);
        assertEquals(NOTHING, sent());
        idle(200);
        assertEquals(Arrays.asList("admob-service-ad-loaded"), sent());
    }

    @Test
    public void editConsentInitializesWhenAdsMayBeRequestedAndSettlesLaterConsent()
    {
        start();
        // The consent form fails, so initialize answers consented false and loads nothing.
        UserMessagingPlatform.nextFormFails = true;
        initialize();
        assertEquals(Arrays.asList("admob-service-consented\tfalse"), sent());

        send("admob-service-edit-consent");
        idle(100);
        // A successful edit answers true and, because ads may now be requested, the SDK is
        // initialized and an ad loads.
        assertEquals(Arrays.asList("admob-service-consent-edited\ttrue", "admob-service-ad-loaded"), sent());

        // The retry of the failed consent flow, and a later initialize, only answer "true".
        idle(30 * 1000);
        initialize();
        assertEquals(Arrays.asList("admob-service-consented\ttrue", "admob-service-consented\ttrue"), sent());

        UserMessagingPlatform.nextFormFails = true;
        send("admob-service-edit-consent");
        // When the form fails during an edit, the answer is consent-edited false.
        assertEquals(Arrays.asList("admob-service-consent-edited\tfalse"), sent());
    }

    @Test
    public void volumeIsGivenToTheSdkOnlyOnceItIsInitialized()
    {
        start();
        // Presets 1.0 so that the test can see that a set-volume before initialize leaves the SDK
        // alone.
        MobileAds.setAppVolume(1.0f);
        send("admob-service-set-volume", "0.25");
        assertEquals(1.0f, MobileAds.getAppVolume(), 0);

        // Without any idle, the set-volume that follows reaches the SDK at once, so initialize
        // marks the SDK ready as soon as the message is handled.
        send("admob-service-initialize", "unit-1", "0.5", "");
        send("admob-service-set-volume", "0.75");
        assertEquals(0.75f, MobileAds.getAppVolume(), 0);
    }

    @Test
    public void failedConsentLoadOrShowIsTriedAgainThirtySecondsLater()
    {
        start();
        // The consent information update fails, so the first answer is false; the retry at 30 s
        // succeeds and loads an ad.
        ConsentInformation.nextUpdateFails = true;
        initialize();
        assertEquals(Arrays.asList("admob-service-consented\tfalse"), sent());
        idle(30 * 1000);
        assertEquals(Arrays.asList("admob-service-consented\ttrue", "admob-service-ad-loaded"), sent());

        // A failed show still answers ad-closed, but the reload waits 30 s instead of the usual
        // two: nothing has arrived at 29 s, and ad-loaded arrives at 30 s.
        InterstitialAd.nextShowFails = true;
        send("admob-service-show-ad");
        assertEquals(Arrays.asList("admob-service-ad-closed"), sent());
        idle(29 * 1000);
        assertEquals(NOTHING, sent());
        idle(1000);
        assertEquals(Arrays.asList("admob-service-ad-loaded"), sent());

        // Here the show works, but the load about 2 s after the close fails; its retry comes 30 s
        // after that, so nothing has arrived at 31.1 s and ad-loaded arrives by 32.1 s.
        InterstitialAd.nextLoadFails = true;
        send("admob-service-show-ad");
        idle(2100);
        assertEquals(Arrays.asList("admob-service-ad-closed"), sent());
        idle(29 * 1000);
        assertEquals(NOTHING, sent());
        idle(1000);
        assertEquals(Arrays.asList("admob-service-ad-loaded"), sent());
    }

    @Test
    public void malformedMessagesAreNotHandledOrThrow()
    {
        start();
        // Wrong part counts return false, but a volume that does not parse throws
        // NumberFormatException out of messageReceived instead of returning false.
        assertFalse(activity.messageReceived(new String[] { "admob-service-initialize", "unit-1", "0.5" }));
        assertFalse(activity.messageReceived(new String[] { "admob-service-show-ad", "now" }));
        assertFalse(activity.messageReceived(new String[] { "admob-service-set-volume" }));
        try
        {
            activity.messageReceived(new String[] { "admob-service-set-volume", "loud" });
            // Reached only when no exception is thrown, which fails the test.
            throw new AssertionError("a volume that is not a number was taken");
        }
        catch (NumberFormatException expected)
        {
        }
    }
}
