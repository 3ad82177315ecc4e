/*
 * Turns one started intent into at most one spoken sentence. getSentence picks a fixed phrase or
 * builds one from the intent's extras according to receiverID. Three switches in the "mypref2"
 * preferences decide whether the message text, the notification text and the artist are added.
 * Each sentence gets its own textToSpeechHelper, kept in a list so onDestroy can shut every engine
 * down. START_NOT_STICKY means the system does not restart the service with a null intent after
 * killing it.
 */
package com.example.david.drawtest;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Speaks the event a receiver hands over ("receiverID" and its extras) through textToSpeechHelper.
 * Started without a receiverID, as HudService does, it speaks nothing.
 */
public class TTS_Service extends Service {
    public static final String mypreference = "mypref2";
    public static final String Switchstatesms2 = "switchKeySMS2";
    public static final String Switchstatenot2 = "switchKeyNOT2";
    public static final String Switchstatemusic2 = "switchKeyMusic2";

    SharedPreferences sharedpreferences;
    // One helper per announcement: each speaks its sentence once its own engine is ready.
    List<textToSpeechHelper> ttsHelpers = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-read on every start. getSentence reads the switches from it, so it has to be set
        // before that call.
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        String sentence = getSentence(intent);
        if (sentence != null) {
            textToSpeechHelper ttsHelper = new textToSpeechHelper();
            ttsHelper.start(this, true, sentence);
            ttsHelpers.add(ttsHelper);
        }
        return START_NOT_STICKY;
    }

    String getSentence(Intent intent) {
        String receiverID = intent.getStringExtra("receiverID");
        if (receiverID == null) {
            return null;
        }
        String user = intent.getStringExtra("username");
        switch (receiverID) {
            case "time":
                // "Time" is "hour minute".
                String[] time = intent.getStringExtra("Time").split(" ");
                // %02d pads the minute, so "9 5" is spoken as "The time is 9:05", while the hour
                // passes through as given. Locale.US keeps the digits ASCII whatever the device
                // language.
                return String.format(Locale.US, "The time is %s:%02d", time[0], Integer.parseInt(time[1]));
            case "batLevel":
                return "Battery is low";
            case "batPowerC":
                return "Charger connected";
            case "batPowerD":
                return "Charger disconnected";
            case "call":
                return "Incoming call from " + user;
            case "sms":
                // The switch defaults to false, so the body is read only after the user turns it
                // on.
                if (sharedpreferences.getBoolean(Switchstatesms2, false)) {
                    return "New message from " + user + ". It says " + intent.getStringExtra("text");
                }
                return "New message from " + user;
            case "notification":
                String pack = intent.getStringExtra("package");
                String app = pack;
                try {
                    // When the package is installed, its visible label replaces the package name.
                    app = getPackageManager().getApplicationInfo(pack, 0).loadLabel(getPackageManager()).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    // the package name is spoken instead
                }
                // For example, package com.example.mail labelled Mail, username Ann and the switch
                // on give "Notification from Mail, Ann. " followed by the text.
                String sentence = "Notification from " + app;
                if (user != null) {
                    sentence += ", " + user;
                }
                if (sharedpreferences.getBoolean(Switchstatenot2, false)) {
                    sentence += ". " + intent.getStringExtra("text");
                }
                return sentence;
            case "music":
                String artist = intent.getStringExtra("artist");
                // The artist is added only when the switch is on and the extra is present, so a
                // missing artist is never read as "by null".
                if (sharedpreferences.getBoolean(Switchstatemusic2, false) && artist != null) {
                    return "Now playing " + intent.getStringExtra("track") + " by " + artist;
                }
                return "Now playing " + intent.getStringExtra("track");
        }
        // An unknown receiverID also yields null, and nothing is spoken.
        return null;
    }

    @Override
    public void onDestroy() {
        // Shuts down every helper created by this service instance, including those that have
        // finished speaking.
        for (textToSpeechHelper ttsHelper : ttsHelpers) {
            ttsHelper.ttsShutDown();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
