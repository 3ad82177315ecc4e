package com.example.david.drawtest;

import android.app.Activity;

public class AdMobHelper {
    public void checkForConsent(Activity activity, Object listener) {
    }

    public void showInterstitial() {
    }
}
