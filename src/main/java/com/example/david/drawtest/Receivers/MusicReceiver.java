/*
 * Relays the "artist" and "track" string extras of a broadcast to TTS_Service as a "music"
 * request. getStringExtra gives null for a missing extra, and that null is passed on unchanged.
 */
package com.example.david.drawtest.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.david.drawtest.TTS_Service;

public class MusicReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String artist = intent.getStringExtra("artist");
        String track = intent.getStringExtra("track");
        Intent sintent = new Intent(context, TTS_Service.class);
        sintent.putExtra("artist",artist);
        sintent.putExtra("receiverID", "music");
        sintent.putExtra("track", track);

        context.startService(sintent);

    }
}
