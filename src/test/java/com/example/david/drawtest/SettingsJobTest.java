/*
 * Drives the Settings screen the way a user reaches it, from the main activity's drawer, and
 * checks that sliders, text fields, switches and the checkbox write their shared-preferences keys
 * as soon as they change, with no save step. openSettings launches MainActivity as a returning
 * user, selects the settings menu item, and builds Settings from the very intent that item
 * started, so all three tests work on a screen opened through real navigation. Assertions then
 * read the preferences back, and also check the music stream volume, the enabled state of the
 * process-text activity, and the toast or spoken text of the test-voice button.
 */
package com.example.david.drawtest;

import static com.example.david.drawtest.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Job 18: Settings from the drawer; every control stores its key at once; the test voice speaks. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * Commits the returning-user preferences before launch, so the main screen does not start with
     * the first-run tutorial, then follows the drawer's settings item and fails early if any
     * activity other than Settings was started.
     */
    private static Settings openSettings() {
        returningUser().commit();
        MainActivity main = start(launcherIntent()).get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_settings));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.class.getName(), next.getComponent().getClassName());
        // Building from the captured intent rather than a fresh one keeps whatever extras the
        // drawer put on it.
        Settings settings = Robolectric.buildActivity(Settings.class, next).setup().get();
        idle();
        return settings;
    }

    /**
     * setText fires the field's text watchers synchronously, so a value stored on change can be
     * read right after this returns.
     */
    private static void type(Settings s, int id, String text) {
        ((EditText) s.findViewById(id)).setText(text);
    }

    /**
     * setProgress calls the bar's change listener with fromUser false, so the assertions below
     * pass only if storing does not depend on that flag.
     */
    private static void slide(Settings s, int id, int progress) {
        ((SeekBar) s.findViewById(id)).setProgress(progress);
    }

    @Test
    public void barsAndFieldsStoreTheirKeysAtOnce() {
        Settings s = openSettings();

        // The bar ids do not follow the key order: as the asserts below pair them, seekBar1 is
        // size, seekBar volume, seekBar2 speed and seekBar3 pitch.
        slide(s, R.id.seekBar1, 30);
        slide(s, R.id.seekBar, 12);
        slide(s, R.id.seekBar2, 15);
        slide(s, R.id.seekBar3, 7);
        type(s, R.id.edittext17, "500");
        type(s, R.id.edittext22, "um, uh");
        type(s, R.id.edittext, "12");

        android.content.SharedPreferences p = prefs();
        assertEquals(30, p.getInt(MainActivity.Size, 0));
        assertEquals(12, p.getInt(MainActivity.Volume, 0));
        AudioManager audio = s.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume runs on a 0 to 20 scale mapped onto the stream with integer division; for a
        // stream maximum of 15, 12 * 15 / 20 gives 9.
        assertEquals(12 * max / 20, audio.getStreamVolume(AudioManager.STREAM_MUSIC)); // 60% of the stream
        assertEquals(15, p.getInt(MainActivity.Speed, 0));
        assertEquals(7, p.getInt(MainActivity.Pitch, 0));
        assertEquals("500", p.getString(MainActivity.SetDuration, null));
        // The stored list has lost the space after the comma, so the field's text is changed
        // before it is saved.
        assertEquals("um,uh", p.getString(MainActivity.dontReadKey, null));
        assertEquals("12", p.getString(Settings.Character, null));
    }

    @Test
    public void switchesStoreTheirKeysAndThePopUpSwitchTogglesProcessText() {
        Settings s = openSettings();
        PackageManager pm = s.getPackageManager();
        ComponentName popUp = new ComponentName(s, ProcessTextActivity.class);

        // Each click flips a control once; the asserts below expect volume and auto-speak off
        // afterwards and the theme, screen and checkbox keys on.
        s.findViewById(R.id.simpleSwitchVolume).performClick();
        s.findViewById(R.id.simpleSwitchTheme).performClick();
        s.findViewById(R.id.simpleSwitchScreen).performClick();
        s.findViewById(R.id.switch_auto_start).performClick();
        s.findViewById(R.id.checkBox).performClick();
        type(s, R.id.edittextTime, "9");

        android.content.SharedPreferences p = prefs();
        assertFalse(p.getBoolean(MainActivity.VolumeEnable, true));
        assertTrue(p.getBoolean(MainActivity.darkTheme, false));
        assertTrue(p.getBoolean(MainActivity.Switchscreen, false));
        assertFalse(p.getBoolean(Settings.Switchautospeak, true));
        assertTrue(p.getBoolean(Settings.chkbox, false));
        // Ticking the checkbox enables the seconds field, and text typed there is stored under the
        // Seconds key.
        assertTrue(s.findViewById(R.id.edittextTime).isEnabled());
        assertEquals("9", p.getString(Settings.Seconds, null));

        // Without the overlay permission the switch falls back off and the user is asked.
        ShadowSettings.setCanDrawOverlays(false);
        CompoundButton popUpSwitch = s.findViewById(R.id.switch_select);
        popUpSwitch.performClick();
        assertFalse(popUpSwitch.isChecked());
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        // Compared with not-ENABLED rather than DISABLED, since a component that was never set
        // reports the default state.
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(popUp));

        ShadowSettings.setCanDrawOverlays(true);
        // With the permission granted, one click stores processText true and enables the pop-up
        // activity; the next click reverses both.
        popUpSwitch.performClick();
        assertTrue(p.getBoolean(Settings.processText, false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(popUp));
        popUpSwitch.performClick();
        assertFalse(p.getBoolean(Settings.processText, true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(popUp));
    }

    @Test
    public void testVoiceSpeaksOnceTheEngineIsReady() {
        Settings s = openSettings();
        // Taken straight after opening, this is the engine the Settings screen created; any engine
        // created later would become the last instance instead.
        TextToSpeech helperTts = ShadowTextToSpeech.getLastTextToSpeechInstance();

        // Before the engine reports ready, the button only shows a toast and speaks nothing.
        s.findViewById(R.id.button).performClick();
        assertEquals("TTS engine is still initializing", ShadowToast.getTextOfLatestToast());

        engineReady(helperTts);
        s.findViewById(R.id.button).performClick();
        assertEquals("this is a test", shadowOf(helperTts).getLastSpokenText());
    }
}
