/*
 * Robolectric tests of MainActivity's navigation drawer, the rate prompt shown at launch, the
 * theme screen, and the static save, load and rename helpers. Most tests commit the returning-user
 * settings from AppTestSupport, launch the activity and choose a drawer item through
 * onNavigationItemSelected. They then read the next intent recorded by the shadow activity. Stored
 * results are read back through prefs(). The theme test builds each started intent into a new
 * activity, so the pick, the restart and the return to the main screen are checked as one chain.
 */
package com.example.david.drawtest;

import static com.example.david.drawtest.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Jobs 12, 13, 14, 15 and 17 (drawer, rate prompt, theme) and the file rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    /**
     * Action of the engine's voice-data installer. The download test registers an activity that
     * answers it, so the drawer's intent can resolve.
     */
    private static final String INSTALL = "android.speech.tts.engine.INSTALL_TTS_DATA";

    /**
     * Commits the returning-user settings before launch so every drawer test starts from the same
     * stored state.
     */
    private static MainActivity returningStart() {
        returningUser().commit();
        return start(launcherIntent()).get();
    }

    /**
     * Uses the callback the drawer itself calls, runs posted work with idle(), then returns the
     * next started intent, or null when the choice started nothing; the download test depends on
     * that null.
     */
    private static Intent pick(MainActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * resolveAttribute with resolveRefs true follows theme references, so value.data holds the
     * final colour int, which the test compares with R.color.Red.
     */
    private static int primaryColour(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void downloadVoicesAsksTheChosenEngine() {
        // The engine package stored here is the package the download intent must address once the
        // engine is ready.
        returningUser().putString(MainActivity.Engine, "org.example.engine").commit();
        ComponentName installer = new ComponentName("org.example.engine", "Install");
        IntentFilter filter = new IntentFilter(INSTALL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The installer needs both the INSTALL action and CATEGORY_DEFAULT in its filter, because
        // implicit startActivity resolution only matches activities that declare DEFAULT.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(installer);
        pm.addIntentFilterForActivity(installer, filter);
        MainActivity activity = start(launcherIntent()).get();

        // Before the engine reports ready, the download item starts nothing and only shows a
        // toast.
        assertNull(pick(activity, R.id.nav_download));
        assertEquals("Engine is still initializing", ShadowToast.getTextOfLatestToast());

        engineReady(activity);
        Intent install = pick(activity, R.id.nav_download);
        assertEquals(INSTALL, install.getAction());
        assertEquals("org.example.engine", install.getPackage());
    }

    @Test
    public void shareTheAppSendsTheStoreLink() {
        MainActivity activity = returningStart();

        Intent chooser = pick(activity, R.id.nav_share);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and its text must end with the
        // store details link for this package.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("details?id=" + activity.getPackageName()));
    }

    @Test
    public void tutorialRunsFiveStepsThenHides() {
        MainActivity activity = returningStart();
        // The box gets text first so the test can check that starting the tutorial empties it.
        activity.clipb.setText("Some text");

        pick(activity, R.id.nav_tutorial);
        com.github.amlcurran.showcaseview.ShowcaseView tour = activity.showcaseView;
        assertTrue(tour.isShowing());
        assertEquals("", activity.clipb.getText().toString());
        Button next = tour.findViewById(R.id.showcase_button);

        // Four clicks take the tour through steps two to five. It is still showing and the button
        // now reads finish; the fifth click closes it and sets the activity's showcaseView field
        // to null.
        for (int step = 1; step <= 4; step++) {
            next.performClick();
        }
        assertTrue(tour.isShowing());
        assertEquals(activity.getString(R.string.finish), next.getText().toString());
        next.performClick();
        idle();
        assertNull(activity.showcaseView);
        assertFalse(tour.isShowing());
    }

    @Test
    public void ratePromptOnTheSeventhLaunch() {
        // Rate opens the store and ends the prompt, Thanks ends it, Later starts the count again.
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
        // Expected rateCount after each button, index-aligned with buttons: 8 after Rate or
        // Thanks, 0 after Later.
        int[] counts = {8, 8, 0};
        for (int i = 0; i < buttons.length; i++) {
            // Seeding 6 on every pass makes this launch the seventh, so the prompt shows, and each
            // pass ignores the count left by the previous one.
            returningUser().putInt(MainActivity.rateCount, 6).commit();
            MainActivity activity = start(launcherIntent()).get();
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());

            prompt.getButton(buttons[i]).performClick();
            idle();

            assertFalse(prompt.isShowing());
            assertEquals(counts[i], prefs().getInt(MainActivity.rateCount, -1));
            // Only Rate (index 0) starts an activity, a market VIEW for this package; Thanks and
            // Later start nothing.
            Intent store = shadowOf(activity).getNextStartedActivity();
            if (i == 0) {
                assertEquals(Intent.ACTION_VIEW, store.getAction());
                assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), store.getData());
            } else {
                assertNull(store);
            }
        }
    }

    @Test
    public void themePickIsSavedCheckedAndUsedByTheRestartedScreens() {
        MainActivity main = returningStart();
        // Robolectric records the started intent but does not launch it, so the theme screen is
        // built by hand from that intent.
        Intent themeIntent = pick(main, R.id.nav_theme);
        assertEquals(Theme_MainActivity.class.getName(), themeIntent.getComponent().getClassName());
        Theme_MainActivity theme = Robolectric.buildActivity(Theme_MainActivity.class, themeIntent).setup().get();
        // Before any pick, the blue swatch carries the check icon.
        assertCheck(theme, R.id.blue);

        // One click on red stores the colour name, its int and its hex string, finishes the screen
        // and starts a restart intent.
        theme.findViewById(R.id.red).performClick();

        assertEquals("red", prefs().getString(Theme_MainActivity.TColor, null));
        int red = theme.getColor(R.color.Red);
        assertEquals(red, prefs().getInt(Theme_MainActivity.SColor, 0));
        assertEquals("#f44336", prefs().getString(Theme_MainActivity.colorPrimaryKey, null));
        assertTrue(theme.isFinishing());
        Intent restart = shadowOf(theme).getNextStartedActivity();
        // The restarted screen must show the check on red and resolve colorPrimary to red, so the
        // saved colour is applied when the screen is created.
        Theme_MainActivity again = Robolectric.buildActivity(Theme_MainActivity.class, restart).setup().get();
        assertCheck(again, R.id.red);
        assertEquals(red, primaryColour(again));

        // Back from the theme screen starts MainActivity, which also comes up with the red primary
        // colour.
        again.onBackPressed();
        Intent back = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(red, primaryColour(start(back).get()));
    }

    /**
     * Compares the drawable's source resource id, read through its shadow, with the check icon.
     */
    private static void assertCheck(Activity theme, int buttonId) {
        ImageButton button = theme.findViewById(buttonId);
        assertEquals(R.drawable.ic_check_white_24dp, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void saveAndLoadKeepEveryLine() throws Exception {
        File file = File.createTempFile("saved", ".txt");
        // The empty middle line checks that blank lines survive the save and load round trip.
        String[] lines = {"One.", "", "Three, after a blank."};

        MainActivity.Save(file, lines);

        assertArrayEquals(lines, MainActivity.Load(file));
    }

    @Test
    public void renameFileKeepsTheExtension() throws Exception {
        MainActivity activity = returningStart();
        File dir = Files.createTempDirectory("files").toFile();
        // Each pair is the starting name and the expected name. The third pair expects an .mp3
        // file to end up as .wav.
        String[][] cases = {{"a.txt", "b.txt"}, {"c.pdf", "d.pdf"}, {"e.mp3", "f.wav"}};
        for (String[] c : cases) {
            File from = new File(dir, c[0]);
            assertTrue(from.createNewFile());

            // The new base name is the first letter of the expected name: b, d and f.
            activity.renameFile(c[1].substring(0, 1), from.getPath());

            assertTrue(c[1], new File(dir, c[1]).exists());
        }
    }
}
