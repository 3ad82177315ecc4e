/*
 * Relays each broadcast it receives as a new broadcast with action "TTS", carrying the original
 * action string under "actionname".
 */
package com.example.david.drawtest.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.david.drawtest.textToSpeechHelper;

public class TextToSpeechNotificationReceiver extends BroadcastReceiver {

    textToSpeechHelper ttsHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Log the received broadcast intent.
        Log.d("Reciver_tts", "Broadcast received: " + intent.getAction());

        // The relayed intent names no component, so delivery depends on which receivers are
        // registered for the "TTS" action.
        context.sendBroadcast(new Intent("TTS").putExtra("actionname", intent.getAction()));

    }
}
