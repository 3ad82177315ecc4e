package com.google.ads.consent;

/**
 * STUB (ad consent library, not served): the consent form. No form is ever needed here, so it has no members.
 */
public class ConsentForm {
}
