/*
 * Runs the ad side of the engine's message protocol. An initialize message stores the ad unit,
 * volume and test device ids, then gathers user consent through UserMessagingPlatform, and only
 * after that initializes MobileAds and loads an interstitial. Consent, load and show outcomes go
 * back to the engine as messages, and each failure schedules a retry on the main-thread handler.
 * The initialized flag is shared by the consent path and the privacy-options path, so MobileAds is
 * set up once. The interstitial field holds at most one ready ad, and it is cleared when that ad
 * closes or fails.
 */
package net.sourceforge.draredor;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Arrays;

public class ServiceAdMob2 extends ServiceAbstract
{
    private static final String CATEGORY = "ServiceAdMob2";

    private final boolean debug = BuildConfig.DEBUG && false;
    private String interstitialUnitId;
    private float volume;
    private String[] testDeviceIds;
    /**
     * Holds the one ad ready to show, or null while none is loaded; a close, a show failure or a
     * load failure resets it to null.
     */
    private InterstitialAd interstitial;

    /**
     * Set once the privacy options form has been opened; from then on consentAndInitialize skips
     * the consent request and reports consent as given.
     */
    private boolean editConsentShown = false;
    private Handler handler;
    /**
     * Guards initialize, so the consent callback and editConsent together set up MobileAds at most
     * once.
     */
    private boolean initialized;

    public ServiceAdMob2(MainActivity activity)
    {
        super(activity);

        // Retries and reloads are posted to the main looper, so they run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public String getName() {
        return "admob2";
    }

    private void consentAndInitialize() {
        if (editConsentShown) {
            messageSend(new String[] { "admob-service-consented", "true" });
            return;
        }

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(getActivity());
        // If the consent information update fails, the second callback reports false and restarts
        // the whole flow 30000 ms later, with no limit on attempts.
        consentInformation.requestConsentInfoUpdate(getActivity(), params, () -> {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(getActivity(), formError -> {
                // A form error also reports false and restarts the flow after 30 seconds, without
                // initializing.
                if (formError != null) {
                    messageSend(new String[] { "admob-service-consented", "false" });
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            consentAndInitialize();
                        }
                    }, 30 * 1000);
                    return;
                }

                // Ads are initialized only if consent allows requesting them, but "true" is sent
                // below either way, marking the consent flow as finished.
                if (!initialized && consentInformation.canRequestAds()) {
                    initialize();
                }

                messageSend(new String[] { "admob-service-consented", "true" });
            });
        }, formError -> {
            messageSend(new String[] { "admob-service-consented", "false" });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    consentAndInitialize();
                }
            }, 30 * 1000);
        });
    }

    private void editConsent() {
        // Set before the form opens, so a later initialize message no longer reruns the consent
        // request.
        editConsentShown = true;
        UserMessagingPlatform.showPrivacyOptionsForm(getActivity(), formError -> {
            if (formError != null) {
                messageSend(new String[] { "admob-service-consent-edited", "false" });
                return;
            }

            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(getActivity());
            // Same gate as the consent path: initialize at most once, and only when ads may be
            // requested.
            if (!initialized && consentInformation.canRequestAds()) {
                initialize();
            }

            messageSend(new String[] { "admob-service-consent-edited", "true" });
        });
    }

    private void configure(String interstitialUnitId, float volume, String[] testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
        this.interstitialUnitId = interstitialUnitId;
        this.volume = volume;
    }

    private void initialize() {
        // Set at the very start, so any consent callback that arrives later skips initialize.
        initialized = true;

        // The request configuration is set before initialization and before the first load, so it
        // applies to every ad request made here.
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList(testDeviceIds))
                .build();
        MobileAds.setRequestConfiguration(configuration);
        // The completion listener does nothing; loadInterstitial is called right after without
        // waiting for it.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Applies the stored volume; setVolume only calls MobileAds itself once initialized is
        // true.
        MobileAds.setAppVolume(volume);

        loadInterstitial();
    }

    /**
     * Requests one interstitial. Success stores it and sends admob-service-ad-loaded, while a load
     * failure sends nothing and tries again after 30 seconds.
     */
    public void loadInterstitial()
    {
        AdRequest adRequest = buildAdRequest();
        InterstitialAd.load(getActivity(), interstitialUnitId, adRequest,
            new InterstitialAdLoadCallback() {
                @Override public void onAdLoaded(InterstitialAd newInterstitial)
                {
                    // Save reference to created interstitial
                    interstitial = newInterstitial;
                    interstitial.setImmersiveMode(true);
                    interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // After a normal close, the next ad is loaded 2 seconds later and the
                            // engine is told the ad closed.
                            interstitial = null;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadInterstitial();
                                }
                            }, 2 * 1000);
                            messageSend(new String[] { "admob-service-ad-closed" });
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // A failed show waits 30 seconds before reloading but still reports
                            // ad-closed, so the engine gets the same reply as for a dismissed ad.
                            interstitial = null;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadInterstitial();
                                }
                            }, 30 * 1000);
                            messageSend(new String[] { "admob-service-ad-closed" });
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    });

                    messageSend(new String[] { "admob-service-ad-loaded" });
                }

                @Override public void onAdFailedToLoad(LoadAdError loadAdError)
                {
                    interstitial = null;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadInterstitial();
                        }
                    }, 30 * 1000);
                }
            });
    }

    private AdRequest buildAdRequest()
    {
        return new AdRequest.Builder().build();
    }

    private void showInterstitial()
    {
        // With no loaded ad, ad-closed is sent at once, so the caller receives the same reply it
        // would get after a shown ad.
        if (interstitial != null) {
            interstitial.show(getActivity());
        } else {
            messageSend(new String[] { "admob-service-ad-closed" });
        }
    }

    /**
     * The value is always stored; before initialization it is applied later by initialize.
     */
    private void setVolume(float volume) {
        this.volume = volume;
        if (initialized) {
            MobileAds.setAppVolume(volume);
        }
    }

    /**
     * Each command matches on its name and its exact part count; anything else returns false, so
     * the message is not claimed by this service.
     */
    @Override
    public boolean messageReceived(String[] parts)
    {
        if (parts.length == 4 && parts[0].equals("admob-service-initialize")) {

            // The parts are unit id, volume and comma-separated test device ids; for example "x,y"
            // becomes {"x","y"}. A volume that is not a number makes Float.parseFloat throw
            // NumberFormatException.
            configure(parts[1], Float.parseFloat(parts[2]), parts[3].split(","));
            consentAndInitialize();
            return true;
        }

         if (parts.length == 1 && parts[0].equals("admob-service-edit-consent")) {

            editConsent();
            return true;
         }

         if (parts.length == 1 && parts[0].equals("admob-service-show-ad")) {

            showInterstitial();
            return true;
         }

         if (parts.length == 2 && parts[0].equals("admob-service-set-volume")) {

            setVolume(Float.parseFloat(parts[1]));
            return true;
         }

        return false;
    }
}
