/*
 * Lets the user turn each reading feature of the app on or off, choose the interval for timed
 * announcements and set the hours they may run, all saved in the "mypref2" preferences file. Each
 * switch listener writes its flag right away and, for most features, enables or disables the
 * matching receiver or service component, so the system only delivers events while the feature is
 * on. The caller-ID and app-notification switches first check permissions and flip back off when
 * access is missing. Only on leaving, through the back key or the toolbar home button, are the
 * flags read back to show or cancel the ongoing notification, schedule the next alarm and return
 * to MainActivity.
 */
package com.example.david.drawtest;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.appyvet.rangebar.RangeBar;
import com.example.david.drawtest.Receivers.AlarmReceiver;
import com.example.david.drawtest.Receivers.BatteryLevelReceiver;
import com.example.david.drawtest.Receivers.BatteryReceiver;
import com.example.david.drawtest.Receivers.CallReceiver;
import com.example.david.drawtest.Receivers.MusicReceiver;
import com.example.david.drawtest.Receivers.NotificationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Settings screen; fields are loaded in onCreate, while listeners write straight to preferences,
 * so getSharedPref must be called again before the fields are trusted on exit.
 */
public class Settings_notification_p extends AppCompatActivity {
    /**
     * One id is used for both notify and cancel, so showing the notification again replaces it
     * instead of stacking a second one.
     */
    static final int NOTIFICATION_ID = 709;
    /**
     * Request code shared by setAlarm and the time switch's cancel path; AlarmManager matches a
     * PendingIntent only when request code and target agree, so both places must use this value.
     */
    static final int ALARM_ID = 2345;
    /**
     * Set when the computed slot rolls past midnight or past the allowed range, and cleared after
     * setAlarm adds the day, so it does not carry into the next call.
     */
    private boolean isNextDay=false;
    /**
     * Cached copies of the stored switch flags, filled only by getSharedPref; the SMS and speech
     * flags have no switch on this screen but still count when deciding whether to show the
     * notification.
     */
    boolean tSwitchCall, tSwitchSMS1, tSwitchSMS2, tSwitchSMS3, tSwitchBat1, tSwitchBat2, tSwitchNot1, tSwitchNot2, tSwitchTime, tSwitchMusic1, tSwitchMusic2;
    /**
     * Holds the activity itself, for calls that take a Context.
     */
    Context context = this;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Preference file name; every key below is read and written in this one file.
     */
    public static final String mypreference = "mypref2";
    public static final String Switchstatecall = "switchKeyCall";
    public static final String Switchstatesms1 = "switchKeySMS1";
    public static final String Switchstatesms2 = "switchKeySMS2";
    public static final String SwitchstateSpeech = "switchKeySpeech";
    public static final String Switchstatebat1 = "switchKeyBAT1";
    public static final String Switchstatebat2 = "switchKeyBAT2";
    public static final String Switchstatenot1 = "switchKeyNOT1";
    public static final String Switchstatenot2 = "switchKeyNOT2";
    public static final String Switchstatemusic1 = "switchKeyMusic1";
    public static final String Switchstatemusic2 = "switchKeyMusic2";
    public static final String Switchstatetime = "switchKeyTime";
    /**
     * Key for the spinner's position (0 Day, 1 Hour, 2 thirty minutes, 3 fifteen minutes), not the
     * interval length.
     */
    public static final String SpinnerState = "spinerState";
    /**
     * Keys for the first and last allowed hour; defaults 0 and 23 allow the whole day.
     */
    public static final String minTime = "minTime";
    public static final String maxTime = "maxTime";
    String themecolor;

    public static final String Volume = "volumeKey";
    public static final String Speed = "speedKey";
    public static final String Pitch = "pitchKey";
    public static final String TColor = "colorKey";
    public static final String Size = "sizeKey";
    public static final String SColor = "SecondColorKey";
    SharedPreferences sharedpreferences;
    Button btn;
    /**
     * min and max mirror the stored hour range; Interval is the last spinner choice in minutes and
     * stays 0 until the spinner reports a selection.
     */
    int min,max,Interval;
    AlarmManager alarmManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are opened before super.onCreate because the theme color stored there has to
        // be known first.
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        themecolor = sharedpreferences.getString(TColor, "blue");
        // The stored color name, "blue" by default, is handed to LoadTheme before super.onCreate
        // and setContentView, so what it applies is in place before the layout is inflated.
        Theme_MainActivity theme=new Theme_MainActivity();
        theme.LoadTheme(themecolor, Settings_notification_p.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notification);
        Toolbar toolbar = findViewById(com.davidnac.ttsreaderfree.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.reading_settings);
        // Kept in a field because both setAlarm and the time switch's cancel path use it.
        alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
        int Blue = getResources().getColor(R.color.Blue);
        // Second color, stored as an int; the Blue resource is the fallback when no color is
        // saved.
        int scolor = sharedpreferences.getInt(SColor, Blue);
        // Fills the switch fields so each setChecked call below can restore the saved state.
        getSharedPref();
        int spinnerState=sharedpreferences.getInt(SpinnerState,0);
        min=sharedpreferences.getInt(minTime,0);
        max= sharedpreferences.getInt(maxTime,23);
        findViewById(R.id.view2).setBackgroundColor(scolor);
        findViewById(R.id.view3).setBackgroundColor(scolor);
        findViewById(R.id.view4).setBackgroundColor(scolor);
        findViewById(R.id.view5).setBackgroundColor(scolor);
        final RangeBar rangeBar = findViewById(R.id.rangebar);

        rangeBar.setPinColor(scolor);
        rangeBar.setSelectorColor(scolor);
        rangeBar.setPinRadius(60);
        rangeBar.setConnectingLineColor(scolor);
        // Places both pins at the stored hours, for example 7 and 22 for a 7:00 to 22:00 window.
        rangeBar.setRangePinsByValue(min,max);
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                              int rightPinIndex,
                                              String leftPinValue, String rightPinValue) {
                // Each pin move is saved at once, so the newest range is there when setAlarm
                // rereads it on exit.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt(minTime, leftPinIndex);
                editor.putInt(maxTime, rightPinIndex);
                editor.apply();
            }
        });
        final SwitchCompat callSwitch = findViewById(R.id.simpleSwitchcall);
        final TextView textViewcall = findViewById(com.davidnac.ttsreaderfree.R.id.textView1);
        final SwitchCompat simpleSwitchbat = findViewById(R.id.simpleSwitchbat);
        final TextView textViewbat1 = findViewById(R.id.textView6);
        final SwitchCompat simpleSwitchbat1 = findViewById(R.id.simpleSwitchbat1);
        final TextView textViewbat2 = findViewById(R.id.textView16);
        final SwitchCompat simpleSwitchnot1 = findViewById(R.id.simpleSwitchnot1);
        final TextView textViewnot1 = findViewById(R.id.textView4);
        final SwitchCompat simpleSwitchnot2 = findViewById(R.id.simpleSwitchnot2);
        final TextView textViewnot2 = findViewById(R.id.textView5);
        final SwitchCompat simpleSwitchMusic1 = findViewById(R.id.simpleSwitchMusic1);
        final TextView textViewMusic1 = findViewById(R.id.textView8);
        final SwitchCompat simpleSwitchMusic2 = findViewById(R.id.simpleSwitchMusic2);
        final TextView textViewMusic2 = findViewById(R.id.textView9);
        final SwitchCompat simpleSwitchtime = findViewById(R.id.simpleSwitchtime);
        final TextView timetext = findViewById(R.id.textView14);
        final Spinner spinner = findViewById(R.id.spinner);
        // The saved state is set before the listener is attached, so restoring it does not write
        // preferences again or open the permission dialog.
        callSwitch.setChecked(tSwitchCall);
        textViewcall.setText(R.string.caller_id);
        callSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (callSwitch.isChecked()) {
                    boolean allow;
                    // Runtime permissions exist only from Android 6.0 (M); older versions grant
                    // them at install time, so the switch is allowed at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        allow=checkAndRequestPermissions();
                    }
                    else{
                        allow=true;
                    }
                    if(allow) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();

                        editor.putBoolean(Switchstatecall, true);
                        editor.apply();
                        // DONT_KILL_APP keeps the app process alive while the component state
                        // changes; a disabled manifest receiver gets no broadcasts, so
                        // CallReceiver runs only while this switch is on.
                        getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                                        CallReceiver.class),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                    else{
                        // CompoundButton does not call this listener again while it runs, so the
                        // switch only goes back off.
                        callSwitch.setChecked(false);
                    }
                } else {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatecall, false);
                    editor.apply();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                                    CallReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
        });


        // Battery-low switch: stores its flag and enables or disables BatteryLevelReceiver, with
        // no permission check.
        simpleSwitchbat.setChecked(tSwitchBat1);
        textViewbat1.setText(R.string.battery_low_warning);
        // The listener reads isChecked() rather than the b argument; both give the new state.
        simpleSwitchbat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (simpleSwitchbat.isChecked()) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatebat1, true);
                    editor.apply();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                                    BatteryLevelReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatebat1, false);
                    editor.apply();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                                    BatteryLevelReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
        });


        // Charging-state switch: same pattern as the battery-low switch, driving BatteryReceiver.
        simpleSwitchbat1.setChecked(tSwitchBat2);
        textViewbat2.setText(R.string.battery_charging_state);
        simpleSwitchbat1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (simpleSwitchbat1.isChecked()) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatebat2, true);
                    editor.apply();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                                    BatteryReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatebat2, false);
                    editor.apply();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                                    BatteryReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
        });

        // Opens ApplicationsActivity; the button is usable only while the app-notification switch
        // is on.
        btn=(Button)findViewById(R.id.button2);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               LaunchAppChooser();
            }
        });

        simpleSwitchnot1.setChecked(tSwitchNot1);
        textViewnot1.setText(R.string.app_listener);
        // The dependent controls start disabled when the main notification switch is off, the same
        // state the listener sets when it turns off.
        if(!tSwitchNot1){
            simpleSwitchnot2.setEnabled(false);
            textViewnot2.setEnabled(false);
            btn.setEnabled(false);
        }
        // Turning this on needs notification-listener access, which the user grants in system
        // settings rather than through a runtime dialog.
        simpleSwitchnot1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (simpleSwitchnot1.isChecked()) {
                   boolean allow;
                   // From M, access is checked against the secure setting; the check opens the
                   // prompt itself when access is missing and returns false.
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                       allow=CheckPermissionNotifications();
                    }
                   else{
                       // Before M, the feature works from KitKat (4.4) only; below that a toast is
                       // shown and the switch goes back off.
                       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                           allow=true;
                       else {
                           Toast.makeText(Settings_notification_p.this, "Sorry, this feature is only available for android 4.4 and up", Toast.LENGTH_SHORT).show();
                           allow = false;
                       }
                   }
                    if(allow) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putBoolean(Switchstatenot1, true);
                        editor.apply();
                        getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                                        NotificationService.class),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        // The name-and-message switch and the app chooser are usable only while
                        // the listener service is on.
                        simpleSwitchnot2.setEnabled(true);
                        textViewnot2.setEnabled(true);
                        btn.setEnabled(true);
                    }
                    else{
                        // The switch goes back off. CompoundButton does not call this listener
                        // again while it runs, so NotificationService stays enabled for the prompt.
                        simpleSwitchnot1.setChecked(false);
                    }

                } else {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatenot1, false);
                    editor.apply();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                                    NotificationService.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    // Turning off disables the service and greys out its dependent controls, but
                    // keeps the name-and-message flag stored.
                    simpleSwitchnot2.setEnabled(false);
                    textViewnot2.setEnabled(false);
                   btn.setEnabled(false);
                }
            }
        });

        // The label follows the stored flag: name and message when on, name only when off.
        simpleSwitchnot2.setChecked(tSwitchNot2);
        if (tSwitchNot2) {
            textViewnot2.setText(R.string.not_name_and_message);
        } else {
            textViewnot2.setText(R.string.not_name);
        }
        // This switch writes only its flag and label and enables no component; the notification
        // service reads the flag when it runs.
        simpleSwitchnot2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (simpleSwitchnot2.isChecked()) {
                    textViewnot2.setText(R.string.not_name_and_message);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatenot2, true);
                    editor.apply();
                } else {
                    textViewnot2.setText(R.string.not_name);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatenot2, false);
                    editor.apply();
                }
            }
        });


        simpleSwitchMusic1.setChecked(tSwitchMusic1);
        textViewMusic1.setText(R.string.music);
        // The track/artist switch is usable only while music reading is on.
        if(!tSwitchMusic1){
            simpleSwitchMusic2.setEnabled(false);
            textViewMusic2.setEnabled(false);
        }
        // Both branches set the same label; only the stored flag, the MusicReceiver component
        // state and the enabled state of the second switch change.
        simpleSwitchMusic1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (simpleSwitchMusic1.isChecked()) {
                    textViewMusic1.setText(R.string.music);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatemusic1, true);
                    editor.apply();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                                    MusicReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    simpleSwitchMusic2.setEnabled(true);
                    textViewMusic2.setEnabled(true);
                } else {
                    textViewMusic1.setText(R.string.music);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatemusic1, false);
                    editor.apply();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                                    MusicReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    simpleSwitchMusic2.setEnabled(false);
                    textViewMusic2.setEnabled(false);

                }
            }
        });

        simpleSwitchMusic2.setChecked(tSwitchMusic2);
        if (tSwitchMusic2) {
            textViewMusic2.setText(R.string.track_artist);
        } else {
            textViewMusic2.setText(R.string.track);
        }
        simpleSwitchMusic2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (simpleSwitchMusic2.isChecked()) {
                    textViewMusic2.setText(R.string.track_artist);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatemusic2, true);
                    editor.apply();
                } else {
                    textViewMusic2.setText(R.string.track);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatemusic2, false);
                    editor.apply();
                }
            }
        });


        // Timed announcements: the spinner, label and range bar are usable only while this switch
        // is on.
        simpleSwitchtime.setChecked(tSwitchTime);
        timetext.setText(R.string.select_time_interval);
        if(!tSwitchTime){
            spinner.setEnabled(false);
            timetext.setEnabled(false);
            rangeBar.setEnabled(false);
        }
        // Turning on only enables AlarmReceiver and the controls; the alarm itself is scheduled by
        // setAlarm when the screen is left.
        simpleSwitchtime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (simpleSwitchtime.isChecked()) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatetime, true);
                    editor.apply();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                                    AlarmReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    // The range bar colors are applied again together with re-enabling the bar.
                    spinner.setEnabled(true);
                    timetext.setEnabled(true);
                    rangeBar.setEnabled(true);
                    rangeBar.setPinColor(scolor);
                    rangeBar.setSelectorColor(scolor);
                    rangeBar.setPinRadius(60);
                    rangeBar.setConnectingLineColor(scolor);
                } else {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatetime, false);
                    editor.apply();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                                    AlarmReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    // Built with the same target and ALARM_ID as in setAlarm; extras do not count
                    // when PendingIntents are matched, so this one matches the scheduled alarm and
                    // cancel removes it.
                    Intent intent = new Intent(getBaseContext(), AlarmReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), ALARM_ID, intent,  PendingIntent.FLAG_CANCEL_CURRENT );
                    if (alarmManager != null) {
                        alarmManager.cancel(pendingIntent);
                    }
                    spinner.setEnabled(false);
                    timetext.setEnabled(false);
                    rangeBar.setEnabled(false);



                }

            }
        });

        // Positions 0 to 3 in this order are what SpinnerState stores and setSelection restores.
        String[] text = {getString(R.string.day), getString(R.string.hour), getString(R.string.minutes_30), getString(R.string.minutes_15)};

        ArrayList<String> interval = new ArrayList<String>(Arrays.asList(text));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, interval);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(spinnerState);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String selected = adapterView.getItemAtPosition(position).toString();
                // setInterval returns milliseconds, and dividing by 60000 gives minutes: "Hour"
                // gives 3600000, then 60. setAlarm expects minutes.
                Interval = setInterval(selected);
                // The interval is only kept in memory; the spinner position saved below is what
                // survives a restart.
                Interval = Interval / 60000;//transform to minutes
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt(SpinnerState, position);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * Maps a spinner label to its length in milliseconds, for example "30 minutes" to 1800000.
     */
    public int setInterval(String selected) {
        // interval lengths in milliseconds
        switch (selected) {
            case "Day":
                return 86400000;
            case "Hour":
                return 3600000;
            case "30 minutes":
                return 1800000;
            case "15 minutes":
                return 900000;
        }
        // Any other label falls back to one day.
        return 86400000;
    }
    /**
     * Computes the next slot from the interval in minutes and the stored hour range, then
     * schedules one AlarmReceiver broadcast at that time.
     */
    public void setAlarm(int interval) {
        Calendar calendar = Calendar.getInstance();
        // currentDay is read but not used below; the day changes only through isNextDay.
        int currentDay=calendar.get(Calendar.DAY_OF_YEAR);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMin = calendar.get(Calendar.MINUTE);
        // round the minute up to the next multiple of the interval
        if (interval == 15 || interval == 30) {
            // Tries 0, interval, 2*interval, ... up to 4*interval and takes the first that is
            // greater than the current minute; with interval 15 at minute 22 that gives 30, at
            // minute 50 it gives 60, and at minute 0 it gives 15.
            int c = 0;
            for (int i = 0; i < 5; i++) {
                c = interval * i;
                if (currentMin < c) {
                    currentMin = c;
                    break;
                }
            }
        }
        // An hourly interval always goes to the next full hour, through the minute-60 case below.
        if (interval == 60) {
            currentMin = 60;

        }
        // Minute 60 becomes the next hour at minute 0; from hour 23 this wraps to hour 0 tomorrow.
        // With a daily interval (1440) the minute stays as it is.
        if (currentMin == 60) {
            currentHour = currentHour + 1;
            currentMin = 0;
            // Example: 23:50 with interval 15 gives hour 24, which becomes 0 with isNextDay set;
            // if min is 7, the check below then moves it to 7:00, still tomorrow.
            if (currentHour > 23) {
                currentHour = 0;
                isNextDay=true;
            }
        }
        // The calendar is reset to the current time before the day is added and the fields are
        // set.
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The range is read as stored, so a range moved on this screen applies. Past the last
        // allowed hour, the first slot is min:00 on the next day; before the first, min:00 today.
        // Example: max 22 at 22:50 with interval 15 gives hour 23, so the alarm is set for min:00
        // tomorrow.
        min = sharedpreferences.getInt(minTime,0);
        max = sharedpreferences.getInt(maxTime,23);
        if(currentHour>max) {
            currentHour = min;
            currentMin = 0;
            isNextDay=true;
        }
        if(currentHour<min) {
            currentHour = min;
            currentMin = 0;
        }
        // The day is added only once, whichever of the wrap above or the range check set the flag.
        if(isNextDay){
            calendar.add(Calendar.DAY_OF_YEAR,1);
            isNextDay=false;
        }
        // Seconds are zeroed so the alarm fires at the start of the minute; milliseconds are left
        // as read.
        calendar.set(Calendar.HOUR_OF_DAY, currentHour);
        calendar.set(Calendar.MINUTE, currentMin);
        calendar.set(Calendar.SECOND, 0);

        Intent intent = new Intent(getBaseContext(), AlarmReceiver.class);
        // The interval in minutes goes with the broadcast under "interval.m" for AlarmReceiver to
        // read.
        intent.putExtra("interval.m",interval);
        // FLAG_CANCEL_CURRENT with the fixed ALARM_ID means a new call replaces the earlier
        // PendingIntent, and AlarmManager replaces an alarm set with a matching one, so one alarm
        // is pending at a time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), ALARM_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // From KitKat, set() may be delivered late, so setExact is used to hit the computed slot;
        // older versions fire set() at the given time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }
    /**
     * Opens the screen listing installed apps.
     */
    public void LaunchAppChooser(){
        Intent intent = new Intent(this, ApplicationsActivity.class);
        startActivity(intent);
    }
    /**
     * Posts the ongoing notification that shows announcements are on; tapping it opens
     * MainActivity.
     */
    public void createnotification() {

        Intent resultIntent = new Intent(context, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

        // Adds MainActivity's declared parent activities, so back navigation from the opened
        // screen follows that chain.
        stackBuilder.addParentStack(MainActivity.class);

        stackBuilder.addNextIntent(resultIntent);

        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with request code 0 and updates its
        // extras instead of creating another.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );


        // Built with the single-argument constructor, so no notification channel id is set.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setContentTitle("TTS Reader");

        builder.setContentText("Voice Announcements Enabled");

        builder.setSmallIcon(R.drawable.ic_notifications_active_black_24dp).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon));
        builder.setContentIntent(resultPendingIntent);


        Notification notification;
        // The build method is chosen by SDK level: JELLY_BEAN and below call build(), newer
        // versions call getNotification().
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
        {
            notification = builder.build();
        }
        else
        {
            notification = builder.getNotification();
        }
        NotificationManager manager = (NotificationManager)  this.getSystemService(Context.NOTIFICATION_SERVICE);
        // ONGOING_EVENT and NO_CLEAR keep the notification from being swiped away or removed by
        // clear-all; only cancel with NOTIFICATION_ID removes it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;
        manager.notify(NOTIFICATION_ID, notification);

    }
    /**
     * Leaving with the back key applies the saved settings; it does the same as the toolbar home
     * button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reloads the flags because the switch listeners changed only the preferences, not the
        // fields.
        getSharedPref();
        // The notification shows if any of these seven features is on; the name-and-message,
        // track/artist and two SMS-related flags do not count.
        if (tSwitchTime || tSwitchCall || tSwitchSMS1 || tSwitchBat1 || tSwitchBat2 || tSwitchNot1 || tSwitchMusic1) {
            createnotification();
        }
        else {
            NotificationManager notificationManager=(NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID);
        }
        // Interval is the last spinner value in minutes; it is 0 if the spinner never reported a
        // selection in this run.
        if(tSwitchTime)
        {
            setAlarm(Interval);
        }
        // MainActivity is started again after finish, so leaving always lands on it.
        Intent intentsettings= new Intent(this , MainActivity.class);
        finish();
        startActivity(intentsettings);
    }
    /**
     * The toolbar up button runs the same exit steps as onBackPressed without calling the
     * superclass back handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getSharedPref();
                if (tSwitchTime || tSwitchCall || tSwitchSMS1 || tSwitchBat1 || tSwitchBat2 || tSwitchNot1 || tSwitchMusic1) {
                    createnotification();
                }
                else {
                    NotificationManager notificationManager=(NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(NOTIFICATION_ID);
                }
                if(tSwitchTime)
                {
                    setAlarm(Interval);
                }
                Intent intentsettings= new Intent(this , MainActivity.class);
                finish();
                startActivity(intentsettings);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Reads all eleven stored flags into the fields, each false when missing; called in onCreate
     * and again before the exit steps.
     */
    public void getSharedPref(){
        tSwitchCall=sharedpreferences.getBoolean(Switchstatecall, false);
        // The SMS and speech keys are read here although this screen has no switch for them.
        tSwitchSMS1= sharedpreferences.getBoolean(Switchstatesms1,false);
        tSwitchSMS2= sharedpreferences.getBoolean(Switchstatesms2,false);
        tSwitchSMS3= sharedpreferences.getBoolean(SwitchstateSpeech,false);
        tSwitchBat1=sharedpreferences.getBoolean(Switchstatebat1,false);
        tSwitchBat2= sharedpreferences.getBoolean(Switchstatebat2,false);
        tSwitchNot1=sharedpreferences.getBoolean(Switchstatenot1, false);
        tSwitchNot2=sharedpreferences.getBoolean(Switchstatenot2, false);
        tSwitchMusic1=sharedpreferences.getBoolean(Switchstatemusic1, false);
        tSwitchMusic2=sharedpreferences.getBoolean(Switchstatemusic2,false);
        tSwitchTime=sharedpreferences.getBoolean(Switchstatetime,false);
    }

    /**
     * Returns true only when contacts, SMS and phone-state permissions are all granted; otherwise
     * it shows an explanation dialog and returns false at once.
     */
    private boolean checkAndRequestPermissions() {
        int readcontact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int readsms = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        int readstate = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (readcontact != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (readsms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (readstate != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        // Only the permissions still missing are requested, so a partly granted set asks just for
        // the rest.
        if (!listPermissionsNeeded.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please allow app access to your phone calls, SMS & Contacts, so you can be notified when you get a call or a message and get the contact name of the sender")
                    .setCancelable(true)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // The request runs only after OK, and the result is not awaited; the
                            // caller has already seen false, so the user has to turn the switch on
                            // again after granting.
                            ActivityCompat.requestPermissions(Settings_notification_p.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();

                                }
                            });

            AlertDialog alert = builder.create();
            alert.show();

            // false is returned while the dialog is still open, which makes the call switch go
            // back off.
            return false;
        }
        return true;
    }
    /**
     * Same pattern for the microphone: requests RECORD_AUDIO directly, with no explanation dialog,
     * and returns false until it is granted.
     */
    private boolean checkSpeechPermission() {
        int recoredAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (recoredAudioPermission != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(Settings_notification_p.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }


    /**
     * Returns whether NotificationService is among the enabled notification listeners; if it is
     * not, it opens the access prompt and returns false.
     */
    public boolean CheckPermissionNotifications(){
        ComponentName nls=new ComponentName(context, NotificationService.class);
        // The system stores enabled listeners as one string of flattened component names joined by
        // ':'; it is null when none are enabled.
        String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        // A contains check on the flattened name of NotificationService; a null string counts as
        // not enabled.
        boolean enabled = flat != null && flat.contains(nls.flattenToString());
        if (enabled)
        {
            return true;
        }

        else
        {
            askPermissionNotification();
            return false;
        }


    }


    /**
     * Enables the service component before pointing the user to the settings screen, since a
     * disabled component is not listed there to be granted.
     */
    public void askPermissionNotification(){
        getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                        NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert
                .setTitle("Please allow app notification access")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Opens the system screen where the user grants notification access; on
                        // return the switch is already off and must be turned on again.
                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        startActivity(intent);
                    }
                }).setNegativeButton("cancel",null);
        AlertDialog dialog = alert.create();
        dialog.show();



    }

}
