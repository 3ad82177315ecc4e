/*
 * Turns power-connected and power-disconnected broadcasts into TTS_Service requests tagged
 * "batPowerC" and "batPowerD". Any other action is ignored and starts nothing.
 */
package com.example.david.drawtest.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.david.drawtest.TTS_Service;

public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equalsIgnoreCase(Intent.ACTION_POWER_CONNECTED)){
            Intent sintent = new Intent(context, TTS_Service.class);
            sintent.putExtra("receiverID", "batPowerC");
            context.startService(sintent);


        }else

        if(action.equalsIgnoreCase(Intent.ACTION_POWER_DISCONNECTED)){
            Intent sintent = new Intent(context, TTS_Service.class);
            sintent.putExtra("receiverID", "batPowerD");
            context.startService(sintent);

        }
    }
}
