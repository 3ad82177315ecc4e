/*
 * Shows and edits the app's settings. It reads every saved value from one private
 * SharedPreferences file when it starts, fills the switches, seek bars and text fields with those
 * values, and then writes each change back at once with apply(). The speed and pitch bars also
 * pass their values to a live textToSpeechHelper, so the test button speaks with the current
 * settings. The volume bar also changes the device's media volume. The text-selection and copy
 * switches need the overlay permission: without it they switch back off and show a dialog that
 * leads to the system permission page. The text-selection switch enables or disables
 * ProcessTextActivity, and the copy switch starts or stops Clipboard_Service. The keys are public
 * constants, so other classes can use them with the same preference file.
 */
package com.example.david.drawtest;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.example.david.drawtest.Services.Clipboard_Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Settings extends AppCompatActivity {

    /**
     * Name of the private SharedPreferences file that holds every key declared below; onCreate
     * opens it before anything else.
     */
    public static final String mypreference = "mypref2";

    // COLOR
    public static final String SColor = "SecondColorKey";
    public static final String darkTheme = "DarkTheme";

    // BUTTONS
    public static final String Switchautospeak = "Switchautospeak";
    public static final String Switchscreen = "switchScreen";
    public static final String Switchstate = "switchKey";

    public static final String processText = "processText";
    public static final String chkbox = "chkBOX";

    // THEME COLOR
    public static final String TColor = "colorKey";

    // SEEKBARS
    public static final String Size = "sizeKey";
    public static final String Volume = "volumeKey";
    public static final String Speed = "speedKey";
    public static final String Pitch = "pitchKey";

    // OTHER BUTTONS
    public static final String VolumeEnable = "VolumeEnable";
    public static final String Character = "minCharacter";
    public static final String Seconds = "numSeconds";
    public static final String SetDuration = "duration";
    public static final String dontReadKey = "dontReadKey";

    // TTS
    public static final String Engine = "engineKey";



    // OTHER
    boolean isBound = false;
    /**
     * These hold values loaded in onCreate. The text-field settings are stored and loaded as raw
     * strings, not parsed numbers, so they come back exactly as typed.
     */
    String tEngine, minChar, closePop, themecolor, duration;
    SharedPreferences sharedpreferences;
    Button testbt;
    EditText countnum, sectnum, sentancePause,ignoreChars;
    CheckBox checkBox;
    SwitchCompat autoSPeakSwitch, screenOnSwitch, volumeEnableSwitch ,copyText, darkSwitch,textOptions;
    SeekBar sb, seekbar, seekbarspeed, seekbarpitch;
    TextView tv, textview, textviewsize, textviewspeed, textviewpitch, tvTime;
    textToSpeechHelper ttsHelper;
    AudioManager audioManager;
    /**
     * Holds the last ignore list written by the ignoreChars watcher, with its spaces removed.
     */
    String tempString="" ;

    String dontReadStringArray;
    Context context = this;

    boolean volumeControl,state;
    /**
     * Filled in onCreate from the comma-separated string saved under dontReadKey.
     */
    List<String> dontReadList = new ArrayList<>();
    boolean tSwitchAutospeak,tSwitchScreen,tSwitch,tDarkTheme,tSwitchTextOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are opened and LoadTheme runs before super.onCreate and setContentView, so
        // the layout inflates after the theme code has run. A missing color key falls back to
        // "blue".
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        themecolor = sharedpreferences.getString(TColor, "blue");
        Theme_MainActivity theme = new Theme_MainActivity();
        theme.LoadTheme(themecolor, Settings.this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);

        Toolbar toolbar = (Toolbar) findViewById(com.davidnac.ttsreaderfree.R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // The home-as-up arrow comes back as android.R.id.home in onOptionsItemSelected, which
        // finishes the activity.
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle(R.string.settings);

        // get values
        volumeControl = sharedpreferences.getBoolean(VolumeEnable, true);
        tEngine = sharedpreferences.getString(Engine,  "com.google.android.tts");
        minChar = sharedpreferences.getString(Character,  "0");
        closePop = sharedpreferences.getString(Seconds,  "5");
        duration = sharedpreferences.getString(SetDuration, "0");
        dontReadStringArray = sharedpreferences.getString(dontReadKey, "");
        // Example: a stored "a,,b" splits into "a", "" and "b", and removeAll then drops the empty
        // entry, giving [a, b]. An empty stored string splits into a single "" and so ends up as
        // an empty list.
        dontReadList = new ArrayList<String>(Arrays.asList(dontReadStringArray.split(",")));
        dontReadList.removeAll(Arrays.asList("", null));

        // Seek bar values are stored as raw progress steps, not as scaled values. The second color
        // falls back to R.color.Blue when none is saved.
        final int volume = sharedpreferences.getInt(Volume, 10);
        final int size = sharedpreferences.getInt(Size, 20);
        final int speed = sharedpreferences.getInt(Speed, 10);
        final int pitch = sharedpreferences.getInt(Pitch, 10);
        final int systemColor = getResources().getColor(R.color.Blue);
        final int secondColor = sharedpreferences.getInt(SColor, systemColor);
        state = sharedpreferences.getBoolean(chkbox, false);
        tSwitchScreen = sharedpreferences.getBoolean(Switchscreen, false);
        tDarkTheme = sharedpreferences.getBoolean(darkTheme, false);
        tSwitchTextOption= sharedpreferences.getBoolean(processText,false);
        tSwitch =  sharedpreferences.getBoolean(Switchstate, false);
        tSwitchAutospeak = sharedpreferences.getBoolean(Switchautospeak, true);
        // The single helper used by the speed and pitch listeners and by the test button.
        // onDestroy shuts it down.
        ttsHelper = new textToSpeechHelper();
        ttsHelper.start(Settings.this, false, "");

        // switches
        volumeEnableSwitch = (SwitchCompat) findViewById(R.id.simpleSwitchVolume);
        screenOnSwitch = (SwitchCompat) findViewById(R.id.simpleSwitchScreen);
        darkSwitch= (SwitchCompat) findViewById(R.id.simpleSwitchTheme);
        copyText = (SwitchCompat) findViewById(R.id.switch_copy);
        textOptions = (SwitchCompat) findViewById(R.id.switch_select);
        autoSPeakSwitch = (SwitchCompat) findViewById(R.id.switch_auto_start);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        sb = (SeekBar) findViewById(R.id.seekBar1);
        tv = (TextView) findViewById(com.davidnac.ttsreaderfree.R.id.textView1);
        tvTime = (TextView) findViewById(R.id.textViewTime);
        testbt = (Button) findViewById(R.id.button);
        countnum = (EditText) findViewById(R.id.edittext);
        sectnum = (EditText) findViewById(R.id.edittextTime);
        sentancePause = (EditText) findViewById(R.id.edittext17);
        ignoreChars =(EditText)findViewById(R.id.edittext22);

        LinearLayout linearLayoutCopy = findViewById(R.id.copyTextLinearLayout);
        linearLayoutCopy.setVisibility(View.GONE);

        // On Android 10 and later, which is above API 28 (P), the self-close row and the
        // character-count row are hidden.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            LinearLayout lnCloseApp = findViewById(R.id.self_close_ln);
            LinearLayout lnAppCharCount = findViewById(R.id.char_count_ln);
            lnCloseApp.setVisibility(View.GONE);
            lnAppCharCount.setVisibility(View.GONE);
        }

        // The checkbox state decides whether the seconds field and its label can be edited. The
        // click listener below keeps them in step.
        checkBox.setChecked(state);
        tvTime.setEnabled(state);
        sectnum.setEnabled(state);

        // for devices below android 6
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LinearLayout lnCloseApp = findViewById(R.id.lv_pt);
            lnCloseApp.setVisibility(View.GONE);

            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean(Switchautospeak, false);
            editor.apply();
        }

        // Both divider views take the saved second color.
        findViewById(R.id.view1).setBackgroundColor(secondColor);
        findViewById(R.id.view2).setBackgroundColor(secondColor);

        //volume seek bar
        seekbar = (SeekBar) findViewById(R.id.seekBar);
        textview = (TextView) findViewById(R.id.textView23);
        textviewsize = (TextView) findViewById(R.id.textView22);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The stream maximum is also used by the volume listener to turn the bar's 20 steps into
        // stream volume units.
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        seekbar.setMax(maxVolume);

        //speed seek bar
        seekbarspeed = (SeekBar) findViewById(R.id.seekBar2);
        textviewspeed = (TextView) findViewById(R.id.textView24);

        // pitch seek bar
        seekbarpitch = (SeekBar) findViewById(R.id.seekBar3);
        textviewpitch = (TextView) findViewById(R.id.textView25);

        //set max values
        sb.setMax(40);
        seekbar.setMax(20);
        seekbarspeed.setMax(25);
        seekbarpitch.setMax(20);

        // set loaded values
        sb.setProgress(size);
        seekbar.setProgress(volume);
        seekbarspeed.setProgress(speed);
        seekbarpitch.setProgress(pitch);
        textviewsize.setText("" + size);
        // Example: the default volume step 10 shows as 50%, and the default speed 10 shows as
        // x1.0.
        textview.setText((volume * 5) + "%");
        textviewspeed.setText("x" + (float) speed / 10);
        textviewpitch.setText("x" + (float) pitch / 10);
        countnum.setText(minChar);
        sectnum.setText(closePop);
        sentancePause.setText(duration);
        ignoreChars.setText(dontReadStringArray);

        // When volume control is off, the volume bar is greyed out. The volume switch below turns
        // it back on.
        if (!volumeControl) {
            seekbar.setEnabled(false);
        }

        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // setTextSize(float) works in scaled pixels, so tv previews the chosen size
                // directly.
                textviewsize.setText("" + progress); //show size
                tv.setTextSize(progress); // set textSize

                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt(Size, progress);
                editor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Example: progress 7 shows 35%. With a stream maximum of 15, the volume set below
                // is 7*15/20 = 105/20 = 5, because integer division drops the remainder.
                textview.setText((progress * 5) + "%"); //set percentage
                // This changes the device's media stream volume, not just an app setting. Flags 0
                // means no system volume UI appears. It runs on every progress change, whether or
                // not the user caused it.
                // The 20 steps are scaled to the stream's own range, so 50% is half of its maximum.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress * maxVolume / 20, 0); // set volume

                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt(Volume, progress);
                editor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        seekbarspeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                textviewspeed.setText("x" + (float) progress / 10); //show multiplier

                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt(Speed, progress);
                editor.apply();

                // The raw step (0 to 25) goes to the helper, so a later test speaks at the new
                // speed without reloading preferences.
                ttsHelper.setSpeed(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        seekbarpitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                textviewpitch.setText("x" + (float) progress / 10); //show multiplier

                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt(Pitch, progress);
                editor.apply();

                // Pitch is passed the same way as speed: the raw step, 0 to 20.
                ttsHelper.setPitch(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        // Each text watcher stores the field's text as typed. Empty text is never saved, so
        // clearing a field keeps the previously saved value.
        countnum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    sharedpreferences.edit().putString(Character, s.toString()).apply();
                }
            }
        });

        sectnum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    sharedpreferences.edit().putString(Seconds, s.toString()).apply();
                }
            }
        });

        sentancePause.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    sharedpreferences.edit().putString(SetDuration, s.toString()).apply();
                }
            }
        });


        ignoreChars.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed before saving; for example, "a, b" is stored as "a,b", which
                // matches the comma split done in onCreate. As with the other fields, clearing
                // this one leaves the old list saved.
                if (!s.toString().equals("")) {

                    tempString= s.toString().replace(" ","");
                    sharedpreferences.edit().putString(dontReadKey, tempString).apply();

                }
            }
        });

        // onClick runs after the checkbox has toggled, so isChecked already gives the new state,
        // and that state is saved.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    sectnum.setEnabled(true);
                    tvTime.setEnabled(true);
                } else {
                    sectnum.setEnabled(false);
                    tvTime.setEnabled(false);
                }
                sharedpreferences.edit().putBoolean(chkbox, checkBox.isChecked()).apply();
            }
        });

        // Speaks through the running helper, so the speed and pitch set by the bars take effect
        // without reopening the screen.
        testbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ttsHelper.speak("this is a test");
            }
        });


        // Each switch gets its saved state before its listener is attached, so loading the screen
        // does not write preferences, start services or ask for permissions.
        autoSPeakSwitch.setChecked(tSwitchAutospeak);
        autoSPeakSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches simply save the switch's new state under Switchautospeak.
                if (autoSPeakSwitch.isChecked()) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchautospeak, true);
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchautospeak, false);
                    editor.apply();
                }

            }
        });


        volumeEnableSwitch.setChecked(volumeControl);
        // Besides saving the flag, this switch enables or disables the volume seek bar to match
        // it.
        volumeEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (volumeEnableSwitch.isChecked()) {
                    seekbar.setEnabled(true);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(VolumeEnable, true);
                    editor.apply();
                } else {
                    seekbar.setEnabled(false);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(VolumeEnable, false);
                    editor.apply();
                }
            }
        });

        // Saves whether the screen-on option is chosen. Nothing else in this activity reads it
        // after onCreate.
        screenOnSwitch.setChecked(tSwitchScreen);
        screenOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (screenOnSwitch.isChecked()) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchscreen, true);
                    editor.apply();

                } else {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchscreen, false);
                    editor.apply();
                }
            }
        });

        darkSwitch.setChecked(tDarkTheme);
        // Saves the dark theme flag only; this listener does not change the current screen.
        darkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (darkSwitch.isChecked()) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(darkTheme, true);
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(darkTheme, false);
                    editor.apply();
                }
            }
        });

        textOptions.setChecked(tSwitchTextOption);
        textOptions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (textOptions.isChecked()) {
                    // The permission is checked each time the switch turns on, because the user
                    // may have granted or revoked it since the screen opened.
                    final boolean allowDraw = isSystemAlertPermissionGranted(Settings.this);
                    if (allowDraw) {
                        // The component state is changed first and the flag saved after, so the
                        // saved flag follows a granted permission only.
                        enableProcessText(); // enable the text selection activity
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putBoolean(processText, true);
                        editor.apply();
                    } else {
                        // CompoundButton does not call this listener again while it runs, so the
                        // switch only goes back off.
                        textOptions.setChecked(false);
                        askPermissionOverlay(); // notify the user to allow permission
                    }
                } else {
                    // Turning the switch off needs no permission check; it disables the component
                    // and clears the flag.
                    disableProcessText();
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(processText, false);
                    editor.apply();
                }
            }
        });

        copyText.setChecked(tSwitch);
        copyText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (copyText.isChecked()) {
                    final boolean allowDraw = isSystemAlertPermissionGranted(Settings.this);
                    if (allowDraw) {
                        // The service is started only if it is not already running, so
                        // startService is not sent to a running instance again.
                        if (!isMyServiceRunning(Clipboard_Service.class)) {
                            startClipService(); // call the background service
                        }
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putBoolean(Switchstate, true);
                        editor.apply();
                    } else {
                        // CompoundButton does not call this listener again while it runs, so the
                        // switch only goes back off.
                        copyText.setChecked(false);
                        askPermissionOverlay(); // notify the user to allow permission
                    }
                } else {
                    // The running check is done first, so stopService is called only for a running
                    // instance.
                    if (isMyServiceRunning(Clipboard_Service.class)) {
                        stopClipService();
                    }
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstate, false);
                    editor.apply();
                }
            }
        });
    }


    /**
     * Starts Clipboard_Service with an explicit intent to this app's own service class.
     */
    public void startClipService() {
        Intent svc = new Intent(this, Clipboard_Service.class);
        startService(svc);
    }

    /**
     * Stops the same service through a matching explicit intent.
     */
    public void stopClipService() {
        Intent i = new Intent(this, Clipboard_Service.class);
        stopService(i);
    }

    /**
     * Scans the running services and matches them by fully qualified class name. On newer Android
     * versions getRunningServices lists only the caller's own services, which is enough for this
     * app's own service.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enabling ProcessTextActivity makes it a target for selected text again. The package manager
     * keeps this state across restarts, and DONT_KILL_APP stops the change from killing the
     * running process.
     */
    public void enableProcessText() {
        PackageManager p = getPackageManager();
        ComponentName componentName = new ComponentName(getApplicationContext(), ProcessTextActivity.class);
        p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Disables the same component with the same flag, so it stops receiving selected text until it
     * is enabled again.
     */
    public void disableProcessText() {
        PackageManager p = getPackageManager();
        ComponentName componentName = new ComponentName(getApplicationContext(), ProcessTextActivity.class);
        p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }


    /**
     * Before Android 6 the overlay permission is granted at install time, so it is treated as
     * granted. From Android 6 on, canDrawOverlays gives the current answer.
     */
    public boolean isSystemAlertPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true; //Android version is lower than 6.0
        }
        return android.provider.Settings.canDrawOverlays(context);
    }

    public void askPermissionOverlay() {

        // Cancelable dialog: OK opens the system overlay page with request code 22, and Cancel
        // only closes it. Either way the switch has already been turned back off.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please allow app to overlay other apps, this is needed for the floating player to be able to appear anytime you select text.\n\nPlease note:\n After granting permission, you will have to press the switch again to enable the pop-up player.");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // go to settings
                        requestSystemAlertPermission(Settings.this, 22);
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Static, so any Activity can use it. It does nothing below Android 6, where there is no such
     * settings page.
     */
    public static void requestSystemAlertPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        final String packageName = activity.getPackageName();
        // The package: URI opens the overlay page for this app rather than the general list.
        final Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

    }

    /**
     * The helper is shut down before super.onDestroy so its speech engine is released along with
     * this screen; the null check covers a destroy that comes before onCreate set it.
     */
    @Override
    public void onDestroy() {

        if (ttsHelper != null) {
            ttsHelper.ttsShutDown();
        }
        super.onDestroy();
    }

    /**
     * finish() followed by the default back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();

    }

    /**
     * Only the toolbar's home arrow is handled here, by finishing; every other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
