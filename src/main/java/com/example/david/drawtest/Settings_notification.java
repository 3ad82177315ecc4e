/*
 * Settings screen that turns the app's spoken announcements on and off. Each switch saves its
 * state in the "mypref2" preference store and enables or disables the matching receiver or
 * notification listener component, so the system delivers events only for features that are on.
 * onCreate reads the stored values, sets up the switches, the hour range bar and the interval
 * spinner, and attaches listeners that write back on every change. Leaving by back or the up arrow
 * reloads the stored flags. It then posts or removes an ongoing status notification, schedules the
 * next exact alarm when the time switch is on, and returns to MainActivity.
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

public class Settings_notification extends AppCompatActivity{

    /**
     * Refers to this activity; CheckPermissionNotifications and createnotification use it as their
     * Context.
     */
    Context context = this;
    /**
     * Request code shared by both permission requests in this class.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Name of the private preference store that every read and write in this class goes through.
     */
    public static final String mypreference = "mypref2";
    public static final String Volume = "volumeKey";
    public static final String Size = "sizeKey";
    public static final String Speed = "speedKey";
    public static final String Pitch = "pitchKey";
    /**
     * Holds the spinner's selected position (0, 1 or 2), not the interval itself.
     */
    public static final String SpinnerState = "spinerState";
    /**
     * Theme name read in onCreate, with "blue" when none is stored.
     */
    public static final String TColor = "colorKey";
    /**
     * Accent color stored as an int, drawn on the divider views and the range bar.
     */
    public static final String SColor = "SecondColorKey";
    /**
     * Each switch key stores one boolean. The Not2 and Music2 switches stay disabled on screen
     * while their first switch is off.
     */
    public static final String Switchstatecall = "switchKeyCall";
    public static final String Switchstatesms1 = "switchKeySMS1";
    public static final String Switchstatesms2 = "switchKeySMS2";
    public static final String Switchstatenot1 = "switchKeyNOT1";
    public static final String Switchstatenot2 = "switchKeyNOT2";
    public static final String Switchstatebat1 = "switchKeyBAT1";
    public static final String Switchstatebat2 = "switchKeyBAT2";
    public static final String Switchstatemusic1 = "switchKeyMusic1";
    public static final String Switchstatemusic2 = "switchKeyMusic2";
    public static final String Switchstatetime = "switchKeyTime";
    /**
     * Start and end hours of the allowed range, stored as the range bar's pin indexes. The
     * defaults of 0 and 23 cover the whole day.
     */
    public static final String minTime = "minTime";
    public static final String maxTime = "maxTime";
    /**
     * Single store opened in onCreate; every listener below writes through it.
     */
    SharedPreferences sharedpreferences;
    /**
     * Hour bounds, loaded in onCreate for the range bar and reloaded in setAlarm. Inside setAlarm
     * a local named min shadows this field, so the field is reached there as this.min.
     */
    int max;
    int min;
    /**
     * Set by setAlarm when the target moves past midnight or past max. It is cleared as soon as
     * the day has been added, so it does not carry into the next call.
     */
    private boolean isNextDay = false;
    AlarmManager alarmManager;
    /**
     * Request code of the alarm PendingIntent. The alarm set in setAlarm and the cancel in the
     * time switch must use the same value to refer to the same alarm.
     */
    static final int ALARM_ID =2345;

    String themecolor;
    /**
     * Snapshot of the stored switch states. The listeners write only to the store, so these fields
     * change only when getSharedPref runs.
     */
    boolean tSwitchTime;
    boolean tSwitchCall;
    boolean tSwitchNot1;
    boolean tSwitchNot2;
    boolean tSwitchBat1;
    boolean tSwitchBat2;
    boolean tSwitchMusic1;
    boolean tSwitchMusic2;
    /**
     * Opens the app chooser; enabled only while the notification listener switch is on.
     */
    Button btn;
    boolean tSwitchSMS1;
    boolean tSwitchSMS2;
    /**
     * Id of the ongoing status notification. createnotification posts under it and the exit paths
     * cancel it, so repeated posts replace one notification instead of adding more.
     */
    static final int NOTIFICATION_ID = 709;

    @Override
    protected void onCreate(Bundle savedState) {

        // The store is opened first because the theme, the colors and every switch state below are
        // read from it.
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        themecolor = sharedpreferences.getString(TColor, "blue");

        //Theme
        Theme_MainActivity theme_mainActivity = new Theme_MainActivity();
        // Called before super.onCreate and setContentView, so it runs ahead of any view inflation.
        theme_mainActivity.LoadTheme(themecolor,this);

        super.onCreate(savedState);
        setContentView(R.layout.activity_settings_notification);
        // The toolbar and textView1 ids come from the com.davidnac.ttsreaderfree R class; the
        // other ids come from this package's R.
        Toolbar toolbar = (Toolbar) findViewById(com.davidnac.ttsreaderfree.R.id.toolbar);
        setSupportActionBar(toolbar);

        // Shows the up arrow; its click arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.reading_settings);

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        int Blue =getResources().getColor(R.color.Blue);
        // The accent color falls back to the Blue resource when none is stored.
        int scolor =sharedpreferences.getInt(SColor,Blue);

        // Loads the switch flags before the switches below are set from them.
        getSharedPref();
        final int spinnerState = sharedpreferences.getInt(SpinnerState,0);
        min = sharedpreferences.getInt(minTime,0);
        max = sharedpreferences.getInt(maxTime,23);

        View view2= findViewById(R.id.view2);
        view2.setBackgroundColor(scolor);
        View view3= findViewById(R.id.view3);
        view3.setBackgroundColor(scolor);
        View view4= findViewById(R.id.view4);
        view4.setBackgroundColor(scolor);
        View view5= findViewById(R.id.view5);
        view5.setBackgroundColor(scolor);




        //select the allowed hour range
        RangeBar rangeBar = (RangeBar) findViewById(R.id.rangebar);
        rangeBar.setPinColor(scolor);
        rangeBar.setSelectorColor(scolor);
        rangeBar.setPinRadius(60.0f);
        rangeBar.setConnectingLineColor(scolor);
        // Places the pins at the stored start and end hours.
        rangeBar.setRangePinsByValue(min,max);
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Saves both pins on every move, so the store always holds the last range shown.
                // setAlarm later reads these values as hours of the day.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt(minTime,leftPinIndex);
                editor.putInt(maxTime,rightPinIndex);
                editor.apply();
            }
        });


        //checkbox call reading
        final SwitchCompat simpleSwitchcall = (SwitchCompat) findViewById(R.id.simpleSwitchcall);
        final TextView textViewcall = (TextView)findViewById(com.davidnac.ttsreaderfree.R.id.textView1);

        //checkbox bat reading
        final SwitchCompat simpleSwitchbat = (SwitchCompat) findViewById(R.id.simpleSwitchbat);
        final TextView textViewbat1 =(TextView)findViewById(R.id.textView6);

        final SwitchCompat simpleSwitchbat1 = (SwitchCompat) findViewById(R.id.simpleSwitchbat1);
        final TextView textViewbat2 = (TextView)findViewById(R.id.textView16);
        //checkbox notification reading
        final  SwitchCompat simpleSwitchnot1 = (SwitchCompat) findViewById(R.id.simpleSwitchnot1);
        final TextView textViewnot1 = (TextView) findViewById(R.id.textView4);

        final  SwitchCompat simpleSwitchnot2 = (SwitchCompat) findViewById(R.id.simpleSwitchnot2);
        final TextView textViewnot2 = (TextView)findViewById(R.id.textView5);

        //Checkbox music reading
        final SwitchCompat simpleSwitchMusic1 = (SwitchCompat) findViewById(R.id.simpleSwitchMusic1);
        final TextView textViewMusic1 = (TextView) findViewById(R.id.textView8);
        final SwitchCompat simpleSwitchMusic2 = (SwitchCompat)findViewById(R.id.simpleSwitchMusic2);
        final TextView textViewMusic2 = (TextView) findViewById(R.id.textView9);

        //checkbox time
        final SwitchCompat simpleSwitchtime = (SwitchCompat) findViewById(R.id.simpleSwitchtime);
        final TextView textViewtime = (TextView) findViewById(R.id.textView14);
        final Spinner spinner = (Spinner) findViewById(R.id.spinner);


        //Call Receiver
        simpleSwitchcall.setChecked(tSwitchCall);
        textViewcall.setText(R.string.caller_id);
        simpleSwitchcall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (simpleSwitchcall.isChecked()){
                    boolean granted = false;
                    // Runtime permissions exist from API 23. Below that they are granted at
                    // install, so the switch turns on at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // True only when contacts, SMS and phone-state permissions are all held
                        // already. Otherwise a prompt is shown and the result is false, so after
                        // granting the user must turn the switch on again.
                        granted = checkAndRequestPermissions();
                    }
                    else{
                        granted=true;
                    }
                    if (granted) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putBoolean(Switchstatecall, true);
                        editor.apply();
                        // Enabling the CallReceiver component lets the system deliver its
                        // broadcasts. DONT_KILL_APP keeps the app process alive through the
                        // change.
                        getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(), CallReceiver.class),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                    else
                    {
                        // CompoundButton does not call this listener again while it runs, so the
                        // switch only goes back off.
                        simpleSwitchcall.setChecked(false);
                    }
                }
                else{
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatecall, false);
                    editor.apply();
                    // Disabling the component stops delivery of its broadcasts while the feature
                    // is off.
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(), CallReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                }
            }
        });

        //Bat Warning
        simpleSwitchbat.setChecked(tSwitchBat1);
        textViewbat1.setText(R.string.battery_low_warning);
        // Follows the call switch pattern without a permission check: store the flag, then enable
        // or disable BatteryLevelReceiver.
        simpleSwitchbat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (simpleSwitchbat.isChecked()){
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatebat1,true);
                    editor.apply();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),BatteryLevelReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
                else{
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatebat1, false);
                    editor.apply();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),BatteryLevelReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
        });


        //Charging state
        simpleSwitchbat1.setChecked(tSwitchBat2);
        textViewbat2.setText(R.string.battery_charging_state);
        // Same as the battery warning, but for BatteryReceiver under Switchstatebat2.
        simpleSwitchbat1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (simpleSwitchbat1.isChecked()){
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatebat2,true);
                    editor.apply();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(), BatteryReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
                else {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatebat2, false);
                    editor.apply();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(), BatteryReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
        });

        //App Chooser
        btn = (Button) findViewById(R.id.button2);
        // The chooser opens on top of this screen, which stays in the back stack.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchAppChooser();
            }
        });

        //Notification Service
        simpleSwitchnot1.setChecked(tSwitchNot1);
        textViewnot1.setText(R.string.app_listener);

        // When the listener switch was stored off, the sub-switch, its label and the chooser start
        // disabled. This matches what the listener below does on each toggle.
        if(!tSwitchNot1)
        {
            simpleSwitchnot2.setEnabled(false);
            textViewnot2.setEnabled(false);
            btn.setEnabled(false);
        }

        simpleSwitchnot1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (simpleSwitchnot1.isChecked()){
                    boolean granted = false;
                    // On API 23 and up the switch stays on only if NotificationService already has
                    // notification access; otherwise the settings prompt is shown. API 19 to 22
                    // turns on without a check. Below 19, granted stays false, so after the toast
                    // the switch resets.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        granted = CheckPermissionNotifications();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        granted = true;
                    } else {
                        Toast.makeText(Settings_notification.this, "Sorry, this feature is only available for android 4.4 and up", Toast.LENGTH_SHORT).show();
                    }
                    if (granted) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putBoolean(Switchstatenot1, true);
                        editor.apply();
                        getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(), NotificationService.class),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        simpleSwitchnot2.setEnabled(true);
                        textViewnot2.setEnabled(true);
                        btn.setEnabled(true);

                    }
                    else
                    {
                        // As with the call switch, this nested setChecked does not reach the
                        // listener, so the off branch's store write and component change do not
                        // run here.
                        simpleSwitchnot1.setChecked(false);
                    }
                }
                else{
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatenot1,false);
                    editor.apply();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(), NotificationService.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    // The sub-switch and chooser are disabled but keep their stored values.
                    simpleSwitchnot2.setEnabled(false);
                    textViewnot2.setEnabled(false);
                    btn.setEnabled(false);
                }
            }
        });

        //Read Notification message also
        simpleSwitchnot2.setChecked(tSwitchNot2);
        // The label shows which text is read aloud: the name only, or the name and the message.
        if(tSwitchNot2){
            textViewnot2.setText(R.string.not_name_and_message);
        }
        else{
            textViewnot2.setText(R.string.not_name);
        }
        simpleSwitchnot2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (simpleSwitchnot2.isChecked()){
                    textViewnot2.setText(R.string.not_name_and_message);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatenot2,true);
                    editor.apply();
                }
                else{
                    textViewnot2.setText(R.string.not_name);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatenot2,false);
                    editor.apply();
                }
            }
        });

        //Music Player Notification
        simpleSwitchMusic1.setChecked(tSwitchMusic1);
        textViewMusic1.setText(R.string.music);
        // The track/artist sub-switch is editable only while the music switch is on, as with the
        // notification pair.
        if (!tSwitchMusic1)
        {
            simpleSwitchMusic2.setEnabled(false);
            textViewMusic2.setEnabled(false);
        }
        simpleSwitchMusic1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (simpleSwitchMusic1.isChecked()){
                    textViewMusic1.setText(R.string.music);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatemusic1,true);
                    editor.apply();
                    // MusicReceiver is enabled or disabled the same way as the other receivers,
                    // and the sub-switch follows it.
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(), MusicReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    simpleSwitchMusic2.setEnabled(true);
                    textViewMusic2.setEnabled(true);
                }
                else{
                    textViewMusic1.setText(R.string.music);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatemusic1,false);
                    editor.apply();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(), MusicReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    simpleSwitchMusic2.setEnabled(false);
                    textViewMusic2.setEnabled(false);
                }
            }
        });

        simpleSwitchMusic2.setChecked(tSwitchMusic2);
        // The label tells whether the track alone or the track and the artist are read.
        if (tSwitchMusic2){
            textViewMusic2.setText(R.string.track_artist);
        }
        else{
            textViewMusic2.setText(R.string.track);
        }
        simpleSwitchMusic2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (simpleSwitchMusic2.isChecked()){
                    textViewMusic2.setText(R.string.track_artist);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatemusic2,true);
                    editor.apply();
                }
                else{
                    textViewMusic2.setText(R.string.track);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatemusic2,false);
                    editor.apply();
                }

            }
        });

        //Time Selector
        simpleSwitchtime.setChecked(tSwitchTime);
        textViewtime.setText(R.string.select_time_interval);
        // The spinner, its label and the range bar are editable only while the time switch is on.
        // They keep their values when disabled.
        if(!tSwitchTime){
            spinner.setEnabled(false);
            textViewtime.setEnabled(false);
            rangeBar.setEnabled(false);
        }
        simpleSwitchtime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (simpleSwitchtime.isChecked()){
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatetime,true);
                    editor.apply();
                    // Only the receiver is enabled here; no alarm is scheduled until the screen is
                    // left by back or up.
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(), AlarmReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    spinner.setEnabled(true);
                    textViewtime.setEnabled(true);
                    rangeBar.setEnabled(true);
                    rangeBar.setPinColor(scolor);
                    rangeBar.setSelectorColor(scolor);
                    rangeBar.setPinRadius(60.0f);
                    rangeBar.setConnectingLineColor(scolor);
                }
                else{
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstatetime,false);
                    editor.apply();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(), AlarmReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                    //Cancelling any pending alarms
                    Intent intent1=new Intent(getBaseContext(), AlarmReceiver.class);
                    PendingIntent pendingIntent=PendingIntent.getBroadcast(getBaseContext(),
                            ALARM_ID, intent1,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    // alarmManager comes from getSystemService in onCreate; the check skips the
                    // cancel if none was returned.
                    if (alarmManager!= null) {
                        alarmManager.cancel(pendingIntent);
                    }
                    spinner.setEnabled(false);
                    textViewtime.setEnabled(false);
                    rangeBar.setEnabled(false);

                }
            }
        });


        // Spinner Drop down elements
        String[] stringArrayTimes = new String[] { getString(R.string.hour), getString(R.string.minutes_30), getString(R.string.minutes_15)};
        ArrayList<String> themes = new ArrayList<String>(Arrays.asList(stringArrayTimes));

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, themes);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        // Restores the stored position before the selection listener is attached.
        spinner.setSelection(spinnerState);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // setInterval matches the label text exactly against fixed words.
                String item = parent.getItemAtPosition(position).toString();
                Interval = setInterval(item);
                // setInterval returns milliseconds; dividing by 60000 gives minutes, the unit
                // setAlarm switches on. For "30 minutes", 1800000 / 60000 = 30.
                Interval = Interval / 60000;

                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Only the position is stored. The minute value stays in the Interval field.
                editor.putInt(SpinnerState,position);
                editor.apply();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }

        });

    }
    /**
     * Alarm interval in minutes, written only by the spinner listener. It starts at 0 and is not
     * stored, so setAlarm receives whatever the spinner last reported in this activity instance.
     */
    int Interval;

    /**
     * Maps a label to its length in milliseconds in two steps: text to a code (Day 0, Hour 1, 30
     * minutes 2, 15 minutes 3, anything else -1), then code to milliseconds. The match is exact
     * and case-sensitive. Code -1 matches no case of the second switch and falls to the final
     * return, one day (86400000).
     */
    public int setInterval(String item){
        int interval;
        switch(item) {
            case "Hour":
                interval = 1;
                break;

            case "30 minutes":
                interval = 2;
                break;

            case "15 minutes":
                interval = 3;
                break;

            case "Day":
                interval = 0;
                break;

            default:
                interval = -1;

        }

        switch(interval)
        {
            case 0:
                return 86400000;
            case 1:
                return 3600000;
            case 2:
                return 1800000;
            case 3:
                return 900000;
        }
        return 86400000;
    }

    /**
     * Schedules the next AlarmReceiver broadcast for an interval given in minutes. After rounding,
     * it clamps the time into the stored hour range, moving to the next day when needed. It then
     * sets a wakeup alarm at that hour and minute with seconds zeroed.
     */
    public void setAlarm(int interval){
        // Round the current time up to the next interval slot, staying within the selected hour range

        Calendar calendar= Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        //if it's 15 or 30 minutes intervals, first round on the next clock
        switch(interval){
            case 15:
            case 30:
                // Tries the marks 0, interval, 2×interval and so on, taking the first one strictly
                // after the current minute. With 30 and minute 20 it stops at 30. With 15 and
                // minute 50 it reaches 60. A minute of 0 becomes 15 or 30, not 0.
                for(int i = 0; i < 5; i++){
                    if(min < i*interval){
                        min = i*interval;
                        break;
                    }
                }
                break;

            case 60:
                break;
            // Any other value, such as the initial 0 or 1440 from a day-long interval, rounds
            // nothing, so the target stays at the current hour and minute.
            default:
                break;
        }
        // A minute of 60 means the mark fell in the next hour. An hour that reaches 24 wraps to 0
        // and marks the next day; for example, 23:40 with 30 becomes 0:00 tomorrow.
        if(interval == 60 || min == 60){
            hour = hour + 1;
            if (hour > 23)
            {
                hour = 0;
                isNextDay = true;
            }
            min = 0;
        }

        // Resets the calendar to now. Hour and minute are replaced below, and the date stays today
        // unless a day is added.
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The range is read as stored, so a range moved on this screen applies. Past max, the
        // alarm jumps to minute 0 of the first allowed hour tomorrow; before this.min, to that
        // hour today. For example, with a range of 8 to 20, 20:50 with 15 minutes rounds to
        // 21:00, so the alarm is set for 8:00 the next day.
        this.min = sharedpreferences.getInt(minTime,0);
        max = sharedpreferences.getInt(maxTime,23);
        if ((hour>max)){
            hour = this.min;
            min = 0;
            isNextDay = true;
        }
        // Also catches an hour that wrapped to 0 overnight. With a range starting at 8, 23:50 with
        // 15 becomes 0:00 tomorrow and then 8:00 tomorrow.
        if(hour<this.min){
            hour = this.min;
            min = 0;
        }

        if(isNextDay){
            // If it is not today, increase day by 1
            calendar.add(Calendar.DAY_OF_YEAR,1);
            isNextDay = false;
        }

        // Seconds are zeroed, but milliseconds keep their current value.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);

        // setting the new alarm
        Intent intent1=new Intent(getBaseContext(), AlarmReceiver.class);
        // The receiver gets the interval in minutes under the "interval.m" extra.
        intent1.putExtra("interval.m",interval);
        PendingIntent pendingIntent=PendingIntent.getBroadcast(getBaseContext(),
                ALARM_ID, intent1,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Before API 19, set fires at the exact time. From 19 on, set may be batched, so setExact
        // is used to fire at the computed moment.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Opens ApplicationsActivity without finishing this screen.
     */
    public void LaunchAppChooser(){
        Intent launchintent = new Intent(this,ApplicationsActivity.class);
        startActivity(launchintent);
        return;
    }

    /**
     * Posts a notification whose tap opens MainActivity with its declared parent stack behind it,
     * so back from there follows the parent chain. The PendingIntent uses request code 0 with
     * FLAG_UPDATE_CURRENT, so later calls update the same intent.
     */
    public void createnotification() {
        //Prepare the intent which is triggered if the notification is selected
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pIntent = TaskStackBuilder.create(getApplicationContext())
                .addParentStack(MainActivity.class)
                .addNextIntent(intent)
                .getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);

        // Build notification
        Notification.Builder notification = new Notification.Builder(this);
        notification.setContentTitle("TTS Reader");
        notification.setContentText("Voice Announcements Enabled");
        notification.setSmallIcon(R.drawable.ic_graphic_eq_black_24dp)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon));
        notification.setContentIntent(pIntent);
        Notification noti;

        noti = notification.build();

        // Keep the notification ongoing and non-clearable

        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The flags are set on the built Notification; the OR keeps any flags the builder already
        // set.
        noti.flags |= Notification.FLAG_NO_CLEAR|Notification.FLAG_ONGOING_EVENT;

        mNotifyManager.notify(NOTIFICATION_ID, noti);
    }



    /**
     * Applies the stored settings on leaving. super.onBackPressed finishes the activity first, but
     * the method keeps running: it reloads the flags, posts the status notification if any main
     * feature is on or cancels it if none is, and schedules the alarm when the time switch is on.
     * The sub-options Not2 and Music2 do not count toward keeping the notification.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getSharedPref();
        if((!tSwitchTime)&&(!tSwitchCall)&&(!tSwitchSMS1)&&(!tSwitchBat1)&&(!tSwitchBat2)&&(!tSwitchNot1)&&(!tSwitchMusic1)) {
            NotificationManager nMgr = (NotificationManager) getSystemService (NOTIFICATION_SERVICE);
            nMgr.cancel(NOTIFICATION_ID);

        }
        else{
            createnotification();
        }

        if (tSwitchTime){
            setAlarm(Interval);
        }

        Intent mainIntent = new Intent(this, MainActivity.class);
        // Finishing before startActivity keeps this screen from being left under MainActivity.
        this.finish();
        startActivity(mainIntent);
        return;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            // The up arrow runs the same steps as back, without calling super.onBackPressed, and
            // returns true to mark the item handled.
            case android.R.id.home:
                getSharedPref();
                if((!tSwitchTime)&&(!tSwitchCall)&&(!tSwitchSMS1)&&(!tSwitchBat1)&&(!tSwitchBat2)&&(!tSwitchNot1)&&(!tSwitchMusic1)) {
                    NotificationManager nMgr = (NotificationManager) getSystemService (NOTIFICATION_SERVICE);
                    nMgr.cancel(NOTIFICATION_ID);
                }
                else{
                    createnotification();
                }

                if (tSwitchTime){
                    setAlarm(Interval);
                }

                Intent mainIntent = new Intent(this, MainActivity.class);
                this.finish();
                startActivity(mainIntent);
                return true;

        }

        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies every stored switch flag into its field. The exit paths call this again so they see
     * changes made on this screen.
     */
    public void getSharedPref(){
        // Missing keys read as false.
        tSwitchCall = sharedpreferences.getBoolean(Switchstatecall,false);
        tSwitchSMS1 = sharedpreferences.getBoolean(Switchstatesms1,false);
        tSwitchSMS2 = sharedpreferences.getBoolean(Switchstatesms2,false);
        tSwitchBat1 = sharedpreferences.getBoolean(Switchstatebat1,false);
        tSwitchBat2 = sharedpreferences.getBoolean(Switchstatebat2,false);
        tSwitchNot1 = sharedpreferences.getBoolean(Switchstatenot1,false);
        tSwitchNot2 = sharedpreferences.getBoolean(Switchstatenot2,false);
        tSwitchMusic1 = sharedpreferences.getBoolean(Switchstatemusic1,false);
        tSwitchMusic2 = sharedpreferences.getBoolean(Switchstatemusic2,false);
        tSwitchTime = sharedpreferences.getBoolean(Switchstatetime,false);
    }

    /**
     * Collects the missing permissions among contacts, SMS and phone state. If none are missing it
     * returns true without asking. Otherwise it shows a dialog and returns false at once, before
     * the user answers: OK asks the system for just the missing ones, and Cancel only closes the
     * dialog.
     */
    private boolean checkAndRequestPermissions() {
        int readcontactsPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS);
        int readSMSPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        int readPhonePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (readcontactsPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_CONTACTS);
        }
        if (readSMSPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (readPhonePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please allow app access to your phone calls, SMS & Contacts, so you can be notified when you get a call or a message and get the contact name of the sender");
            builder.setCancelable(true);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(Settings_notification.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.create().show();
            return false;
        }
        return true;
    }

    /**
     * Returns true when RECORD_AUDIO is held. Otherwise it starts the system request and returns
     * false at once; the user's answer arrives through the activity's permission result callback,
     * not through this return value.
     */
    private boolean checkSpeechPermission(){
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted; request it
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.RECORD_AUDIO},
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        } else {
            return true;
            // Permission has already been granted
        }
    }

    /**
     * Reports whether NotificationService has notification access by searching the secure setting
     * that lists enabled listeners for its flattened component name. A null setting counts as no
     * access. Without access it opens the prompt and returns false.
     */
    public boolean CheckPermissionNotifications() {
        ComponentName cn = new ComponentName(context, NotificationService.class);
        String flat = android.provider.Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        final boolean enabled = flat!= null && flat.contains(cn.flattenToString());
        if (!enabled) {
            askPermissionNotification();
            return false;
        }
        return true;
    }
    /**
     * Enables the listener component before asking. OK opens the system notification access screen
     * and cancel just closes the dialog. Nothing waits for the result, so the user returns and
     * turns the switch on again.
     */
    public void askPermissionNotification(){
        //Launch the menu for the user to give access to notifications

        getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(), NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Please allow app notification access")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        startActivity(intent);
                        return;
                    }
                })
                .setNegativeButton("cancel", null);
        alertDialog.create().show();
    }
}
