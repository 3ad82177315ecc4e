/*
 * Checks the spoken announcements end to end: receivers and the notification listener are handed a
 * broadcast or notification directly, and spoken() then runs the TTS_Service start they requested,
 * makes its engine ready and returns the last utterance. A fake contacts provider answers number
 * lookups, installed test packages supply app labels, and boolean preferences decide whether
 * details such as the SMS text, notification text or artist are added. Other tests check where the
 * time alarm schedules its next slot, that switches on both reading-settings screens enable
 * receiver components, the notification and alarm left when those screens close, and the app
 * chooser saving ticked packages. The started-service queue is shared within a test, so each
 * spoken() call must consume exactly the start it expects.
 */
package com.example.david.drawtest;

import static com.example.david.drawtest.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appyvet.rangebar.RangeBar;
import com.example.david.drawtest.Receivers.AlarmReceiver;
import com.example.david.drawtest.Receivers.BatteryLevelReceiver;
import com.example.david.drawtest.Receivers.BatteryReceiver;
import com.example.david.drawtest.Receivers.CallReceiver;
import com.example.david.drawtest.Receivers.IncomingSms;
import com.example.david.drawtest.Receivers.MusicReceiver;
import com.example.david.drawtest.Receivers.NotificationService;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
// instrumented, so that AlarmReceiver reads the test's clock
@Config(instrumentedPackages = "com.example.david.drawtest.Receivers")
public class VoiceAnnouncementsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The contacts app: one stored contact, Dana at 5551234. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so the test can reset and read it across the provider instance Robolectric
         * creates; nothing resets it between tests.
         */
        static int lookups;
        @Override public boolean onCreate() { return true; }
        /**
         * Matches only on the URI's last path segment, the looked-up number; any other number
         * gives an empty cursor. addRow needs one value per column, so a lookup must ask for a
         * single column.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] args, String order) {
            lookups++;
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("5551234".equals(uri.getLastPathSegment())) cursor.addRow(new Object[] {"Dana"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] args) { return 0; }
    }

    /** Runs TTS_Service as Android does with the intent a receiver started, plays the engine, returns what it said. */
    private String spoken() {
        // Pops the next started-service intent, so a later call sees the following start, or null
        // when none is left.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TTS_Service.class.getName(), started.getComponent().getClassName());
        // The service is built from that exact intent so its extras, such as which receiver sent
        // it, reach onStartCommand.
        Robolectric.buildService(TTS_Service.class, started).create().startCommand(0, 1);
        // The service's engine is the newest TextToSpeech instance, so nothing else may create one
        // between the start and this line.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        AppTestSupport.engineReady(tts);
        // Drains the main looper so work posted once the engine is ready has run before the
        // utterance is read.
        idle();
        return shadowOf(tts).getLastSpokenText();
    }

    private void prefs(String key, boolean on) {
        // commit is synchronous, so the next receiver call already sees the switch.
        AppTestSupport.prefs().edit().putBoolean(key, on).commit();
    }

    @Test
    public void ringingCallNamesTheContactOrAnUnknownCaller() {
        // Registering under the contacts authority routes the app's contact lookups to the fake
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);

        // The broadcast must come before the call state is set: the announcement follows the
        // call-state change that carries the number, not the broadcast itself.
        new CallReceiver().onReceive(app, ringing);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        assertEquals("Incoming call from Dana", spoken());

        // Going idle and then sending a fresh broadcast makes the next ring a new call; the
        // counter is reset only after that, so it counts lookups for this ring alone.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        new CallReceiver().onReceive(app, ringing);
        Contacts.lookups = 0;
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5559876");
        assertEquals("Incoming call from an Unknown caller", spoken());
        assertEquals(1, Contacts.lookups); // the listener of the earlier broadcast is gone
        // Only one service start per ring: spoken() consumed it and nothing else is queued.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** An SMS-DELIVER PDU from 5551234 with a GSM 7-bit text (letters and spaces). */
    private static byte[] pdu(String text) {
        // Fixed header; its last byte is the character count of the text.
        byte[] head = {0x00, 0x04, 0x07, (byte) 0x81, 0x55, 0x15, 0x32, (byte) 0xF4, 0x00, 0x00,
                0x42, 0x10, 0x10, 0x21, 0x43, 0x00, 0x00, (byte) text.length()};
        // Seven bits per character, rounded up to whole bytes: 15 characters make 105 bits, and
        // (105 + 7) / 8 gives 14 bytes.
        byte[] pdu = new byte[head.length + (text.length() * 7 + 7) / 8];
        System.arraycopy(head, 0, pdu, 0, head.length);
        for (int i = 0; i < text.length(); i++) {
            // Character i starts at bit i * 7 of the packed data; its low bits are shifted by that
            // offset into byte at, e.g. i = 2 starts at bit 14, the second data byte, offset 6.
            int bit = i * 7, at = head.length + bit / 8, c = text.charAt(i);
            pdu[at] |= (byte) (c << (bit % 8));
            // Offsets 0 and 1 keep all seven bits in one byte; from offset 2 the top bits spill
            // into the next byte, at offset 6 the upper five.
            if (bit % 8 > 1) pdu[at + 1] |= (byte) (c >> (8 - bit % 8));
        }
        return pdu;
    }

    @Test
    public void smsNamesTheSenderAndReadsTheMessageOnlyWhenChosen() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The pdus array plus a 3gpp format extra is the shape of the platform's SMS_RECEIVED
        // broadcast.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu("See you at noon")}).putExtra("format", "3gpp");

        // By default only the sender is named; the body is added once Switchstatesms2 is on.
        new IncomingSms().onReceive(app, sms);
        assertEquals("New message from Dana", spoken());

        prefs(TTS_Service.Switchstatesms2, true);
        new IncomingSms().onReceive(app, sms);
        assertEquals("New message from Dana. It says See you at noon", spoken());
        // Neither the message text nor the sender's number may appear in any log line.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("See you") || item.msg.contains("5551234"));
        }
    }

    private static StatusBarNotification posted(String pack) {
        // Title and text go under the platform's android.title and android.text extra keys; the
        // package serves as both package and op package, with id 1 and the running process's user.
        Notification n = new Notification();
        n.extras.putString("android.title", "Dana");
        n.extras.putCharSequence("android.text", "Lunch at noon");
        return new StatusBarNotification(pack, pack, 1, null, 0, 0, n, Process.myUserHandle(), null, 0);
    }

    /**
     * The spoken app name comes from this label, since nonLocalizedLabel is returned as the
     * package's label.
     */
    private void install(String pack, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pack;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void notificationOfAChosenAppIsReadOthersAreNot() {
        install("com.chat", "Chat");
        // Only packages in the CheckedItems set are announced.
        AppTestSupport.prefs().edit().putStringSet("CheckedItems", Collections.singleton("com.chat")).commit();
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();

        // A package outside the set starts no service at all.
        listener.onNotificationPosted(posted("com.mail"));
        assertNull(shadowOf(app).getNextStartedService());

        listener.onNotificationPosted(posted("com.chat"));
        assertEquals("Notification from Chat, Dana", spoken());
        prefs(TTS_Service.Switchstatenot2, true);
        listener.onNotificationPosted(posted("com.chat"));
        assertEquals("Notification from Chat, Dana. Lunch at noon", spoken());
    }

    @Test
    public void musicTrackWithTheArtistOnlyWhenChosen() {
        Intent track = new Intent("com.android.music.metachanged")
                .putExtra("artist", "The Band").putExtra("track", "Blue Song");
        // By default only the track is named; the artist is added once Switchstatemusic2 is on.
        new MusicReceiver().onReceive(app, track);
        assertEquals("Now playing Blue Song", spoken());

        prefs(TTS_Service.Switchstatemusic2, true);
        new MusicReceiver().onReceive(app, track);
        assertEquals("Now playing Blue Song by The Band", spoken());
    }

    @Test
    public void batteryLowAndChargerInAndOutButNothingWithoutAReceiver() {
        // HudService starts and stops the service with no receiverID
        Robolectric.buildService(TTS_Service.class, new Intent(app, TTS_Service.class)).create().startCommand(0, 1).destroy();
        // That intent carries no receiver id, so the service creates no engine.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        new BatteryLevelReceiver().onReceive(app, new Intent(Intent.ACTION_BATTERY_LOW));
        assertEquals("Battery is low", spoken());
        new BatteryReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals("Charger connected", spoken());
        new BatteryReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals("Charger disconnected", spoken());
    }

    private static Calendar at(int day, int hour, int min) {
        Calendar c = Calendar.getInstance();
        // Clearing zeroes seconds and milliseconds, so built times compare exactly with scheduled
        // triggers; fields are read in the default zone.
        c.clear();
        c.set(2031, Calendar.MAY, day, hour, min, 0);
        return c;
    }

    /** The alarm fires at the given time; returns the next one it schedules. */
    private long alarmAt(Calendar now, int interval) {
        // Set before the receiver runs, since it reads the current time both for the spoken time
        // and for the next slot.
        SystemClock.setCurrentTimeMillis(now.getTimeInMillis());
        // interval.m is the spacing in minutes: 15, 60 or 1440 below.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("interval.m", interval));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        return alarms.getNextScheduledAlarm().triggerAtTime;
    }

    @Test
    public void timeAlarmSpeaksTheTimeAndSchedulesTheNextSlotInsideTheHourRange() {
        AppTestSupport.prefs().edit().putInt("minTime", 8).putInt("maxTime", 21).commit();
        // 10:20 with a 15-minute interval goes to 10:30, not 10:35, so slots are aligned to
        // multiples of the interval.
        assertEquals(at(6, 10, 30).getTimeInMillis(), alarmAt(at(6, 10, 20), 15));
        assertEquals("The time is 10:20", spoken());
        // 11:05 with 60 minutes goes to the top of the next hour, 12:00.
        assertEquals(at(6, 12, 0).getTimeInMillis(), alarmAt(at(6, 11, 5), 60));
        assertEquals("The time is 11:05", spoken());
        // past the last hour: the first hour of the next day; a daily alarm: the same time tomorrow
        assertEquals(at(7, 8, 0).getTimeInMillis(), alarmAt(at(6, 21, 50), 15));
        assertEquals(at(8, 9, 40).getTimeInMillis(), alarmAt(at(7, 9, 40), 1440));
    }

    /** The switch turns its receiver on and off; leaving posts the ongoing notification and sets the alarm. */
    private void switchesAndLeaving(AppCompatActivity screen) {
        PackageManager pm = app.getPackageManager();
        ComponentName battery = new ComponentName(app, BatteryLevelReceiver.class);
        View batterySwitch = screen.findViewById(R.id.simpleSwitchbat);
        batterySwitch.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(battery));
        batterySwitch.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(battery));
        // without notification access: the switch goes back off, the listener stays enabled for the access screen
        CompoundButton notifications = screen.findViewById(R.id.simpleSwitchnot1);
        notifications.performClick();
        assertFalse(notifications.isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, NotificationService.class)));

        screen.findViewById(R.id.simpleSwitchtime).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, AlarmReceiver.class)));
        // the range moved on the screen, and it is 17:31 here: the first time is spoken at 19:00 today
        ((RangeBar) screen.findViewById(R.id.rangebar)).setRangePinsByValue(19, 23);
        TimeZone zone = TimeZone.getDefault();
        // Minute of the UTC day; the offset below makes local time read 17:31, e.g. at 600 (10:00
        // UTC) (1051 - 600 + 1440) % 1440 = 451 minutes, an offset of 7 h 31 min. Adding 1440
        // keeps the value non-negative once UTC is past 17:31.
        long utcMinute = System.currentTimeMillis() / 60000 % 1440;
        TimeZone.setDefault(new SimpleTimeZone((int) ((17 * 60 + 31 - utcMinute + 1440) % 1440 * 60000), "17:31"));
        // Leaving the screen is what posts the notification and schedules the alarm.
        screen.onBackPressed();
        idle();

        // 709 is the id the ongoing notification is expected under.
        Notification ongoing = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(709);
        assertNotNull(ongoing);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The trigger calendar is built while the fake zone is still the default, and the zone is
        // restored before any assertion can fail and leak it into other tests.
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.triggerAtTime);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        TimeZone.setDefault(zone);
        assertEquals(0, trigger.get(Calendar.MINUTE)); // the stored interval: every hour
        assertEquals(19, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(today, trigger.get(Calendar.DAY_OF_YEAR));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingsFromTheDrawerAndItsSecondVersionTurnReceiversOnAndLeaveTheNotification() {
        AppTestSupport.returningUser().commit();
        MainActivity main = AppTestSupport.start(AppTestSupport.launcherIntent()).get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The reading-settings item opens Settings_notification.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_reading_settings));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings_notification.class.getName(), opened.getComponent().getClassName());
        Settings_notification screen = Robolectric.buildActivity(Settings_notification.class, opened).setup().get();
        idle();
        assertEquals(app.getString(R.string.reading_settings), screen.getSupportActionBar().getTitle());
        switchesAndLeaving(screen);

        // Clearing resets the switch keys the first screen left on, so clicks in the shared helper
        // start from the same states.
        AppTestSupport.prefs().edit().clear().putInt("spinerState", 1).commit(); // "Hour" in this version
        Settings_notification_p second = Robolectric.buildActivity(Settings_notification_p.class).setup().get();
        idle();
        switchesAndLeaving(second);
    }

    private CheckBox row(ListView list, String pack) {
        // getChildCount counts only rows attached by layout, so the list must have been laid out,
        // hence idle() before this is used.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (pack.equals(((TextView) row.findViewById(R.id.app_paackage)).getText().toString())) {
                return row.findViewById(R.id.checkBox5);
            }
        }
        throw new AssertionError(pack + " not listed");
    }

    @Test
    public void appChooserStoresExactlyTheTickedPackages() {
        install("com.chat", "Chat");
        install("com.mail", "Mail");
        AppTestSupport.prefs().edit().putBoolean("switchKeyNOT1", true)
                .putStringSet("CheckedItems", Collections.singleton("com.mail")).commit();
        Settings_notification settings = Robolectric.buildActivity(Settings_notification.class).setup().get();
        // button2 starts the chooser, which is built from that started intent.
        settings.findViewById(R.id.button2).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        ActivityController<ApplicationsActivity> chooser =
                Robolectric.buildActivity(ApplicationsActivity.class, opened).setup();
        idle();
        ListView list = chooser.get().findViewById(R.id.apps_list);
        // The initial ticks mirror the stored set.
        assertTrue(row(list, "com.mail").isChecked());
        assertFalse(row(list, "com.chat").isChecked());

        // Ticking chat and unticking mail swaps the selection.
        row(list, "com.chat").performClick();
        row(list, "com.mail").performClick();
        // Pausing the chooser stores the set, and the result must hold exactly the ticked package,
        // not the old one added to it.
        chooser.pause();
        assertEquals(new HashSet<>(Collections.singleton("com.chat")),
                AppTestSupport.prefs().getStringSet("CheckedItems", null));
    }
}
