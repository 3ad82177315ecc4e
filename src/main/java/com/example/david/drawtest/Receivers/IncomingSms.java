/*
 * For every SMS broadcast, decodes each PDU in the "pdus" extra and looks up the sender in the
 * contacts. It then starts TTS_Service with the name, number and body as an "sms" request. One
 * start is made per PDU, so a message that arrives as several PDUs is passed on in several parts.
 * An exception inside the loop is logged and skips the remaining PDUs.
 */
package com.example.david.drawtest.Receivers;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.example.david.drawtest.TTS_Service;

public class IncomingSms extends BroadcastReceiver {

    public static final String mypreference = "mypref2";
    public static final String Switchstatesms2 = "switchKeySMS2";
    boolean tSwitchSMS2;

    final SmsManager sms = SmsManager.getDefault();
    String phoneNumber;
    String message;
    String ContactName;
    SharedPreferences sharedpreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedpreferences = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        tSwitchSMS2 = sharedpreferences.getBoolean(Switchstatesms2,false);

        // Retrieves a map of extended data from the intent.
        final Bundle bundle = intent.getExtras();

        try {

            if (bundle != null) {

                // Each element is the raw byte[] of one SMS PDU.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");

                for (int i = 0; i < pdusObj.length; i++) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);

                    // The display variants return the originating address and body as shown to the
                    // user, including for messages sent through an email gateway.
                    phoneNumber = currentMessage.getDisplayOriginatingAddress();
                    message = currentMessage.getDisplayMessageBody();

                    ContentResolver contentResolver = context.getContentResolver();

                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(phoneNumber));
                    Cursor cursor = contentResolver.query(uri,  new String[] {
                                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                            }, null, null, null);
                    // Lookup failures are swallowed by the empty catch; ContactName then keeps the
                    // previous value, or null if none was set.
                    try {
                        cursor.moveToFirst();

                        if (cursor.moveToFirst()) {
                            ContactName = cursor.getString(0);
                        } else {
                            // This phrase replaces the name when no contact matches the number.
                            ContactName = "an Unknown sender";
                        }
                    } catch (Exception e) {
                    } finally {
                        cursor.close();
                    }

                    Log.i("SmsReceiver", "message received");

                        // "receiverID" tags the request as an SMS; the other extras carry the
                        // name, number and body of this PDU.
                        Intent sintent = new Intent(context, TTS_Service.class);
                        sintent.putExtra("username", ContactName);
                        sintent.putExtra("number",phoneNumber);
                        sintent.putExtra("text",message);
                        sintent.putExtra("receiverID", "sms");

                        context.startService(sintent);


                }
            }
        } catch (Exception e) {
            // This also catches a missing "pdus" extra, which leaves pdusObj null.
            Log.e("SmsReceiver", "Exception smsReceiver" +e);

        }
    }
}
