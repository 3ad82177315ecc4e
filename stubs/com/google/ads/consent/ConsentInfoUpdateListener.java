package com.google.ads.consent;

/**
 * STUB (ad consent library, not served): told the consent status once it is known.
 */
public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);
}
