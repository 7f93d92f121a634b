/*
 * Stand-in for Google's User Messaging Platform: a consent service is not rebuilt here. The consent
 * update succeeds and no form is needed; the privacy options form is dismissed with no error;
 * canRequestAds is true after a successful update (kept in the app's preferences). Only a test's own
 * call sets the switches that make the next update or form fail.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public static boolean nextFormFails;

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        dismissForm(listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        dismissForm(listener);
    }

    private static void dismissForm(OnConsentFormDismissedListener listener) {
        // No form is shown; the listener runs at once, null meaning success.
        FormError formError = nextFormFails ? new FormError() : null;
        nextFormFails = false;
        listener.onConsentFormDismissed(formError);
    }
}
