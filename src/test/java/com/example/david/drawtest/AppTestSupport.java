package com.example.david.drawtest;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Starts the app as Android does and plays the hosts (the TTS engine) for the tests. */
final class AppTestSupport {
    private AppTestSupport() {}

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity.mypreference, Context.MODE_PRIVATE);
    }

    /** Preferences of a user who has seen the tutorial and already met the rate prompt. */
    static SharedPreferences.Editor returningUser() {
        return prefs().edit().putBoolean(MainActivity.FirstTime, false).putInt(MainActivity.rateCount, 8);
    }

    /** The launcher intent, as the home screen sends it. */
    static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        return intent;
    }

    static ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The engine reports that it is ready; waits until the activity has applied it. */
    static void engineReady(TextToSpeech tts) {
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    static void engineReady(MainActivity activity) {
        engineReady(activity.tts);
        waitFor(() -> activity.title.getText().length() > 0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work may come from background threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
