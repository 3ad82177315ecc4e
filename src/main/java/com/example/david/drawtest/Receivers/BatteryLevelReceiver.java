/*
 * Forwards every broadcast it gets to TTS_Service as a "batLevel" request, passing none of the
 * broadcast's own data.
 */
package com.example.david.drawtest.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.david.drawtest.TTS_Service;

public class BatteryLevelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent sintent = new Intent(context, TTS_Service.class);
        sintent.putExtra("receiverID", "batLevel");
        context.startService(sintent);
    }
}
