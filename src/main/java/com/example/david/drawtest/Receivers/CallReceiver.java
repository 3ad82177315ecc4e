/*
 * Keeps one call-state listener registered across broadcasts through static fields. On a ringing
 * call it finds the caller's display name in the contacts and passes it to TTS_Service as a "call"
 * request.
 */
package com.example.david.drawtest.Receivers;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.example.david.drawtest.TTS_Service;

/**
 * Every broadcast replaces the PhoneStateListener with a new one. When the phone rings, it asks
 * TTS_Service to announce the caller's contact name.
 */
public class CallReceiver extends BroadcastReceiver {

    /**
     * Static, so it survives both new receiver instances and the listener being replaced. A
     * listener registered again during the same ring therefore does not announce twice.
     */
    private static boolean firstconnect = true;
    String ContactName;
    /**
     * Kept static so the next broadcast can unregister it; otherwise every broadcast would leave
     * one more listener registered.
     */
    private static PhoneStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {

        TelephonyManager telephony = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        if (listener != null) {
            // LISTEN_NONE stops callbacks to the old listener before the new one is registered.
            telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
        listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);

                ContentResolver contentResolver = context.getContentResolver();
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    System.out.println("incoming call");
                    // Only DISPLAY_NAME is requested, which makes column 0 the contact name.
                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(incomingNumber));
                    Cursor cursor = contentResolver.query(uri,  new String[] {
                                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                            }, null, null, null);
                    try {
                        cursor.moveToFirst();

                        if (cursor.moveToFirst()) {
                            ContactName = cursor.getString(0);
                        } else {
                            // This phrase is passed on in place of a name when no contact matches.
                            ContactName = "an Unknown caller";
                        }


                    } catch (Exception e) {
                        // The exception is only logged, and ContactName keeps its earlier value,
                        // or null if none was set.
                        Log.d("contact name exception", ""+e.getMessage());
                    } finally {

                        cursor.close();
                    }

                    // Announce only once per ringing phase
                    if (firstconnect) {
                        Intent sintent = new Intent(context, TTS_Service.class);
                        sintent.putExtra("username", ContactName);
                        firstconnect = false;
                        sintent.putExtra("receiverID", "call");
                        context.startService(sintent);
                }

                } else {
                    // Any state other than ringing rearms the announcement for the next call.
                    firstconnect = true;
                }
                }

        };
        telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

    }
}
