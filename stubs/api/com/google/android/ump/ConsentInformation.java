/* Stand-in for Google UMP (see UserMessagingPlatform): a consent service is not rebuilt here. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    public static boolean nextUpdateFails;

    private final SharedPreferences preferences;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
        if (nextUpdateFails) {
            nextUpdateFails = false;
            failureListener.onConsentInfoUpdateFailure(new FormError());
            return;
        }
        // Every update succeeds, unless a test has set nextUpdateFails, which clears after one
        // failure. Each success records canRequestAds as true in the "consent" preferences, while
        // Google's UMP asks its server for the user's consent status.
        preferences.edit().putBoolean("canRequestAds", true).apply();
        successListener.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return preferences.getBoolean("canRequestAds", false);
    }
}
