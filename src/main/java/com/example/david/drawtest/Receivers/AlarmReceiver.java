/*
 * On each alarm, asks TTS_Service to speak the current time, then schedules itself again for the
 * next slot of the interval in the "interval.m" extra. The slot is the next multiple of 15 or 30
 * minutes, the next full hour, or the same time tomorrow. That slot is then kept inside the hour
 * window stored under minTime and maxTime.
 */
package com.example.david.drawtest.Receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.example.david.drawtest.TTS_Service;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String mypreference = "mypref2";
    public static final String maxTime = "maxTime";
    public static final String minTime = "minTime";

    static final int ALARM_ID = 2345;
    SharedPreferences sharedpreferences;
    Calendar cal;
    private boolean isNextDay = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedpreferences = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        Intent sintent = new Intent(context, TTS_Service.class);
        sintent.putExtra("receiverID", "time");
        // Hour and minute are not padded, for example "9 5" at 09:05.
        sintent.putExtra("Time",hour+" "+min);
        context.startService(sintent);

        int interval = intent.getExtras().getInt("interval.m");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if(interval==15||interval==30){
            // Picks the first multiple above the current minute. Interval 15 at minute 37 gives
            // 45; at minute 50 it gives 60, which the next block turns into the next full hour.
            for (int i = 0; i < 5; i++) {
                if(min<(interval*i)){
                    min = interval*i;
                    break;
                }
            }
        }
        if ((interval == 60)||(min ==60)) {
            min = 0;
            hour++;
            if(hour>23){
                hour = 0;
                isNextDay = true;
            }
        }

        // A daily alarm comes back at the same time the next day.
        if (interval == 1440) {
            isNextDay = true;
        }

        int min_t = sharedpreferences.getInt(minTime,0);
        int max_t = sharedpreferences.getInt(maxTime,23);

        // With a window of 8 to 20, a slot of 21:00 moves to 08:00 tomorrow, and one of 06:15
        // moves to 08:00 today.
        if(hour>max_t){
            hour = min_t;
            min = 0;
            isNextDay = true;
        }
        if(hour<min_t){
            min = 0;
            hour = min_t;
        }

        if(isNextDay){
            cal.add(Calendar.DAY_OF_YEAR, 1);
            isNextDay = false;
        }

        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, 0);

        Intent intent2 = new Intent(context, AlarmReceiver.class);
        intent2.putExtra("interval.m",interval);
        // The fixed request code with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with
        // the same code and intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_ID,
                intent2, PendingIntent.FLAG_CANCEL_CURRENT);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        } else {
            // From KitKat onward set() may be delayed and batched, so setExact keeps the
            // announcement on the slot.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        }
    }
}
