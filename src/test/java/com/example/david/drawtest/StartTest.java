/*
 * Launches MainActivity from its launcher intent and checks what the user first sees. As a
 * returning user, the clipboard text appears in the saved size, with the saved theme colour and
 * stream volume, and the language title appears once the engine is ready. On a first launch the
 * tutorial shows instead of the clipboard and can be dismissed, and the About screen is reached
 * from the drawer.
 */
package com.example.david.drawtest;

import static com.example.david.drawtest.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;


import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 1: opening the app; and About from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launchShowsClipboardWithSavedThemeSizeAndVolume() {
        // Committed before start, since the asserts right after launch expect these values already
        // applied.
        returningUser().putString(MainActivity.TColor, "red").putInt(MainActivity.Volume, 7)
                .putInt(MainActivity.Size, 30).commit();
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("t", "Copied words."));

        MainActivity activity = start(launcherIntent()).get();

        assertEquals("Copied words.", activity.clipb.getText().toString());
        // Size is stored in sp: 30 times scaledDensity gives the expected pixel size, with half a
        // pixel of slack for float rounding.
        assertEquals(30f * activity.getResources().getDisplayMetrics().scaledDensity,
                activity.clipb.getTextSize(), 0.5f);
        TypedValue primary = new TypedValue();
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        // The colour is checked through colorPrimary resolved from the activity's theme, so the
        // saved choice must change the theme itself, not just one view.
        assertEquals(context.getColor(R.color.Red), primary.data);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // For a stream maximum of 15, 7 * 15 / 20 gives 5 with integer division.
        assertEquals(7 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 20, // 35% of the stream
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        engineReady(activity);
        assertEquals("English", activity.title.getText().toString());
    }

    @Test
    public void firstLaunchRunsTheTutorial() {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("t", "Copied words."));

        MainActivity activity = start(launcherIntent()).get();

        // With no returning-user preferences the clipboard stays unshown, the tutorial view
        // exists, and FirstTime is already stored false during launch.
        assertEquals("", activity.clipb.getText().toString());
        assertNotNull(activity.showcaseView);
        assertFalse(prefs().getBoolean(MainActivity.FirstTime, true));

        // a touch outside hides the tutorial; back then closes the app
        activity.showcaseView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs the main looper a second ahead so any timed hiding of the tutorial completes before
        // back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutOpensFromTheDrawer() {
        returningUser().commit();
        MainActivity activity = start(launcherIntent()).get();
        NavigationView nav = activity.findViewById(R.id.nav_view);

        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.about));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(About.class.getName(), next.getComponent().getClassName());
        // The About text must begin with the app name string.
        About about = Robolectric.buildActivity(About.class, next).setup().get();
        assertTrue(((android.widget.TextView) about.findViewById(R.id.textView1)).getText().toString()
                .startsWith(about.getString(R.string.app_name)));
    }
}
