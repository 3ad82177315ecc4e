package com.example.david.drawtest;

import android.app.Activity;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * Interstitial ads for users who have not paid: asks for consent, loads an ad and shows it when asked.
 */
public class AdMobHelper {
    // Google's published test ids.
    private static final String PUBLISHER_ID = "pub-3940256099942544";
    private static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    InterstitialAd interstitialAd;
    boolean adLoaded = false;

    // Loads ads once the consent library says personalized ads may be shown; listener, if any, gets the answer too.
    public void checkForConsent(final Activity activity, final ConsentInfoUpdateListener listener) {
        ConsentInformation.getInstance(activity).requestConsentInfoUpdate(new String[]{PUBLISHER_ID},
                new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        if (consentStatus == ConsentStatus.PERSONALIZED) {
                            loadInterstitial(activity);
                        }
                        if (listener != null) {
                            listener.onConsentInfoUpdated(consentStatus);
                        }
                    }
                });
    }

    private void loadInterstitial(Activity activity) {
        MobileAds.initialize(activity);
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(INTERSTITIAL_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLoaded = true;
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    // Shows the ad if one has loaded and loads the next; otherwise does nothing.
    public void showInterstitial() {
        if (interstitialAd != null && adLoaded) {
            adLoaded = false;
            interstitialAd.show();
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
