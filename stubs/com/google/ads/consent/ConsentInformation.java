package com.google.ads.consent;

import android.content.Context;

/**
 * STUB (ad consent library, not served): a plain stand-in that answers at once that consent is given
 * (PERSONALIZED), so no consent form is needed.
 */
public class ConsentInformation {
    private static final ConsentInformation INSTANCE = new ConsentInformation();

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(ConsentStatus.PERSONALIZED);
    }
}
