/*
 * Runs the app's main screen, which fills an editable text box and reads its contents aloud with
 * TextToSpeech, one clause at a time, highlighting each clause as it is spoken. The text can come
 * from the clipboard, shared plain text, a web page fetched with Jsoup, a PDF parsed with PdfBox,
 * a saved text file or bookmark extras. Pressing play calls getReady, which records the offsets
 * where clauses end in list. spanText then highlights and speaks the clause at index, and the
 * utterance listener's onDone raises index and calls spanText again until list runs out. The
 * engine is created in onCreate or setEngine; onInit finishes setup on a worker thread, and
 * isLoaded blocks playback and the language picker until it is done. Settings live in one
 * SharedPreferences file read in onCreate and onStart, and further dialogs export WAV audio, save
 * bookmarks and browse files.
 */
package com.example.david.drawtest;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.OpenableColumns;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.david.drawtest.Adapters.CustomListFlags;
import com.example.david.drawtest.Adapters.Engine_Adapter;
import com.example.david.drawtest.Adapters.fileBrowserAdapter;
import com.example.david.drawtest.Receivers.BootReceiver;
import com.example.david.drawtest.Services.Clipboard_Service;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.ads.consent.ConsentForm;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.vincent.filepicker.activity.NormalFilePickActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Receives three kinds of callback: navigation drawer selections, TextToSpeech initialization and
 * bottom-sheet button clicks.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,TextToSpeech.OnInitListener,
        BottomSheetDialog.BottomSheetListener {
    private static final String TAG = "TestTTS";
    /**
     * The SharedPreferences file name, followed by the keys for each stored setting; onCreate and
     * onStart read them with their own defaults.
     */
    public static final String mypreference = "mypref2";
    public static final String TColor = "colorKey";
    public static final String SColor = "SecondColorKey";
    public static final String Volume = "volumeKey";
    public static final String VolumeEnable = "VolumeEnable";
    public static final String Size = "sizeKey";
    public static final String Speed = "speedKey";
    public static final String Pitch = "pitchKey";
    public static final String Switchstate = "switchKey";
    public static final String FirstTime = "firstTimekey";
    public static final String Engine = "engineKey";
    public static final String VoiceLang = "voiceKey";
    public static final String VoicePos= "voiceposKey";
    public static final String Switchscreen= "switchScreen";
    public static final String darkTheme = "DarkTheme";
    public static final String SetDuration = "duration";
    public static final String upgradePayment = "upgradePayment";
    public static final String rateCount = "RateCountKey";
    public static final String dontReadKey = "dontReadKey";
    /**
     * Static copy of the secondary color, set from the stored SColor value in onCreate.
     */
    public static int  BoxColor;
    private static final int REQUEST_CODE_OPEN_DOCUMENT = 232; //Identifier for the file picker activity result
    String dontReadStringArray;
    /**
     * Phrases to strip out before speaking. onStart rebuilds it from a comma-separated string, and
     * speakText uses it only when it has entries.
     */
    List<String> dontReadList = new ArrayList<>();
    boolean volumeControl;
    EditText clipb;
    BottomSheetDialog bottomSheetDialog;
    TextView title;
    TextToSpeech tts;
    ClipboardManager myClipboard ;
    /**
     * pDialog covers engine startup and is dismissed by onInit on a first start; pDialog2 covers
     * PDF loading in AsyncTaskPdf.
     */
    private ProgressDialog pDialog;
    private ProgressDialog pDialog2;
    private ConsentForm form;
    /**
     * Ends with a slash, so file names are appended directly, as in exportToAudioFile and
     * buttonSave.
     */
    private static final String AUDIO_DIRECTORY_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/TTS Reader/";
    private static final String MAIN_DIRECTORY_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    FloatingActionButton fab;
    /**
     * Reading cursor shared by getReady, spanText and the utterance listener: startSpan and
     * endSpan bound the clause being highlighted, index points into list, and alltext with
     * alltextlen is the snapshot of the box being read.
     */
    int initVolume,tVolume,tSize,tPitch,tSpeed,tVoicePos,secondary,alltextlen,startSpan,page=0,endSpan,DialogCount;
    Target ta1,ta2,ta3, ta4;
    /**
     * speakAfterRotate is set from saved state in onRestoreInstanceState and consumed by onInit,
     * which resumes reading once the new engine is ready.
     */
    Boolean tSwitch,tFirst,tDarkTheme,speakAfterRotate=false,tSwitchScreen;
    String tEngine,alltext,WholeTextFull,Selectedengine,text,tVoiceName,duration;
    SpannableString spannableString;
    int tutorial = 0;
    private boolean isLoaded = false;
    private boolean firstTime = true;
    ShowcaseView showcaseView;
    SharedPreferences sharedpreferences;
    AudioManager audioManager;
    AssetManager assetManager;
    String themecolor;
    AdMobHelper adMobHelper;
    int index = 0;
    /**
     * Offsets of each clause's last character in alltext, in increasing order; the last entry is
     * always alltextlen - 1.
     */
    List<Integer> list = new ArrayList<>();
    /**
     * Start offset of the clause currently spoken, kept apart from startSpan because spanText
     * moves startSpan ahead before speaking; onSaveInstanceState stores it so reading restarts at
     * that clause.
     */
    int startSpanForRotate;
    ImageView im1,im2,im3,im4;
    /**
     * Current directory or file path in the file browser dialogs, shared and changed by several
     * listeners and by BuildMenuDialog.
     */
    String fullPath = MAIN_DIRECTORY_PATH, toSpeak;
    /**
     * Bookmark fields taken from the launching intent's extras; UpdatePlan writes back to
     * rowFromDB with the stored date and title.
     */
    String bookmarkFromDB,textFromDB,titleFromDB,dateFromDB;
    int rowFromDB;
    List<String> fileList = new ArrayList<>();
    List<String> browseList = new ArrayList<>();
    fileBrowserAdapter browseAdapter;
    /**
     * True once a bookmark was loaded from extras, so a save updates that row instead of
     * inserting; delete and reset set it back to false.
     */
    boolean editFromDB = false;
    boolean purchaseState;
    PowerManager.WakeLock wakeLock;
    /**
     * Reads every stored setting, applies volume and theme, wires up the buttons, drawer and
     * pop-up switch, creates the engine, then picks the text source: clipboard first, overridden
     * by a shared intent or by bookmark extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is loaded before super.onCreate and setContentView so that the views inflated
        // below already use it.
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        themecolor = sharedpreferences.getString(TColor, "blue");
        Theme_MainActivity theme = new Theme_MainActivity();
        theme.LoadTheme(themecolor, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts__reader);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        volumeControl = sharedpreferences.getBoolean(VolumeEnable, true);
        tVolume = sharedpreferences.getInt(Volume, 10);
        tSize = sharedpreferences.getInt(Size, 20);
        tSpeed = sharedpreferences.getInt(Speed, 10);
        tPitch = sharedpreferences.getInt(Pitch, 10);
        tSwitch = sharedpreferences.getBoolean(Switchstate, false);
        tFirst = sharedpreferences.getBoolean(FirstTime, true);
        tEngine = sharedpreferences.getString(Engine, "com.google.android.tts");
        Selectedengine = tEngine;
        tVoiceName = sharedpreferences.getString(VoiceLang, "English");
        // 5000 marks "no voice chosen yet"; onInit checks for it and falls back to US English.
        tVoicePos = sharedpreferences.getInt(VoicePos, 5000);
        tSwitchScreen = sharedpreferences.getBoolean(Switchscreen, false);
        tDarkTheme = sharedpreferences.getBoolean(darkTheme, false);
        // Pause after each clause in milliseconds, kept as a string; speakText parses it with
        // Integer.parseInt, so it must hold a whole number such as the default "0".
        duration = sharedpreferences.getString(SetDuration, "0");
        int initColor= getResources().getColor(R.color.Blue);
        secondary = sharedpreferences.getInt(SColor, initColor);
        BoxColor=secondary;
        purchaseState = sharedpreferences.getBoolean(upgradePayment, false);
        if(volumeControl){
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // initVolume keeps the user's level so onStop and onDestroy can restore it. With the
            // default 10 and a stream maximum of 15, the next call sets 10 * 15 / 20 = 7 by
            // integer division.
            initVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The stored volume is in 20 steps of 5%, scaled to the stream's own range.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, tVolume * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 20, 0); //Set to custom volume
        }

        clipb = findViewById(R.id.Clipb);
        if (tDarkTheme) {
            clipb.setBackgroundColor(getResources().getColor(R.color.DarkTheme));
            clipb.setTextColor(Color.WHITE);
        }
        clipb.setFocusable(true);
        clipb.setFocusableInTouchMode(true);
        clipb.setVerticalScrollBarEnabled(true);
        clipb.setCursorVisible(true);
        title =  findViewById(R.id.toolbar_title);
        title.setText("");
        fab = findViewById(R.id.fab);
        myClipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // On Lollipop exactly the tint goes through the button's support method; every other
        // version uses ViewCompat.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            fab.setSupportBackgroundTintList(ColorStateList.valueOf(secondary));} else {
            ViewCompat.setBackgroundTintList(fab, ColorStateList.valueOf(secondary));
        }
        // firstTime is true in every new instance, so this dialog shows on each creation,
        // including after rotation; onInit dismisses it only while firstTime is still true.
        if (firstTime) {
            pDialog = new ProgressDialog(this);
            pDialog.setTitle("Initializing TTS Engine");
            pDialog.setMessage("Please wait...");
            pDialog.show();
        }
        im1= findViewById(R.id.action1);
        im2= findViewById(R.id.action2);
        im3= findViewById(R.id.action3);
        im4= findViewById(R.id.action4);
        im1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CheckPermissionStorage returns 1 only when permission is already granted;
                // otherwise it opens the explanation dialog and returns 0, so the user has to tap
                // again after granting.
                if( CheckPermissionStorage()==1){
                    openFilePicker();
                }

            }
        });
        im2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if( CheckPermissionStorage()==1) {

                    // The output folder is created before the name dialog opens, because
                    // exportToAudioFile writes straight into it.
                    File dir= new File( AUDIO_DIRECTORY_PATH);
                    if (!dir.exists()){
                        dir.mkdirs();
                    }
                    if (!clipb.getText().toString().isEmpty()) {
                        // Type 0 of BuildNameDialog exports audio, any other type saves a
                        // bookmark.
                        BuildNameDialog(0);
                    } else {
                        Toast.makeText(MainActivity.this, "Text box is empty!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        im3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!clipb.getText().toString().isEmpty()) {
                    BuildNameDialog(1);
                } else {
                    Toast.makeText(MainActivity.this, "Text box is empty!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        im4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!clipb.getText().toString().isEmpty()){
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, clipb.getText().toString());
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share text to"));
                }else {
                    Toast.makeText(MainActivity.this, "Text box is empty!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Binds to the stored engine package; onInit is called back once binding finishes, and
        // until then isLoaded stays false.
        tts = new TextToSpeech(this,this,tEngine);
        toolbar.findViewById(R.id.toolbar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isLoaded is raised by onInit's worker thread, so the language list is built only
                // from a ready engine.
                if (isLoaded) {
                    List<String> languages = initSupportedLanguages();
                    searchDialog(languages);
                } else {
                    Toast.makeText(MainActivity.this, "Engine is still initializing", Toast.LENGTH_SHORT).show();
                }

            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoaded) {
                    // Stopping leaves the caret where spanText put it, at the end of the clause
                    // that was playing, so the next play press resumes from that offset through
                    // getReady.
                    if (tts.isSpeaking()) {
                        tts.stop();
                        fab.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        clipb.setFocusable(true);
                        clipb.setFocusableInTouchMode(true);
                    } else {
                        fab.setImageResource(R.drawable.ic_pause_black_24dp);
                        // Editing is blocked while reading because spanText keeps replacing the
                        // box contents from alltext, and the offsets in list refer to that
                        // snapshot.
                        clipb.setFocusable(false);
                        clipb.setFocusableInTouchMode(false);
                        if(tSwitchScreen){
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        getReady();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Engine is still initializing", Toast.LENGTH_SHORT).show();
                }

            }
        });
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View hView =  navigationView.getHeaderView(0);
        final SwitchCompat headerswitch = (SwitchCompat) hView.findViewById(R.id.simpleSwitch1);
        // Header background fades from the chosen secondary color at the top to near-black at the
        // bottom.
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { secondary ,0xFF131313});
        g.setCornerRadius(0f);
        hView.setBackground(g);
        headerswitch.setVisibility(View.GONE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        //force switch to false
        editor.putBoolean(Switchstate, false);
        editor.apply();
        // tSwitch still holds the value read before the reset above, so the hidden switch shows
        // the old state while the stored value is now false.
        headerswitch.setChecked(tSwitch);
        if (tSwitch) {
            headerswitch.setText(R.string.pop_up_player_e);
        } else {
            headerswitch.setText(R.string.pop_up_player_d);
        }
        headerswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If the overlay permission is missing, setChecked(false) below only turns the
                // switch back off: CompoundButton does not call this listener again while it runs.
                if(headerswitch.isChecked()){
                    if(isSystemAlertPermissionGranted(MainActivity.this)) {
                        headerswitch.setText(R.string.pop_up_player_e);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putBoolean(Switchstate, true);
                        editor.apply();
                       if(!isMyServiceRunning(Clipboard_Service.class)){
                           startClipService();}


                        // The boot receiver component is enabled only together with the pop-up
                        // player and disabled again when it is switched off; DONT_KILL_APP keeps
                        // the running process alive through the change.
                        PackageManager pm  = getPackageManager();
                        ComponentName componentName = new ComponentName(getApplicationContext(), BootReceiver.class);
                        pm.setComponentEnabledSetting(componentName,
                               PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);

                    }else{
                        headerswitch.setChecked(false);
                        askPermissionOverlay();

                    }

                }else {
                    headerswitch.setText(R.string.pop_up_player_d);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(Switchstate, false);
                    editor.apply();
                    if(isMyServiceRunning(Clipboard_Service.class)){
                        stopClipService();}

                    PackageManager pm  = getPackageManager();
                    ComponentName componentName = new ComponentName(getApplicationContext(), BootReceiver.class);
                    pm.setComponentEnabledSetting(componentName,
                      PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                       PackageManager.DONT_KILL_APP);
                }
            }
        });


        // The text is empty when there is no clip, the clip has no items, or the first item has no
        // text, such as an item carrying only a URI.
        ClipData clip = myClipboard.getPrimaryClip(); //grab clipboard text
        if (clip == null || clip.getItemCount() ==0 ||(clip.getItemCount() > 0 && clip.getItemAt(0).getText()==null)){
        text = "";
    } else{
         text = clip.getItemAt(0).getText().toString();}
        clipb.setText(text);
        clipb.setTextSize(TypedValue.COMPLEX_UNIT_SP,tSize);
        // Shared content overrides the clipboard text: plain text goes through handleSendText,
        // while a PDF is parsed by AsyncTaskPdf from the intent's EXTRA_STREAM.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        //this intent section comes from sending text or web site or pdf to the app
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent);
            } else if ("application/pdf".equals(type)) {
                new AsyncTaskPdf(intent,null,null).execute();
            }
        }
        // Bookmark extras are applied last, so they override both the clipboard and a shared text.
        Bundle extras = getIntent().getExtras();
        //restore a bookmarked entry passed in the extras
        if(extras != null) {
            textFromDB = extras.getString("text");
            bookmarkFromDB = extras.getString("bookmark");
            titleFromDB = extras.getString("title");
            dateFromDB = extras.getString("date");
            rowFromDB = extras.getInt("row");
           // All four extras must be present; bookmark must be a decimal caret offset that lies
           // inside the restored text, since it is parsed with Integer.valueOf and passed to
           // setSelection.
           if(textFromDB !=null && bookmarkFromDB!=null && titleFromDB != null && dateFromDB!=null){
               clipb.setText(textFromDB);
               clipb.setSelection(Integer.valueOf(bookmarkFromDB));
               editFromDB=true;
           }
        }

        // The tutorial runs only on the first launch; the flag is cleared at once, so leaving
        // early does not bring it back.
        if(tFirst){
            Tutorial();
            SharedPreferences.Editor editor2 = sharedpreferences.edit();
            editor2.putBoolean(FirstTime,false);
            editor2.apply();
        }
        // The ad helper exists only for unpaid users; every showInterstitial call in this class
        // checks purchaseState first, because adMobHelper stays null otherwise.
        if(!purchaseState){
        adMobHelper = new AdMobHelper();

        adMobHelper.checkForConsent(this,null);}

        // Counts one more creation toward the rating prompt; see rateAppCheck.
        rateAppCheck();
    }

    /**
     * Saves only three values: whether speech was playing, the full text, and the start of the
     * clause being spoken.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super drops everything the framework saved, including view state, so a
        // restore depends only on the three keys written next.
        outState.clear();
        outState.putBoolean("isSpeaking", tts.isSpeaking());
        outState.putString("text", clipb.getText().toString());
        outState.putInt("position", startSpanForRotate);
        Log.d("track speak", "saving set selected "+startSpanForRotate);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // startSpan becomes the start of the clause that was speaking, and the caret is placed
        // there so getReady resumes at that clause.
        startSpan  = savedInstanceState.getInt("position");
        String ClipboardText = savedInstanceState.getString("text");
        speakAfterRotate =savedInstanceState.getBoolean("isSpeaking");
        clipb.setText(ClipboardText);
        Log.d("track speak", "set selected start "+startSpan);
        // The caret is set only when the offset lies inside the restored text, which keeps
        // setSelection in range.
        if(clipb.getText().toString().length()> startSpan) {
            clipb.setSelection(startSpan);
        }

        Log.d("track speak", "get selected start "+clipb.getSelectionStart());
        if (!speakAfterRotate) {
            return;
        }
        // The pause icon and focus are set to match the playing state that the play button sets,
        // because onInit starts reading again as soon as the new engine is ready.
        fab.setImageResource(R.drawable.ic_pause_black_24dp);
        clipb.setFocusable(false);
        clipb.setFocusableInTouchMode(false);
        if(tSwitchScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onDestroy() {

        // Releases the engine connection and puts back the user's media volume; the dialogs are
        // dismissed so they do not outlive the window.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if(pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();}
        if(pDialog2 != null && pDialog2.isShowing()){
            pDialog2.dismiss();}
        if(audioManager!=null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, initVolume, 0); //Reset to users volume
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While a tutorial overlay shows, back only hides it and never closes the drawer or the
        // activity. One already hidden, by a touch outside it, is passed over.
        if (showcaseView != null && showcaseView.isShowing()) {
            showcaseView.hide();
            showcaseView = null;
        } else {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tts__reader, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Clearing stops speech and resets the reading UI and cursor; a later bookmark save then
        // inserts a new row.
        if (id == R.id.action_delete) {
            tts.stop();
            clipb.setText("");
            fab.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            index =0;
            clipb.setFocusable(true);
            clipb.setFocusableInTouchMode(true);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            editFromDB=false;
            Toast.makeText(this, "Text cleared", Toast.LENGTH_SHORT).show();

            return true;
        }else if (id == R.id.action_list){
            BuildNameDialog(1);

            return true;

        }
        else if (id == R.id.ic_action_reset) {
            // Writing the same string back removes the BackgroundColorSpan added by spanText,
            // because a plain String carries no spans.
            tts.stop();
            WholeTextFull = clipb.getText().toString();
            clipb.setText(WholeTextFull);
            fab.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            index =0;
            clipb.setFocusable(true);
            clipb.setFocusableInTouchMode(true);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            editFromDB=false;
            return true;

        } else if (id == R.id.action_export) {
            if( CheckPermissionStorage()==1){

                File dir= new File( AUDIO_DIRECTORY_PATH );
                if (!dir.exists()){
                    dir.mkdirs();
                }
                BuildNameDialog(0);}
            return true;
        } else if (id == R.id.action_clear_clipboard) {
            // Empties the system clipboard as well as the box, so the next onCreate also starts
            // empty.
            ClipData clip = ClipData.newPlainText("text", "");
            myClipboard.setPrimaryClip(clip);
            tts.stop();
            clipb.setText("");
            fab.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            index = 0;
            clipb.setFocusable(true);
            clipb.setFocusableInTouchMode(true);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return true;
        } else if (id == R.id.action_engine) {
            buildEngineSpinnerV2();
            return true;
        }else if (id == R.id.action_sharetxt) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, clipb.getText().toString());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share text to"));
            return true;
        }else if (id ==android.R.id.home){
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Languages can only be installed when some activity handles the INSTALL_TTS_DATA action;
        // the install request is then sent to the package named in Selectedengine.
        if (id == R.id.nav_download) {
            final String SERVICE_TTS_ACTION = "android.speech.tts.engine.INSTALL_TTS_DATA";
            final PackageManager pm = getPackageManager();
            Intent testIntent =  new Intent();
            testIntent.setAction(SERVICE_TTS_ACTION);
            final ResolveInfo rInfo =
                    pm.resolveActivity(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

            if (!isLoaded || rInfo == null){
                Toast.makeText(MainActivity.this, "Engine is still initializing", Toast.LENGTH_SHORT).show();

            }
            else if( isAppInstalled(this,"com.svox.pico") ){
                Toast.makeText(MainActivity.this, "Can't install languages for selected engine", Toast.LENGTH_SHORT).show();

            }else {
                String installVoice = "android.speech.tts.engine.INSTALL_TTS_DATA";
                try {
                    Intent en = new Intent(installVoice);
                    en.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    en.setPackage(Selectedengine);
                    startActivity(en);
                } catch (Exception e) {
                    Log.e("install_data", e.getLocalizedMessage());
                }
            }

        } else if (id == R.id.nav_theme) {
            Intent intent = new Intent(MainActivity.this, Theme_MainActivity.class);
            startActivity(intent);
            if(!purchaseState){
            adMobHelper.showInterstitial();}

        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(MainActivity.this, Settings.class);
            startActivity(intent);

        } else if (id == R.id.nav_reading_settings) {
            Intent intent = new Intent(MainActivity.this, Settings_notification.class);
            startActivity(intent);

        }else if (id == R.id.nav_bookmark){
            Intent intent = new Intent(MainActivity.this, BookmarkActivity.class);
            startActivity(intent);
            if(!purchaseState){
            adMobHelper.showInterstitial();}
        }  else if (id == R.id.nav_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "I thought you might like this app: https://play.google.com/store/apps/details?id=" + getPackageName());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share text to"));

        }else if (id == R.id.nav_remove_ads) {
            Intent intent = new Intent(MainActivity.this, purchaseActivityKotlin.class);
            startActivity(intent);

        }
        else if (id == R.id.about) {
            Intent intent = new Intent(MainActivity.this, About.class);
            startActivity(intent);

        } else if (id == R.id.nav_tutorial) {
            tutorial= 0;
            Tutorial();

        } else if(id == R.id.nav_ocr){
            if( CheckPermissionCamera()==1) {
            Intent intent2 = new Intent(MainActivity.this, OcrCaptureActivity.class);
            startActivity(intent2);
            if (!purchaseState) {
                adMobHelper.showInterstitial();
            }
            }
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Returns true when at least one default-category activity resolves for the exact package and
     * class name given.
     */
    public boolean isActivityCallable(String packageNameString, String className) {

        Intent test = new Intent();
        test.setClassName(packageNameString, className);
        PackageManager manager = getPackageManager();
        List list = manager.queryIntentActivities(test, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Saves the current text and caret offset as a new bookmark. The date keeps the pattern
     * yyyy-MM-dd with the time written as HH_mm_ss, because colons are replaced by underscores;
     * this format yields no periods, so the second replace changes nothing.
     */
    public void InsertPlan(String name) {

        Calendar cc = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeToStore = sdf.format(cc.getTime());
        String timeToStoreFixed = timeToStore.replace(":", "_");
        String dateTime = timeToStoreFixed.replace(".", "_");
        String selectPosition = String.valueOf(clipb.getSelectionStart());
        DBHandler dbHandler = new DBHandler(MainActivity.this);
        dbHandler.addBookmark(new Data(1, clipb.getText().toString(), selectPosition, dateTime,  name));
        Toast.makeText(this, "Text bookmarked ", Toast.LENGTH_SHORT).show();
    }
    /**
     * Rewrites the bookmark row taken from the extras with the current text and caret, keeping its
     * original date and title.
     */
    public void UpdatePlan() {

        String selectPosition = String.valueOf(clipb.getSelectionStart());
        DBHandler dbHandler = new DBHandler(MainActivity.this);
        dbHandler.updateBookmark(new Data(rowFromDB, clipb.getText().toString(), selectPosition, dateFromDB, titleFromDB));
        Toast.makeText(this, "Text bookmarked ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads the skip phrases on every start, so changes made in another screen take effect when
     * the user returns here.
     */
    @Override
    public void onStart(){
        super.onStart();
        dontReadStringArray = sharedpreferences.getString(dontReadKey, "");
        // Splitting "a,,b" gives ["a", "", "b"], and the next line drops the empty entry to give
        // ["a", "b"]; a stored "" gives [""], which becomes an empty list.
        dontReadList = new ArrayList<>(Arrays.asList(dontReadStringArray.split(",")));
        dontReadList.removeAll(Arrays.asList("", null));
    }
    @Override
    public void onStop(){
        super.onStop();
        if(audioManager!=null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, initVolume, 0); //Reset to users volume
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Chains the clauses: each time a tagged utterance finishes, the listener moves index forward
     * and calls spanText for the next clause.
     */
    private void setTtsListener() {
        int listenerResult = tts.setOnUtteranceProgressListener(new                            UtteranceProgressListener() {
            @Override
            public void onDone(String utteranceId) {

                // onDone arrives on an engine callback thread, while spanText changes views, so
                // the step is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        index++;
                        spanText();
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                Log.d(TAG, "progress on Error " + utteranceId);
            }

            @Override
            public void onStart(String utteranceId) {
                Log.d(TAG, "progress on Start " + utteranceId);
            }
        });

        if (listenerResult != TextToSpeech.SUCCESS) {
            Log.e(TAG, "failed to add utterance progress listener");
        }
    }

    /**
     * Snapshots the box, records where each clause ends, finds the clause that holds the caret and
     * starts speaking. For "Hi, you." (length 8) the comma at 2 is recorded and 7 is added as the
     * final entry, so list is [2, 7] and the clauses are [0,3) "Hi," and [3,8) " you.".
     */
    public void getReady() {
        alltext = clipb.getText().toString();
        list.clear();
        if (!alltext.equals("")) {
            alltextlen = alltext.length();

            // The loop stops before the last character because the final offset is always appended
            // below, which avoids recording it twice.
            for(int i=0; i<alltextlen-1; i++) {

                String  character = Character.toString(alltext.charAt(i));

                if (character.equals(",") || character.equals(".")|| character.equals("!")|| character.equals("?")) {
                    list.add(i);
                }
            }
            list.add(alltextlen-1);

            // A caret before offset 1, including -1 when there is no selection, or at the very end
            // restarts from the beginning.
            if (clipb.getSelectionStart() < 1 || clipb.getSelectionStart() == alltext.length()) {
                clipb.setSelection(0);
            }
            Log.i("track speak", "" + startSpan);
            startSpan = clipb.getSelectionStart();
            Log.i("track speak", "" + startSpan);
            // index becomes the first clause ending at or after the caret. With list [2, 7] and
            // the caret at 5, index is 1 and the clause read is [5,8). The last entry is
            // alltextlen - 1 and startSpan is never alltextlen here, so a match always exists.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) >= startSpan) {
                    index = i;
                    break;
                }
            }
            spanText();
        }else {
            speakText("nothing to say");
        }
    }

        /**
         * Highlights and speaks one clause, from startSpan to just past list[index]. When index
         * has run past the end of list, the reading UI is reset instead.
         */
        public void spanText(){
                try {
                    if (index < list.size()) {
                        endSpan = list.get(index) + 1; //get index from list which is the value of a letter in the string
                        // endSpan is one past the punctuation, so the clause includes its closing
                        // mark.
                        text = alltext.substring(startSpan, endSpan);
                        spannableString = new SpannableString(alltext);
                        if (!tDarkTheme) {
                            spannableString.setSpan(new BackgroundColorSpan(ResourcesCompat.getColor(getResources(),R.color.Orange,null)), startSpan, endSpan, 0);
                        } else {
                            spannableString.setSpan(new BackgroundColorSpan(Color.RED), startSpan, endSpan, 0);
                        }
                        // A new SpannableString is built from the whole snapshot each time, so
                        // only the current clause is highlighted and any edits made in the box
                        // meanwhile are overwritten.
                        clipb.setText(spannableString);
                        Selection.setSelection(clipb.getText(), endSpan);
                        clipb.requestFocus();
                        // startSpan is moved to endSpan before speaking, so the next onDone
                        // continues from there, while startSpanForRotate keeps the start of the
                        // clause now playing.
                        startSpanForRotate = startSpan;
                        startSpan = endSpan;
                        // A zero-length clause is skipped by moving index on and recursing,
                        // without speaking.
                        if (!text.equals("")) {
                            Log.d("track speak", text);
                            speakText(text);
                        } else {
                            index++;
                            spanText();
                        }
                    } else {

                        setUIfinished();
                    }
                }catch (Exception e) {
                    // Any exception ends the chain: nothing more is queued and setUIfinished is
                    // not called, so the pause icon stays until the user taps it.
                    Log.e(TAG, "SpanText error" + alltext );
                e.printStackTrace();
                }
            }


    /**
     * Speaks one piece and queues a silent pause after it. QUEUE_FLUSH drops anything still
     * pending, and QUEUE_ADD puts the pause behind the speech.
     */
    public void speakText(String Speech){
        HashMap<String, String> params1 = new HashMap<String, String>();
        params1.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts");
        // The pause length in milliseconds comes from the duration setting; 0 gives a pause of no
        // length.
        int silenceDur = Integer.parseInt(duration);
        if(dontReadList.size()>0){
        Speech = stringContainsItemFromList(Speech);}
        // Only the silent utterance carries the id "tts", so the listener's step happens after the
        // pause that follows each clause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(Speech,
                TextToSpeech.QUEUE_FLUSH,
                null, null);
            tts.playSilentUtterance(silenceDur, TextToSpeech.QUEUE_ADD, "tts");
        }else {
                tts.speak(Speech,
                        TextToSpeech.QUEUE_FLUSH,
                        null);
                tts.playSilence(silenceDur,
                        TextToSpeech.QUEUE_ADD, params1);
            }

    }

    /**
     * Removes every occurrence of each skip phrase, in list order, by plain case-sensitive
     * substring replacement. With the list ["um"], "um, hum" becomes ", h".
     */
    public String stringContainsItemFromList(String inputStr) {
        for(int i = 0; i < dontReadList.size(); i++)
        {
            if(inputStr.contains(dontReadList.get(i)))
            {
                inputStr=inputStr.replace(dontReadList.get(i),"");
            }
        }
        return inputStr;
    }

    /**
     * Restores the plain snapshot without the highlight, returns the play icon, and re-enables
     * editing and screen sleep.
     */
    public void setUIfinished(){
        clipb.setText(alltext);
        fab.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        clipb.setFocusable(true);
        clipb.setFocusableInTouchMode(true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /**
     * Synthesizes the whole box into a WAV file named after the given name in the Downloads
     * subfolder, cutting over-long text first.
     */
    public void exportToAudioFile(final String fileName) {

        if (tts != null) {
            toSpeak = clipb.getText().toString();
            HashMap<String, String> params1 = new HashMap<String, String>();
            String filePath = AUDIO_DIRECTORY_PATH + fileName + ".wav";
            params1.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts");
            File myDir= new File( AUDIO_DIRECTORY_PATH );
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            File myFile = new File(filePath);
            int TextLength = toSpeak.length();
            // From Jelly Bean MR2 the engine reports its own limit, and the text is cut to one
            // character fewer than that limit; older versions keep the first 700 characters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (TextLength > TextToSpeech.getMaxSpeechInputLength()) {
                    toSpeak = toSpeak.substring(0, (TextToSpeech.getMaxSpeechInputLength() - 1));
                    Toast.makeText(this, "Text is too long, will be partially exported.", Toast.LENGTH_SHORT).show();

                }
            } else if (TextLength > 700) {
                toSpeak = toSpeak.substring(0, 700);
                Toast.makeText(this, "Text is too long, will be partially exported (700 Characters).", Toast.LENGTH_SHORT).show();

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.synthesizeToFile(toSpeak, null, myFile, "tts");
            } else {
                tts.synthesizeToFile(toSpeak, params1, filePath);
            }
            // The toast follows the queuing call at once; the synthesis itself continues in the
            // engine.
            Toast.makeText(getApplicationContext(), "File saved to Downloads directory", Toast.LENGTH_SHORT).show();

        }else {
            Toast.makeText(this, "No TTS engine initialized, file wasn't saved", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists installed engines with label and icon in a dialog; tapping one switches to it through
     * setEngine.
     */
    public void buildEngineSpinnerV2() {

        List<String> items = new ArrayList<String>();
        List<Drawable> icons = new ArrayList<Drawable>();

        /** Try to get all installed engines into array "items" **/
        try {
            // An exception here, for example when an engine's icon cannot be found, stops the
            // loop, and the dialog shows only the engines collected before it.
            List<TextToSpeech.EngineInfo> ei = tts.getEngines();

            for (int i = 0; i < ei.size(); i++) {
                items.add(ei.get(i).label);
                icons.add( this.getPackageManager().getApplicationIcon(ei.get(i).name));
            }
        } catch (Exception e) {
            Log.d("get engines exception", "" + e.getMessage());
        }

        /** Check if we have at least one supported TTS, show a message if not **/
        if (items.size() == 0) {
            Toast.makeText(this, "There isn't any TTS engine installed on this device", Toast.LENGTH_SHORT).show();
        } else {/** Ok we have TTS engine(s)  **/
            /** Build the dialog
             *  The dialog will contain array items[]
             * **/
            final String[] engineNames = new String[items.size()];
            items.toArray(engineNames);
            final Drawable[] engineIcons = new Drawable[icons.size()];
            icons.toArray(engineIcons);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            View view = getLayoutInflater().inflate(R.layout.listview_dialog, null);
            final ListView listView = (ListView) view.findViewById(R.id.listView);
            final Engine_Adapter adapter = new Engine_Adapter(MainActivity.this, engineIcons,engineNames);
            listView.setAdapter(adapter);
            builder.setTitle(getString(R.string.select_tts_engine))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setView(view);

            final AlertDialog dialog = builder.create();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                        long arg3) {

                    // The clicked position goes to setEngine, which looks it up in a fresh
                    // getEngines() list, so both listings must be in the same order.
                    String selectedEngine = Arrays.asList(engineNames).get(index);
                    Toast.makeText(MainActivity.this, selectedEngine, Toast.LENGTH_SHORT).show();
                    setEngine(index);
                    dialog.cancel();
                }
            });

            dialog.show();
        }
    }

    /**
     * Switches to the installed engine at the given index and re-initializes TTS.
     *
     * @param which index into the installed engines
     */
    public void setEngine(int which) {
        String engines[] = getEngines();
        Selectedengine = engines[which];
        // Clearing firstTime makes onInit find the voice by its saved name in the new engine
        // rather than by the stored position, and skip the startup dialog.
        firstTime = false;
        try {
            // The old instance is shut down and a new one is created against the chosen package.
            // Its onInit runs this activity's init path again and sets the title.
            tts.shutdown();
            tts = new TextToSpeech(MainActivity.this, MainActivity.this, Selectedengine);
            tVoiceName = sharedpreferences.getString(VoiceLang, "English");
        } catch (Exception e) {
            Log.d("error exception", e.getMessage());
        }
    }

    /**
     * @return package names of all the installed TTS engines
     */
    public String[] getEngines() {
        // Package names in the order the engine reports them; setEngine indexes this array by the
        // dialog position.
        List<TextToSpeech.EngineInfo> engines = tts.getEngines();
        String[] arr = new String[engines.size()];
        int i = 0;
        for (TextToSpeech.EngineInfo engine : engines) {

            arr[i] = engine.name;
            i++;
        }
        return arr;
    }

    /**
     * Picks the saved voice in the given list and applies it: an exact match of the saved name
     * wins, and otherwise the first entry whose first space-separated word matches is used. With
     * saved "English (India)-x-IND" and entries ["English (United States)-a-USA", "English
     * (India)-x-IND"], entry 0 is the backup but entry 1 matches exactly, so 1 is used and the
     * title becomes "English".
     */
    public String checkLangInEngine(List<String> languages) {

        // Only the first word of the saved name is compared in the fallback and shown as the
        // title.
        String[] items1 = tVoiceName.split("[ ]");

        String[] languagesArray = new String[languages.size()];
        languages.toArray(languagesArray);
        int localePos=-1;
        for(int a = 0; a < languages.size(); a++) {
            String[] items2 = languagesArray[a].split("[ ]");
            if (tVoiceName.equals(languagesArray[a])) {
                localePos = a;
                break;
            }else if(localePos==-1 && items1[0].equals(items2[0])) localePos = a; //get item+country as backup
        }
        String titleLanguage;
        // When nothing matches, no voice is set and the title asks the user to choose.
        if (localePos != -1) {
            SetLangVoice(localePos);
            titleLanguage = items1[0];
        } else {
            titleLanguage = ("Select language");
        }
        return  titleLanguage;
    }

    /**
     * Builds the list shown in the language picker. From Lollipop, unless the default engine is
     * the named package, each voice becomes "locale display name-voice name-ISO3 country";
     * otherwise each system locale the engine reports as LANG_COUNTRY_AVAILABLE becomes "display
     * name-ISO3 country".
     */
    public List<String> initSupportedLanguages() {

        List<String> languages;
        // The branch follows the device default engine returned by getDefaultEngine, while voices
        // and availability are asked of the engine this instance is bound to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !tts.getDefaultEngine().equals("com.svox.pico") ) {
            Set<Voice> supportedVoices = null;
                try {
                    supportedVoices = tts.getVoices();
                } catch (Exception e) {
                    Log.e("error", "Exception:" + e.getMessage());
                }
                List<Voice> voicesList = new ArrayList<>();
                languages = new ArrayList<>();
                if (supportedVoices != null) {
                    for (Voice voice : supportedVoices) {
                        voicesList.add(voice);
                        languages.add(voice.getLocale().getDisplayName() + "-" + voice.getName() + "-" + voice.getLocale().getISO3Country());
                    }
                }

            } else {

            final Locale[] availableLocales = Locale.getAvailableLocales();

            languages = new ArrayList<>();
            for (int i = 0; i < (availableLocales.length); i++) {
                // Only an exact LANG_COUNTRY_AVAILABLE answer counts, so locales reported as
                // LANG_COUNTRY_VAR_AVAILABLE are left out.
                if (tts.isLanguageAvailable(availableLocales[i]) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                    languages.add(availableLocales[i].getDisplayName() + "-" + availableLocales[i].getISO3Country());
                }
            }
        }
        return languages;
    }


    /**
     * Applies the voice or locale at a position of the picker list, rebuilding the matching list
     * with the same branch test as initSupportedLanguages so that positions line up.
     */
    public int SetLangVoice(int localeVoicePos) {
        // -1 is also the value of TextToSpeech.ERROR and LANG_MISSING_DATA, so when an exception
        // leaves it unchanged, onInit logs the language as unsupported.
        int result = -1;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !tts.getDefaultEngine().equals("com.svox.pico") ) {
                // getVoices returns a Set, so positions hold only while this call and the one in
                // initSupportedLanguages iterate it in the same order.
                List<Voice> languages = initSupportedLanguagesSET();
                Voice[] voicesArray = new Voice[languages.size()];
                languages.toArray(voicesArray);
                result = tts.setVoice(voicesArray[localeVoicePos]);
           } else {
                // The locale array holds the matches packed at the front, in the same order and
                // with the same filter as the older branch of initSupportedLanguages.
                final Locale[] list = initSupportedLanguagesSETold();
              result = tts.setLanguage(list[localeVoicePos]);
            }
        } catch (Exception e) {
            Log.d("error exception SetLang", e.getMessage());
        }
        return result;
    }


    /**
     * Returns the engine's voices as a list, or an empty list when getVoices fails or returns
     * null, since addAll then throws and the exception is caught.
     */
    public List<Voice> initSupportedLanguagesSET() {
        List<Voice> list = new ArrayList<Voice>();

       try{
        list.addAll( tts.getVoices());
       } catch (Exception e) {
        Log.d("error exception LangSET", e.getMessage());
    }
        return list;
    }

    /**
     * Packs the locales the engine supports at country level into the front of an array as long as
     * all system locales; the slots after the last match stay null.
     */
    public Locale[] initSupportedLanguagesSETold() {

        Locale localeList1[] = Locale.getAvailableLocales();
        Locale localeList2[] = new Locale[Locale.getAvailableLocales().length];
        int j = 0;
        for(int i = 0; i < (localeList1.length); i++)
        {
            try{
                if (tts.isLanguageAvailable(localeList1[i]) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                    localeList2[j] = localeList1[i];
                    j++;}

            } catch (Exception e) {
                Log.d("error exception LanSETO", e.getMessage());
            }
        }
        return localeList2;
    }

    /**
     * Applies a text size in scaled pixels, the unit onCreate uses for the stored size.
     */
    public void setSize(int size) {
        clipb.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }
    /**
     * Returns 1 when camera permission is already held; otherwise it shows the explanation dialog
     * and returns 0, so the caller does nothing this time.
     */
    public int CheckPermissionCamera()
    {
        int a;
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            askPermissionCamera();
            a= 0;}
        else {
            a= 1;
        }

        return a;
    }
    public void askPermissionCamera()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);

        alert.setMessage("Please allow app access to your camera, it is need for capturing text that will be read to you");
        alert.setCancelable(true);

        alert.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String[] permissions = {"android.permission.CAMERA"} ;
                        // Request code 1 is also used for the storage request; no result handler
                        // here tells them apart, and the user repeats the action after granting.
                        ActivityCompat.requestPermissions(MainActivity.this,permissions, 1);
                        dialog.cancel();
                    }
                });
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Same pattern as the camera check: 1 means granted and the caller may go on, 0 means the
     * explanation dialog is showing.
     */
    public int CheckPermissionStorage()
    {
        int a;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE" ) != PackageManager.PERMISSION_GRANTED) {
            askPermission();
            a= 0;}
        else {
            a= 1;
        }

        return a;
    }
    public void askPermission()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);

            alert.setMessage("Please grant external storage write/read permission. files can't be saved without it.\n\nPlease note:\n" +
                    "After granting permission you will have to save your file again.\n");
        alert.setCancelable(true);

        alert.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"} ;
                        ActivityCompat.requestPermissions(MainActivity.this,permissions, 1);
                        dialog.cancel();
                    }
                });
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Overlays need an explicit grant only from Android M; on older versions this always reports
     * true.
     */
    public boolean isSystemAlertPermissionGranted(Context context) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return android.provider.Settings.canDrawOverlays(context);

        }
        return true;
    }

    public void askPermissionOverlay() {

        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);

        alert.setMessage("Please allow app to overlay other apps, this is needed for the pop-up player to be able to appear anywhere you select text.\n\n" +
                "Please note:\n After granting permission, you will have to press the switch again to enable the pop-up player."
        );
        alert.setCancelable(true);

        alert.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Opens the system overlay settings for this app with request code 22,
                        // which onActivityResult does not act on, so the user flips the switch
                        // again as the dialog text says.
                        requestSystemAlertPermission(MainActivity.this, 22);
                        dialog.cancel();
                    }
                });
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Below Android M nothing is requested, matching isSystemAlertPermissionGranted, which treats
     * overlays as allowed there.
     */
    public static void requestSystemAlertPermission(Activity context, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        final String packageName = context.getPackageName();
        final Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        if (context != null) {
            context.startActivityForResult(intent, requestCode);
        } else {
            context.startActivityForResult(intent, requestCode);
        }
    }
    /**
     * Writes the box to a .txt file with the given name in the Downloads subfolder; the "Saved"
     * toast is shown before Save runs.
     */
    public void buttonSave(final String fileName) {

        String newFileName = fileName + ".txt";
        final File fileToSave = new File(AUDIO_DIRECTORY_PATH + newFileName);

        // Splitting on the platform line separator and rejoining with "\n" in Save keeps the lines
        // as they were when the separator is "\n".
        String[] yourTextStrings = String.valueOf(clipb.getText()).split(System.getProperty("line.separator"));
        Toast.makeText(getApplicationContext(),"Saved", Toast.LENGTH_LONG).show();
        Save(fileToSave, yourTextStrings);
    }

    /**
     * Loads a text file into the box, adding the line separator after every line, so the loaded
     * text always ends with one.
     */
    public void buttonLoad(String path){
        String[] loadResult = Load(new File(path));
        final StringBuilder builder = new StringBuilder();
        for(int i = 0; i < loadResult.length; i++) {
            builder.append(loadResult[i]).append(System.getProperty("line.separator"));}
        clipb.setText(builder.toString());
    }
    /**
     * A shared text that is a single web address is fetched and replaced by the page text;
     * anything else is shown as it is.
     */
    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            // The whole string must be an address, so a sentence with an address inside is shown
            // as plain text.
            if(isStringLegalUrl(sharedText)){
                AsyncTaskRunner runner = new AsyncTaskRunner(sharedText);
                runner.execute();
            }else {
                clipb.setText(sharedText);}
        }
    }
    /**
     * The toast appears only when delete reports success.
     */
    public void deletefile(String path){
        File file = new File(path);
        if (file.delete()) {
            Toast.makeText(this, "File deleted", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the plain names of the entries in a folder, in the order listFiles gives them,
     * without sorting.
     */
    public List<String> showFileList(String path){

        List<String> fileList = new ArrayList<>();
        File myDir = new File(path);
        // mkdirs creates the folder when it does not exist, so browsing the app folder works
        // before any file has been saved.
        myDir.mkdirs();
        // listFiles returns null when the path is not a readable directory, which leaves the list
        // empty.
        File[] fArray = myDir.listFiles();
        if (fArray != null) {
            for(int a = 0 ; a<fArray.length ; a++){
                fileList.add(fArray[a].getName());
            }
        }
        return fileList;
   }



    /**
     * Starts and stops the clipboard service behind the pop-up player; the switch listener checks
     * isMyServiceRunning first so it does not start it twice.
     */
    public void startClipService() {

        Intent serviceIntent = new Intent(this, Clipboard_Service.class);
        startService(serviceIntent);
    }
    public void stopClipService() {
        Intent serviceIntent = new Intent(this, Clipboard_Service.class);
        stopService(serviceIntent);
    }
    /**
     * Opens a WAV file in an external player through a content URI with temporary read access.
     */
    public void playaudio(String path){
        File audio = new File(path);
        Intent Audioplayer = new Intent(Intent.ACTION_VIEW);
        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws IllegalArgumentException; the share methods use the same authority.
        Uri uri = FileProvider.getUriForFile(this,"com.example.ttsreader.provider",audio);
        Audioplayer.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Audioplayer.setDataAndType(uri, "audio/wav");
        startActivity(Audioplayer);

    }

    /**
     * Counts creations toward a rating prompt. Starting from 0, the count reaches 7 on the seventh
     * creation and the dialog shows; 8 marks it settled and is never raised further.
     */
    public void rateAppCheck(){
        int rateAppCount = sharedpreferences.getInt(rateCount,0);
        DialogCount = rateAppCount;
        if(DialogCount !=8){
            DialogCount++;
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putInt(rateCount, DialogCount);
            editor.apply();
        }
        // Rotations also count, since each one runs onCreate and so this check.
        if(DialogCount==7){
            rateAppDialog();
        }

    }
    public void rateAppDialog() {


        LayoutInflater myLayout = getLayoutInflater();
        final View layout = myLayout.inflate(R.layout.rate_dialog, null);
        AlertDialog alertdialogbuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setView(layout)
                .setPositiveButton(R.string.rate, null)
                .setNeutralButton(R.string.thank_you, null)
                .setNegativeButton(R.string.later, null)
                .create();
        // Buttons are fetched once the dialog is showing, because getButton returns them only
        // then; a listener set directly on a button replaces the default close, so each one calls
        // dismiss itself.
        alertdialogbuilder.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button rateBtn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button reminderBtn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                Button noBtn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);

                rateBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // Rating or the neutral answer stores 8, which stops the counter for good.
                        editor.putInt(rateCount, 8);
                        editor.apply();
                        launchMarket();
                        alertdialogbuilder.dismiss();
                    }
                });


                reminderBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putInt(rateCount, 8);
                        editor.apply();
                        alertdialogbuilder.dismiss();
                    }
                });

                noBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // "Later" resets the counter to 0, so the prompt comes back after seven
                        // more creations.
                        editor.putInt(rateCount, 0);
                        editor.apply();
                        alertdialogbuilder.dismiss();
                    }
                });

            }
        });
        alertdialogbuilder.show();
    }


    //file name dialog
    public void BuildNameDialog(final int type){

        // Suggests a default name built from the current time, in the same pattern as InsertPlan,
        // or the bookmark's title when a bookmark is being edited.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeToStore = sdf.format(cal.getTime());
        String timeToStoreFixed = timeToStore.replace(":", "_");
        String dateTime = timeToStoreFixed.replace(".", "_");
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        LayoutInflater myLayout = getLayoutInflater();
        final View layout = myLayout.inflate(R.layout.activity_name_dialog, null);

        if (type == 0) {
            builder.setTitle(R.string.export_to_audio)
                    .setMessage(R.string.enter_file_name).setView(layout);
        }else{
            builder.setTitle(R.string.save_for_later)
                    .setMessage(R.string.enter_file_name).setView(layout);
        }
        final EditText edt = (EditText) layout.findViewById(R.id.name);
        // When a loaded bookmark is edited, UpdatePlan keeps the title from the extras; the typed
        // name is used only for new bookmarks and exports.
        if(!editFromDB) {
            edt.setText(dateTime);
        }else {
            edt.setText(titleFromDB);
        }
        ImageView iv = (ImageView) layout.findViewById(R.id.clearButton);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    edt.setText("");
            }
        });

        // Type 0 sends the name to exportToAudioFile; other types insert or update a bookmark
        // depending on editFromDB.
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = edt.getText().toString();
                if (type == 0){

                    exportToAudioFile(name);
                }else {
                    if(!editFromDB){
                    InsertPlan( name);
                    }else{
                        UpdatePlan();
                    }

                }
                if(!purchaseState){
                adMobHelper.showInterstitial();}

            }
        })
                .setNegativeButton("Cancel", null)
                .setCancelable(false);

        // The dialog cannot be dismissed by tapping outside or pressing back, so only Save or
        // Cancel closes it.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //file name re-name dialog
    public void BuildReNameDialog(final String path){


        // Asks for a new name for the file at path, prefilled with its current name including the
        // extension.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        LayoutInflater myLayout = getLayoutInflater();
        final View layout = myLayout.inflate(R.layout.activity_name_dialog, null);

            builder.setTitle("Enter file name ").setView(layout);
        final EditText edt = (EditText) layout.findViewById(R.id.name);
        String oldfileNameWithExtension = path.substring(path.lastIndexOf("/") + 1, path.length());
        edt.setText(oldfileNameWithExtension);
        ImageView iv = (ImageView) layout.findViewById(R.id.clearButton);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                edt.setText("");
            }
        });

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = edt.getText().toString();
                // renameFile adds the extension itself, based on the old file's extension.
                renameFile(name,path);

            }
        })
                .setNegativeButton("Cancel", null)
                .setCancelable(false);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Offers rename, share or delete for a file picked by long-press in the browser. The argument
     * is only used for its extension; the actions use fullPath, which the long-press listener has
     * already set to the file's full path.
     */
    public void BuildMenuDialog(final String path){
        final String[] Options;

            Options = new String[]{getString(R.string.rename_file), getString(R.string.share_file), getString(R.string.delete_file)};

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        builder.setTitle(R.string.what_to_do)
                .setNegativeButton(R.string.nothing, null);
        builder.setItems(Options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                    String selectedOption = Arrays.asList(Options).get(which);
                    String fileNameExtension = path.substring(path.lastIndexOf(".") + 1);

                // Choices are matched by label text, so the three string resources must read
                // exactly as the case labels or the tap does nothing.
                switch(selectedOption){

                    case "Rename file":
                        BuildReNameDialog(fullPath);
                        break;
                    case "Delete file":
                        DeleteDialog(fullPath);
                        break;
                    case "Share file":
                        if (fileNameExtension.equals("txt")) {
                            sharetxt(fullPath);
                        } else if (fileNameExtension.equals("wav")) {
                            sharewav(fullPath);
                        }else if (fileNameExtension.equals("pdf")) {
                            sharePdf(fullPath);
                        }
                        break;

                }

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Renames within the same folder: the extension comes from the old name, txt and pdf are kept,
     * and any other extension is replaced by wav.
     */
    public void renameFile(String name, String oldPath){
        String oldfileNameWithExtension = oldPath.substring(oldPath.lastIndexOf("/") + 1, oldPath.length());
        String fileNameExtension = oldfileNameWithExtension.substring(oldfileNameWithExtension.lastIndexOf(".") + 1);
        // The folder is everything before the last slash of the old path.
        String directoryPath = oldPath.substring(0,oldPath.lastIndexOf("/"));

        File directory = new File(directoryPath);
        File from      = new File(directory,oldfileNameWithExtension);// IMPORTANT need to add extension
        File to;
        if (fileNameExtension.equals("txt")) {
             to        = new File(directory,name+".txt");
        }else if (fileNameExtension.equals("pdf")) {
             to        = new File(directory,name+".pdf");
        }else{
             to        = new File(directory,name+".wav");
        }
        from.renameTo(to);
    }

    public void sharetxt(String path){

        Uri uri = FileProvider.getUriForFile(this,"com.example.ttsreader.provider",new File(path));
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share text file"));

    }

    private void sharePdf(String path){
        Uri uri = FileProvider.getUriForFile(this,"com.example.ttsreader.provider",new File(path));
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.setType("application/pdf");
        startActivity(Intent.createChooser(sendIntent, "Share pdf file"));
    }
    public void sharewav(String path){
        Uri uri = FileProvider.getUriForFile(this,"com.example.ttsreader.provider",new File(path));
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.setType("audio/wav");
        startActivity(Intent.createChooser(sendIntent, "Share audio file"));
    }

    /**
     * Browses storage in a dialog starting at the external storage root. Tapping a folder opens
     * it, tapping a txt, wav or pdf file loads, plays or parses it, and long-pressing opens the
     * file menu; home jumps to the app's Downloads subfolder and back goes up one level.
     */
    public void fileBrowser(){
        fullPath = MAIN_DIRECTORY_PATH;
        browseList = showFileList(fullPath);

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        LayoutInflater myLayout = getLayoutInflater();
        final View layout = myLayout.inflate(R.layout.file_browser_dialog, null);
        final ListView listView = (ListView) layout.findViewById(R.id.listView);
        final TextView tvpath = (TextView) layout.findViewById(R.id.textviewPath);
        final ImageView backButton = (ImageView) layout.findViewById(R.id.backButton);
        ImageView homeButton = (ImageView) layout.findViewById(R.id.homeButton);
        final TextView ph = (TextView) layout.findViewById(R.id.placeholder);
        tvpath.setText(fullPath);
        browseAdapter = new fileBrowserAdapter(this,browseList);
        listView.setAdapter(browseAdapter);
        if(browseList.size() == 0){
            ph.setVisibility(View.VISIBLE);
        }else{
            ph.setVisibility(View.GONE);
        }
        builder.setTitle(R.string.select_a_file)
                .setMessage(R.string.long_click)
                .setNegativeButton(R.string.cancel, null)
                .setView(layout);

       final  AlertDialog dialog = builder.create();
        // Back is hidden at the root and shown after moving into a folder or jumping home.
        backButton.setVisibility(View.GONE);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullPath = AUDIO_DIRECTORY_PATH;
                browseList = showFileList(AUDIO_DIRECTORY_PATH);
                browseAdapter = new fileBrowserAdapter(MainActivity.this,browseList);
                listView.setAdapter(browseAdapter);
                if(browseList.size() == 0){
                    ph.setVisibility(View.VISIBLE);
                }else{
                    ph.setVisibility(View.GONE);
                }
                tvpath.setText(fullPath);
                backButton.setVisibility(View.VISIBLE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        // Going up trims the last path segment and stops at the root, hiding the
                        // button there again.
                        if(!fullPath.equals(MAIN_DIRECTORY_PATH)) {
                            fullPath = fullPath.substring(0, fullPath.lastIndexOf("/"));
                            browseList.clear();
                            browseList = showFileList(fullPath);
                            browseAdapter = new fileBrowserAdapter(MainActivity.this,browseList);
                            listView.setAdapter(browseAdapter);
                            if(browseList.size() == 0){
                                ph.setVisibility(View.VISIBLE);
                            }else{
                                ph.setVisibility(View.GONE);
                            }
                            tvpath.setText(fullPath);
                            if(fullPath.equals(MAIN_DIRECTORY_PATH)){
                                backButton.setVisibility(View.GONE);
                            }
                            }

        }});

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String fileNameExtension = browseList.get(position).substring(browseList.get(position).lastIndexOf(".") + 1);
                // The item is appended to fullPath before the menu opens, because BuildMenuDialog
                // and its actions read the full path from that field.
                fullPath =fullPath  +"/" + browseList.get(position) ;

                if(fileNameExtension.equals("txt")||fileNameExtension.equals("wav")||fileNameExtension.equals("pdf")){
                    BuildMenuDialog(browseList.get(position));
                    dialog.cancel();
                } else{
                    // For unsupported types the appended segment is removed again, so fullPath
                    // still names the current folder.
                    fullPath = fullPath.substring(0, fullPath.lastIndexOf("/"));
                    Toast.makeText(MainActivity.this, R.string.file_type_not_supported, Toast.LENGTH_SHORT).show();

                }

                return true;
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String fileNameExtension;
                fullPath = fullPath  +"/" + browseList.get(position) ;
                backButton.setVisibility(View.VISIBLE);
                File f = new File(fullPath);

                // Folders replace the list and adapter with their contents and show the
                // placeholder when empty.
                if (f.isDirectory()){
                    browseList.clear();
                    browseList = showFileList(fullPath);
                    browseAdapter = new fileBrowserAdapter(MainActivity.this,browseList);
                    listView.setAdapter(browseAdapter);
                    if(browseList.size() == 0){
                        ph.setVisibility(View.VISIBLE);
                    }else{
                        ph.setVisibility(View.GONE);
                    }
                    tvpath.setText(fullPath);


                }

                    else {
                    // The extension is the text after the last dot; a name without a dot yields
                    // the whole name and falls into the default case.
                    fileNameExtension = browseList.get(position).substring(browseList.get(position).lastIndexOf(".") + 1);

                    switch (fileNameExtension) {

                        case "txt":
                            buttonLoad(fullPath);
                            dialog.cancel();

                            break;
                        case "wav":
                            playaudio(fullPath);
                            dialog.cancel();

                            break;
                        case "pdf":
                            File pdfFile = new File(fullPath);
                            new AsyncTaskPdf(null, pdfFile,null).execute();
                            dialog.cancel();

                            break;
                        default:
                            fullPath = fullPath.substring(0, fullPath.lastIndexOf("/"));
                            Toast.makeText(MainActivity.this, R.string.file_type_not_supported, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }

            }
        });

        dialog.show();
    }
    /**
     * Shows the picker list with a prefix filter; choosing an entry saves it as the current voice
     * and applies it.
     */
    public void searchDialog( List<String> languages) {

        // Holds the entries that match the filter; it is cleared and refilled on each text change.
        ArrayList array_sort = new ArrayList();
        final String Selectedengine = this.Selectedengine;
        // A one-element array so the inner listener can replace the filtered array while the
        // captured reference stays final.
        final String[][] filteredNames = new String[1][1];
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        final String[] languagesArray = new String[languages.size()];
        languages.toArray(languagesArray);
        filteredNames[0] = new String[languages.size()];
        languages.toArray(filteredNames[0]);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.search_dialog, null);
        final ListView lv = (ListView) layout.findViewById(R.id.listView);
        CustomListFlags adapter = new CustomListFlags(this, languagesArray);
        lv.setAdapter(adapter);
        lv.getHeaderViewsCount();
        builder.setTitle("Select Language & Voice " )
                        .setNegativeButton("cancel", null)
                .setView(layout);
        final EditText edt = (EditText) layout.findViewById(R.id.edittext);
        ImageView iv = (ImageView) layout.findViewById(R.id.clearButton);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                edt.setText("");
            }
        });
        edt.addTextChangedListener(new TextWatcher() {
            int t;
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps entries whose first t characters equal the typed text, ignoring case;
                // typing "en" keeps every entry starting with "En" or "en". Entries shorter than
                // the typed text are skipped so substring stays in range.
                t = edt.getText().length();
                array_sort.clear();
                for (int a = 0; a < languagesArray.length; a++) {
                    if (t <= languagesArray[a].length()) {
                        if (languagesArray[a].substring(0, t).toLowerCase().equals(edt.getText().toString().toLowerCase()))
                            array_sort.add(languagesArray[a]);
                    }
                }
                filteredNames[0] = new String[array_sort.size()];
                array_sort.toArray(filteredNames[0]);
                CustomListFlags adapter = new CustomListFlags(MainActivity.this, filteredNames[0]);
                lv.setAdapter(adapter);
            }});
       final AlertDialog dialog = builder.create();


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long id) {
                // The tapped entry comes from the current, possibly filtered, adapter and is
                // mapped back to its position in the full list, which is the position SetLangVoice
                // expects.
                String selectedLanguage = ((String) arg0.getAdapter().getItem(index));
                List<String> languagesList = Arrays.asList(languagesArray);
                int voicePosition = languagesList.indexOf(selectedLanguage);
                   String[] items = selectedLanguage.split("[ ]");
                    title.setText(items[0]);

                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString(VoiceLang, selectedLanguage);
                    // The engine saved is the local copy of Selectedengine taken when the dialog
                    // opened, kept with the voice so both are restored together on the next start.
                    editor.putString(Engine, Selectedengine);
                    editor.putInt(VoicePos, voicePosition);
                    editor.apply();
                Runnable runnable = new Runnable() {
                    public void run() {
                        try {
                            SetLangVoice(voicePosition);
                        } catch (Exception e) {
                            Log.d("error exception voice", e.getMessage());
                        }
                    }
                };

            // The voice is applied on a separate thread, while the dialog closes at once.
            new Thread(runnable).start();



                    dialog.cancel();


            }
        });
        dialog.show();
    }


    /**
     * Asks for confirmation, then deletes the file at path.
     */
    public void DeleteDialog(final String path){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder
                .setTitle(R.string.sure_delete)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deletefile(path);
                    }
                })
                .setNegativeButton(R.string.cancel, null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Starts the guided tour; it empties the text box first, builds the four targets and shows an
     * overlay whose Next button advances through tutorial2.
     */
    public void Tutorial(){

        clipb.setText("");
        ta1 = new ViewTarget(R.id.fab, this);
        ta2 = new ViewTarget(R.id.toolbar_title, this);
        ta3 = new ViewTarget(R.id.Clipb, this);
        ta4 = new ViewTarget(R.id.stam, this);


        // hideOnTouchOutside lets a touch outside hide the overlay, and onBackPressed skips an
        // overlay hidden that way.
        showcaseView = new ShowcaseView.Builder(this)
                .withNewStyleShowcase()
                .setTarget(Target.NONE)
                .setContentTitle(getString(R.string.go_over_basics))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tutorial2();
                    }
                })
                .setContentText(getString(R.string.next_to_continue))
                .setStyle(R.style.ShowcaseViewDavid_)
                .hideOnTouchOutside()
                .build();

        showcaseView.setButtonText(getString(R.string.next));

        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        //16dp margin converted to device pixels
        int margin =  (int) (getResources().getDisplayMetrics().density * 16);
        // At a density of 2.0 the 16dp margin is 32 pixels on each side.
        lps.setMargins(margin, margin, margin, margin);
        showcaseView.setButtonPosition(lps);
    }

    /**
     * Each Next press shows the step for the current counter: 0 the language title, 1 the toolbar,
     * 2 the text box, 3 the play button with a Finish label, and 4 hides the overlay. The counter
     * is raised after every press, and the drawer's tutorial entry sets it back to 0.
     */
    public void tutorial2(){
        switch(tutorial) {
            case(0):
                showcaseView.setShowcase(ta2, true);
                showcaseView.setContentTitle(getString(R.string.Language_selector));
                showcaseView.setContentText(getString(R.string.here_you_will_see));
                break;
            case(1):
                showcaseView.setShowcase(ta4, true);
                showcaseView.setContentTitle(getString(R.string.toolbar));
                showcaseView.setContentText("Here you have the Clear text button, the Reset button, which will reset " +
                        "the speak command to the begining of the text (canceling the paused position), and the settings button, " +
                        "which gives you access to the following options:\nChoose TTS engine, Save audio file, Save text & share text.");
                break;
            case(2):
                showcaseView.setShowcase(ta3, true);
                showcaseView.setContentTitle("Text box");
                showcaseView.setContentText("This is your main text box, by default it will always load the text from your clipboard," +
                        " if you share text or a website to the app, it will override the clipboard text.");
                break;
            case(3):
                showcaseView.setShowcase(ta1, true);
                showcaseView.setContentTitle(getString(R.string.play_pause_button));
                showcaseView.setContentText("");
                showcaseView.setButtonText(getString(R.string.finish));
                break;

            case(4):
                showcaseView.hide();
                showcaseView = null;

        }

        tutorial++;
    }

    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Finishes engine setup on a worker thread so voice lookups do not block the UI, then posts
     * title, dialog and resume updates back through a Handler.
     */
    @Override
    public void onInit(final int status) {
       // Playback and the language picker stay blocked until the worker thread below sets
       // isLoaded.
       isLoaded = false;
       // The Handler is tied to the looper of the thread that calls onInit, so the runnables
       // posted through it run there and can update views.
       final Handler handler = new Handler() {
           public void handleMessage(Message msg) {    }};
       Runnable runnable = new Runnable() {
            int result = TextToSpeech.LANG_MISSING_DATA;
            String titleLanguage = "Select language";
           public void run() {

                   if (status == TextToSpeech.SUCCESS) {
                       // On a fresh start the saved voice is restored by its stored position, or
                       // US English when none was saved.
                       if (firstTime) {
                           if (tVoicePos != 5000) {
                               result = SetLangVoice(tVoicePos);
                           } else {
                               result = tts.setLanguage(Locale.US);
                           }

                   } else {
                       // After setEngine the voice is found by its saved name in the new engine's
                       // list, and the title comes from that lookup.
                       List<String> languages = initSupportedLanguages();
                       titleLanguage = checkLangInEngine(languages);

                   }
                    setTtsListener();
                   // Stored values are tenths: 10 gives normal pitch and rate 1.0, and 15 gives
                   // 1.5.
                   tts.setPitch(tPitch / 10.0F);
                   tts.setSpeechRate(tSpeed / 10.0F);

                   // isLoaded is raised even when the language was not found; the failure is only
                   // logged below.
                   isLoaded = true;
                   if (result == TextToSpeech.LANG_MISSING_DATA
                           || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                       Log.e("error", "This Language is not supported");
                   }

                } else {
                   Log.e("error", "Initialization Failed!");
                   handler.post(new Runnable() {
                       public void run() {
                           Toast.makeText(MainActivity.this, "TTS Initilization Failed", Toast.LENGTH_SHORT).show();
                       }
                   });
               }
               final String titleLang = titleLanguage;
               // The title update runs whether or not startup succeeded, so on a fresh start the
               // progress dialog is always dismissed.
               handler.post(new Runnable() {
                   public void run() {
                       if(!firstTime) {
                           title.setText(titleLang);
                       }else{
                           // On a fresh start the title shows the first word of the saved voice
                           // name, such as "English".
                           pDialog.dismiss();
                           String[] items = tVoiceName.split("[ ]");
                           title.setText(items[0]);

                       }
                       // Reading resumes after a rotation only once the engine is ready; the flag
                       // is cleared so later engine changes do not start reading.
                       if (isLoaded && speakAfterRotate) {
                           speakAfterRotate = false;
                           getReady();
                       }
                   }
               });
           }
           };
           Thread objBackground = new Thread(runnable);
           objBackground.start();
    }

    /**
     * Bottom-sheet callback: shows the clicked label as a toast.
     */
    @Override
    public void onButtonClicked(String text) {
        Toast.makeText(this, "" + text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Downloads a shared web page and replaces the box with its headings and paragraphs.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        String pageText="";
        public AsyncTaskRunner(String clipboardText) {
            this.Url = clipboardText;
        }



        String Url;
        @Override
        protected String doInBackground(String... sUrl) {
            try {
                Document doc = Jsoup.connect(Url).get();
                // Elements come back in document order, each followed by a blank line, so
                // "<h1>A</h1><p>B</p>" becomes "A\n\nB\n\n".
                Elements newsHeadlines = doc.select("h1,h2,h3,h4,h5,h6,h7,h8,h9,p");
                for (Element headline : newsHeadlines) {
                    pageText = pageText + headline.text() + "\n\n";
                }
            } catch (IOException e) {
                // If the fetch fails, the box shows the shared link itself.
                System.err.println("An IOException was caught :" + e.getMessage());
                pageText = Url;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(final String... text) {

        }


        @Override
        protected void onPostExecute( String result) {
            // The result travels in the field pageText, not in the return value of doInBackground.
            super.onPostExecute(pageText);
            clipb.setText(pageText);
        }
    }




    /**
     * Loads a PDF on a background thread and puts its text in the box. The source is the file when
     * given, otherwise the stream, otherwise the intent's EXTRA_STREAM URI.
     */
    private class AsyncTaskPdf extends AsyncTask<Intent, Integer, String> {

        String parsedText = null;
        Intent intent;
        File pdfFile;
        InputStream pdfInputStream;


        public AsyncTaskPdf(Intent intent,File pdfFile, InputStream pdfInputStream) {
            this.intent = intent;
            this.pdfFile = pdfFile;
            this.pdfInputStream = pdfInputStream;
        }

        @Override
        protected String doInBackground(Intent... params) {
            PDDocument document = null;
            // PdfBox's Android resources must be initialized before any document is loaded.
            PDFBoxResourceLoader.init(getApplicationContext());
            try{
            if (pdfFile!=null) {
                document = PDDocument.load(pdfFile);
            }else if (pdfInputStream!=null){
                // try-with-resources closes the stream handed in by onActivityResult once loading
                // is done.
                try (InputStream in = pdfInputStream) { document = PDDocument.load(in); }
            }else {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                try (InputStream in = getContentResolver().openInputStream(uri)) { document = PDDocument.load(in); }
            }

            } catch (IOException e) {
                Log.e("PdfBox-Android-Sample", "Exception thrown while loading document to strip", e);
            }
            // When loading fails, parsedText stays null and the box is later set empty.
            if (document == null) {
                return null;
            }
            try {
                int numPages = document.getNumberOfPages();
                PDFTextStripper pdfStripper = new PDFTextStripper();

                // Start page 0 with end page numPages covers every page of the document.
                pdfStripper.setStartPage(0);
                pdfStripper.setEndPage(numPages);
                parsedText = pdfStripper.getText(document);

            } catch (IOException e) {
                Log.e("PdfBox-Android-Sample", "Exception thrown while stripping text", e);
            } finally {
                // The document is closed whether stripping succeeded or not.
                if (document != null) {
                    try {
                        document.close();
                    } catch (IOException e) {
                        Log.e("PdfBox-Android-Sample", "Exception thrown while closing document", e);
                    }
                }
            }
            return null;
        }
        /**
         * Is called before the background computation starts
         */
        @Override
        protected void onPreExecute() {
            // The dialog is stored in a field so onPostExecute and onDestroy can dismiss it.
            pDialog2 = new ProgressDialog(MainActivity.this);
            pDialog2.setTitle("Loading PDF");
            pDialog2.setMessage("Please wait...");
            pDialog2.show();
        }

        @Override
        protected void onProgressUpdate(final Integer... text) {

        }
        /**
         * Is called when the background computation has finished
         */
        @Override
        protected void onPostExecute(String result) {
            // The text travels in parsedText rather than in doInBackground's return value, which
            // is always null.
            super.onPostExecute(parsedText);
            if(pDialog2 != null && pDialog2.isShowing()){
                pDialog2.dismiss();}
            clipb.setText(parsedText);
            // A run of six newlines or a result of only whitespace is taken as a PDF that holds
            // images rather than text.
            if(parsedText !=null && (parsedText.contains("\n\n\n\n\n\n")|| parsedText.trim().isEmpty())){
                Toast.makeText(MainActivity.this.getApplicationContext(),"Failed to extract text from PDF, it might be an image",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * True only when the whole string matches the web address pattern and URLUtil accepts it as a
     * URL.
     */
    public static boolean isStringLegalUrl(String string) {
        // Match pattern
        Pattern p = Patterns.WEB_URL;
        Matcher m = p.matcher(string);
        // Check if match found, and conform it is an Android-legal URL
        return m.matches() && URLUtil.isValidUrl(string);
    }

        /**
         * Looks for a running service whose class name equals the given class's name.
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
     * Opens the file picker library limited to one PDF; its request code 1024 differs from
     * REQUEST_CODE_OPEN_DOCUMENT, the only code onActivityResult below acts on.
     */
    public void filePicker() {
        Intent intent = new Intent(MainActivity.this, NormalFilePickActivity.class);
        intent.putExtra("MaxNumber", 1);
        intent.putExtra("Suffix", new String[]{"pdf"});
        startActivityForResult(intent, 1024);
    }

    /**
     * Fires an intent to spin up the "file chooser" UI and select a PDF.
     */
    private void openFilePicker() {

        Log.d(TAG, "Opening file picker.");

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");

        // The result comes back to onActivityResult as a content URI in the returned intent's
        // data.
        startActivityForResult(intent, REQUEST_CODE_OPEN_DOCUMENT);
    }

    /**
     * For a PDF picked through openFilePicker, the display name is logged, then the document
     * stream is opened and handed to AsyncTaskPdf, which closes it after loading.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_OPEN_DOCUMENT) {
            // The document selected by the user won't be returned in the intent.
            // Instead, a URI to that document will be contained in the return intent
            // provided to this method as a parameter.
            if (intent != null) {
                Uri pdfUri = intent.getData();
                if (pdfUri != null) {
                    try {

                        InputStream inputStream;
                        getContentResolver().getType(pdfUri);
                        // A null cursor means the provider could not describe the document, so a
                        // snackbar is shown and nothing is loaded.
                        Cursor cursor = getContentResolver().query(pdfUri, null, null, null, null);
                        if (cursor != null) {
                            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            cursor.moveToFirst();
                            Log.i("myme_type", "type is " + cursor.getString(nameIndex));
                        }else{
                            Snackbar.make(findViewById(android.R.id.content),
                                    "Error reading file",
                                    Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        inputStream = getContentResolver().openInputStream(pdfUri);

                        // The cursor is closed only after the parse task has been started, since
                        // it was used only for the name lookup.
                        new AsyncTaskPdf(null, null, inputStream).execute();
                        cursor.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Writes the lines joined by "\n" in the platform default charset, without a newline after the
     * last line, so ["a", "b"] becomes "a\nb".
     */
    public static void Save(File file,String[] data) {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            try {
                for (int i = 0; i < data.length; i++) {
                    fos.write(data[i].getBytes());
                    if (i < data.length - 1) {
                        fos.write("\n".getBytes());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads a text file into an array of lines. A first pass counts the lines to size the array,
     * then the file channel is moved back to its start and the lines are read again into the
     * array.
     */
    @NonNull
    public static String[] Load(File file) {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            bufferedReader = new BufferedReader(isr);
        } catch (
                FileNotFoundException e) {
            e.printStackTrace();
        }
        String line = "";
        int count = 0;
        // The counting loop ends at end of file or on the first read error.
        while (bufferedReader != null) {
            try {
                if ((line = bufferedReader.readLine()) == null) break;
                count++;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        try {
            fis.getChannel().position(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The array has one slot for each line counted in the first pass.
        String[] array = new String[count];
        line = "";
        int i = 0;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                array[i] = line;
                i++;
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return array;
    }
    //Check if an app is installed
    public static boolean isAppInstalled(Context context, String packageName) {
        // getApplicationInfo throws NameNotFoundException for a package that is not installed,
        // which is turned into false.
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Returns this activity as a Context.
     */
    public Context sendContext() {
        return this;
    }
}
