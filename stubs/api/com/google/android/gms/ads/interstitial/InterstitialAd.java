/*
 * Stand-in for the AdMob SDK's interstitial: an ad service is not rebuilt here. load delivers a new
 * interstitial through the main looper; show reports it shown, then dismissed. Only a test's own
 * call sets the switches that make the next load or show fail.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    public static boolean nextLoadFails;
    public static boolean nextShowFails;

    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        boolean fails = nextLoadFails;
        nextLoadFails = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fails)
                loadCallback.onAdFailedToLoad(new LoadAdError());
            else
                loadCallback.onAdLoaded(new InterstitialAd());
        });
    }

    public void setImmersiveMode(boolean immersiveMode) {
        // Nothing is drawn, so there are no system bars to hide.
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (nextShowFails) {
            nextShowFails = false;
            callback.onAdFailedToShowFullScreenContent(new AdError());
            return;
        }
        // Dismissed at once with no user; needs a callback set first, which the SDK does not
        // require.
        callback.onAdShowedFullScreenContent();
        callback.onAdDismissedFullScreenContent();
    }
}
