/*
 * Listens to posted notifications. When the posting package is in the "CheckedItems" string set
 * stored in "mypref2", it starts TTS_Service with the notification's title and text as a
 * "notification" request. Removals are only logged.
 */
package com.example.david.drawtest.Receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.example.david.drawtest.TTS_Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NotificationService extends NotificationListenerService {

    public static final String mypreference = "mypref2";
    public static final String check = "CheckedItems";

    SharedPreferences sharedpreferences;
/**
 * Static copy rebuilt from the stored set on each posted notification that has extras, and
 * readable from other classes.
 */
public static  List<String> Saved;

    Context context;
    String text;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The preferences are opened once here because onNotificationPosted reads them on every
        // call.
        sharedpreferences = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);




    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pack = sbn.getPackageName();

        String ticker = "";
            if(sbn.getNotification().tickerText != null) {
            ticker = sbn.getNotification().tickerText.toString();
        }
        Bundle extras = sbn.getNotification().extras;

        if(extras != null){
            String title = extras.getString("android.title");
            // "android.title" and "android.text" are the framework keys for a notification's title
            // and main text; missing text becomes an empty string.
            if(extras.getCharSequence("android.text")!=null) {
                text = extras.getCharSequence("android.text").toString();
            }else {
                text="";
            }



           // The set is read again for each notification, so changes saved after onCreate take
           // effect. With no set stored, nothing is announced.
           Set<String> set = sharedpreferences.getStringSet(check, null);

            if ((set != null)) {
                Saved = new ArrayList<>(set);
                if (Saved.contains(pack)) {
                    Intent inte = new Intent(context, TTS_Service.class);
                    inte.putExtra("username", title);

                    inte.putExtra("receiverID", "notification");
                    inte.putExtra("package", pack);
                    inte.putExtra("text", text);

                    context.startService(inte);
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.i("Msg","Notification Removed");
    }

}
