/*
 * Robolectric tests that start the app from its launcher intent and check when AdMobHelper's
 * loaded interstitial is used up, and how the Remove ads screen looks. A load is simulated by
 * calling the interstitial's AdListener directly. A cleared adLoaded flag stands for an ad that
 * was shown. Paid and unpaid users differ only in the upgradePayment preference.
 */
package com.example.david.drawtest;

import static com.example.david.drawtest.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 16 and 19: interstitials for users who have not paid, and the Remove ads screen. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void unpaidLaunchShowsAnAdAfterSaveThemeBookmarksAndOcr() {
        returningUser().commit();
        // Camera permission is granted up front so the nav_ocr step below can expect a started
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = start(launcherIntent()).get();
        AdMobHelper ads = main.adMobHelper;
        // interstitialAd is set only in loadInterstitial, which runs only when consent comes back
        // as personalized, so this asserts that this path ran at launch.
        assertNotNull(ads.interstitialAd);

        adLoaded(ads);
        main.clipb.setText("Some text.");
        main.findViewById(R.id.action3).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // showInterstitial clears adLoaded right before showing, so false here means the ad was
        // shown.
        assertFalse("save shows the ad", ads.adLoaded);

        NavigationView nav = main.findViewById(R.id.nav_view);
        // Each drawer item starts from a freshly loaded ad, so one item showing it cannot mask
        // another that does not.
        for (int id : new int[]{R.id.nav_theme, R.id.nav_bookmark, R.id.nav_ocr}) {
            adLoaded(ads);
            main.onNavigationItemSelected(nav.getMenu().findItem(id));
            assertNotNull(shadowOf(main).getNextStartedActivity());
            assertFalse("drawer item shows the ad", ads.adLoaded);
        }
    }

    @Test
    public void paidLaunchShowsNoAdAndRemoveAdsThanks() {
        returningUser().putBoolean(MainActivity.upgradePayment, true).commit();
        MainActivity main = start(launcherIntent()).get();
        // With upgradePayment true no helper is created at all, yet the theme item below still
        // starts its screen.
        assertNull(main.adMobHelper);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_theme));
        assertNotNull(shadowOf(main).getNextStartedActivity());

        purchaseActivityKotlin screen = openRemoveAds(main);
        assertEquals("THANK YOU FOR YOUR PURCHASE!", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.textView2).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.buttonBuyProduct).getVisibility());
    }

    @Test
    public void unpaidRemoveAdsOpensWithItsButtonsHidden() {
        returningUser().commit();
        purchaseActivityKotlin screen = openRemoveAds(start(launcherIntent()).get());
        idle();
        assertEquals("Remove ads", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
        // Checked after idle(), once any work the screen posted to the main looper has run.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.buttonBuyProduct).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.buttonRestore).getVisibility());
    }

    /** The ads host reports that the interstitial has loaded. */
    private static void adLoaded(AdMobHelper ads) {
        // Calls the listener that AdMobHelper registered, the same path a real load takes, and
        // checks that it set the flag.
        ads.interstitialAd.getAdListener().onAdLoaded();
        assertTrue(ads.adLoaded);
    }

    private static purchaseActivityKotlin openRemoveAds(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_remove_ads));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(purchaseActivityKotlin.class.getName(), next.getComponent().getClassName());
        // The screen is built from the intent MainActivity sent, so its extras are the ones it
        // gets in the app.
        return Robolectric.buildActivity(purchaseActivityKotlin.class, next).setup().get();
    }
}
