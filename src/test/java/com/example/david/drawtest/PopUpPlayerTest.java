/*
 * Robolectric tests of HudService, the pop-up player, and of the ways it gets started: text
 * selection through ProcessTextActivity once enabled in Settings, the clipboard watcher
 * Clipboard_Service, the quick-settings tile, and the boot receiver. startHud checks that the
 * intent targets HudService, runs create and one onStartCommand, then drains the looper. press
 * fires the pending intent behind one action of the service's last foreground notification. Speech
 * is checked on the last TextToSpeech instance after engineReady marks it ready. The auto-close
 * test moves the main looper clock forward to find when the service stops itself.
 */
package com.example.david.drawtest;

import static com.example.david.drawtest.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.speech.tts.TextToSpeech;

import androidx.appcompat.widget.SwitchCompat;

import com.example.david.drawtest.Receivers.BootReceiver;
import com.example.david.drawtest.Services.Clipboard_Service;
import com.example.david.drawtest.Services.HudService;
import com.example.david.drawtest.Services.MyAppTileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Jobs 25 to 28: text-selection pop-up player, clipboard watcher, quick settings tile, boot. */
@RunWith(RobolectricTestRunner.class)
public class PopUpPlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private HudService startHud(Intent intent) {
        assertEquals(HudService.class.getName(), intent.getComponent().getClassName());
        // create followed by startCommand(0, 1) is one ordinary start with start id 1.
        HudService hud = Robolectric.buildService(HudService.class, intent).create().startCommand(0, 1).get();
        idle();
        return hud;
    }

    private static void press(HudService hud, int action) throws Exception {
        // Index 0 is the Play action and index 1 is Close, as the first test's title checks show.
        shadowOf(hud).getLastForegroundNotification().actions[action].actionIntent.send();
        idle();
    }

    @Test
    public void selectedTextPlaysFromTheNotificationAndCloseEndsIt() throws Exception {
        // With auto-speak off, nothing is spoken until Play is pressed, which the null check after
        // engineReady confirms.
        prefs().edit().putBoolean(HudService.Switchautospeak, false).commit();
        Intent select = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "Selected words.");
        // No activity answers PROCESS_TEXT until switch_select is clicked in Settings. Overlay
        // permission is granted first, and after the click the query finds exactly one activity.
        assertTrue(app.getPackageManager().queryIntentActivities(select, 0).isEmpty());
        ShadowSettings.setCanDrawOverlays(true);
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.switch_select)).performClick();

        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(select, 0);
        assertEquals(1, found.size());
        select.setClassName(app, found.get(0).activityInfo.name);
        // ProcessTextActivity hands the text on by starting HudService and finishes at once.
        assertTrue(Robolectric.buildActivity(ProcessTextActivity.class, select).setup().get().isFinishing());
        HudService hud = startHud(shadowOf(app).getNextStartedService());

        Notification shown = shadowOf(hud).getLastForegroundNotification();
        assertEquals("Play", shown.actions[0].title.toString());
        assertEquals("Close", shown.actions[1].title.toString());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        engineReady(tts);
        assertNull(shadowOf(tts).getLastSpokenText());

        // Play toggles: the first press speaks the selection, the second stops the engine but
        // leaves the service running. Close stops the service itself.
        press(hud, 0);
        assertEquals("Selected words.", shadowOf(tts).getLastSpokenText());
        assertFalse(shadowOf(tts).isStopped());
        press(hud, 0);
        assertTrue(shadowOf(tts).isStopped());
        assertFalse(shadowOf(hud).isStoppedBySelf());
        press(hud, 1);
        assertTrue(shadowOf(hud).isStoppedBySelf());
    }

    @Test
    public void autoCloseStopsAfterTheSetSeconds() {
        // chkBOX turns auto-close on with "3" seconds: the service is still running at 2900 ms and
        // has stopped itself by 3100 ms.
        prefs().edit().putBoolean("chkBOX", true).putString("numSeconds", "3").commit();
        HudService hud = startHud(new Intent(app, HudService.class).putExtra("text", "Words."));
        // Starting the player also starts TTS_Service, and auto-close stops that service too.
        assertEquals(TTS_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(shadowOf(hud).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shadowOf(hud).isStoppedBySelf());
        assertEquals(TTS_Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // An empty number of seconds means five.
        prefs().edit().putString("numSeconds", "").commit();
        hud = startHud(new Intent(app, HudService.class).putExtra("text", "Words."));
        // With the five-second default, the service is still running at 4900 ms and has stopped by
        // 5100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(shadowOf(hud).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shadowOf(hud).isStoppedBySelf());
    }

    @Test
    public void copiedTextLongerThanTheMinimumStartsThePlayer() {
        // The minimum is 10, so a ten-character clip starts nothing and an eleven-character clip
        // starts the player; the length must exceed the minimum.
        prefs().edit().putString("minCharacter", "10").commit();
        Robolectric.buildService(Clipboard_Service.class).create().startCommand(0, 1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        clipboard.setPrimaryClip(ClipData.newPlainText("t", "0123456789"));
        idle();
        assertNull(shadowOf(app).getNextStartedService());

        clipboard.setPrimaryClip(ClipData.newPlainText("t", "0123456789a"));
        idle();
        startHud(shadowOf(app).getNextStartedService());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        engineReady(tts);
        assertEquals("0123456789a", shadowOf(tts).getLastSpokenText()); // the player has the copied text
    }

    @Test
    public void tileTogglesBetweenActiveAndInactive() {
        // onTileAdded sets the tile inactive. Each click then flips the state and toasts the new
        // one.
        MyAppTileService tile = Robolectric.buildService(MyAppTileService.class).create().get();
        tile.onTileAdded();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());

        tile.onClick();
        idle();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        assertEquals("Active", ShadowToast.getTextOfLatestToast());
        tile.onClick();
        idle();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertEquals("Inactive", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootTurnsThePopUpSwitchOff() {
        // The receiver is enabled explicitly so the boot broadcast reaches it, and it must turn
        // switchKey from true to false.
        prefs().edit().putBoolean("switchKey", true).commit();
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, BootReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        assertFalse(prefs().getBoolean("switchKey", true));
    }
}
