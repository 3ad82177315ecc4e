/*
 * On any broadcast it receives, turns off the "switchKey" flag in the "mypref2" preferences. The
 * alarm, SMS and notification code opens that same file.
 */
package com.example.david.drawtest.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver {
    public static final String mypreference = "mypref2";
    public static final String Switchstate = "switchKey";
    SharedPreferences sharedpreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedpreferences = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        boolean tswitch;
        tswitch = sharedpreferences.getBoolean(Switchstate, false);
        // Writes only when the flag is on; apply saves in the background without blocking the
        // receiver.
        if(tswitch) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean(Switchstate, false);
            editor.apply();
        }
    }
}
