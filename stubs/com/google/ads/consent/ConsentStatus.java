package com.google.ads.consent;

/**
 * STUB (ad consent library, not served): the user's answer about ads.
 */
public enum ConsentStatus {
    PERSONALIZED
}
