package com.google.ads.consent;

/**
 * STUB (ad consent library, not served): a consent form that is never needed here.
 */
public class ConsentForm {
}
