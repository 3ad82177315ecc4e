package com.example.david.drawtest;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.util.Log;
import android.widget.Toast;

import com.example.david.drawtest.Services.HudService;

import java.util.HashMap;
import java.util.Locale;

/**
 * As the OnInitListener, this class learns that the engine is ready in onInit, not when start
 * returns.
 */
public class textToSpeechHelper implements TextToSpeech.OnInitListener{

    /*******************************************************************************************************************************
     *
     *
     * this class is used to provide preconfigured methods to call and use the android tts engine
     *
     *
     *
     *******************************************************************************************************************************/



    private  TextToSpeech tts;
    /**
     * Needed by onInit, speak and the progress listener. It is null until start runs.
     */
    Context mContext;
    /**
     * Boxed Boolean that is read in onInit and set in start.
     */
    Boolean mAutoSpeak;//this boolean var used to decide if the tts will play its self again on tts configuration changes
    String mAutoSpeakText="";//this string var is used to play text on autoSpeak when tts configuration changes

    /**
     * False from construction until onInit succeeds. While it is false, speak drops the text and
     * shows a toast.
     */
    private boolean isLoaded = false;


    //shared preferences values used for carrying out data to and from shared preferences
    SharedPreferences sharedpreferences;
    /**
     * Same file as Theme_MainActivity's, shared with the theme keys.
     */
    public static final String mypreference = "mypref2";
    public static final String Engine = "engineKey";
    public static final String Speed = "speedKey";
    public static final String Pitch = "pitchKey";
    public static final String VoiceLang = "voiceKey";
    public static final String VoicePos = "voiceposKey";


    //vars used for carry out data value from shared preferences
    String tEngine;
    /**
     * Speed and pitch are stored as tenths: 10 means 1.0 and 15 means 1.5.
     */
    int tSpeed;
    int tPitch;
    int tVoicePos;

    String tVoiceName;


    /******************************************************************************************************************************************
     *
     *
     * this method initializes the class tts engine and load the saved configurations from shared preferences
     *
     *
     ******************************************************************************************************************************************/

    public void start(Context context, Boolean autoSpeak, String autoSpeakText) {
        mContext = context;
        mAutoSpeak = autoSpeak;
        mAutoSpeakText = autoSpeakText;

        sharedpreferences = mContext.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        // Engine package used if none was saved. The constructor below binds to this engine.
        tEngine = sharedpreferences.getString(Engine,"com.google.android.tts");
        // Defaults when nothing is saved: position 5000, and speed and pitch 10, i.e. normal rate
        // and pitch.
        tVoicePos = sharedpreferences.getInt(VoicePos,5000);
        tSpeed = sharedpreferences.getInt(Speed,10);
        tPitch = sharedpreferences.getInt(Pitch,10);






        try{
            Log.d("Reciver_tts","tts start");
            // Reset before the engine is built, so speak waits for the new onInit.
            isLoaded = false;


            // The constructor returns at once and readiness arrives later in onInit, so callers
            // cannot speak right after start.
            tts = new TextToSpeech(mContext, this,tEngine);
        }catch (Exception e){
            e.printStackTrace();
            Log.d("Reciver_tts",e.getMessage());
        }
    }

    @Override
    public void onInit(int status) {


        Log.d("Reciver_tts","on init");
        if (status == TextToSpeech.SUCCESS) {
            Log.d("Reciver_tts","tts good");

            // setting language to us english
            int result = tts.setLanguage(Locale.US);

            // subscribe for utterance progress listener
            setProgressListener();

            // set text to speech pitch and speed according to the provided values
            tts.setPitch((float) tPitch / 10);

            // Stored tenths become the float rate: 10 gives 1.0f and 5 gives 0.5f.
            tts.setSpeechRate((float) tSpeed / 10);
            // Set only after pitch and rate are applied, so the first utterance already uses them.
            isLoaded = true;

            // Auto-speak runs before the language result is checked, so a missing or unsupported
            // US English result is only logged below.
            if(mAutoSpeak){
                speak(mAutoSpeakText);
            }

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("error", "This Language is not supported");
            }
            Log.i("TAG", "TextToSpeech instance initialization is finished.");

        } else {
            Log.e("error", "Initialization Failed!");
            // On failure isLoaded stays false, so later speak calls show the initializing toast.
            Toast.makeText(mContext, R.string.tts_Initialization_failed, Toast.LENGTH_SHORT).show();

        }
    }

    /****************************************************************************************************************************************
     *
     *
     * this method is used to set the tts speech rate anytime in the class instance life
     *
     *
     ****************************************************************************************************************************************/
    public void setSpeed(int speed) {
        // Requires start first and no ttsShutDown since, because tts is null otherwise. It only
        // affects utterances spoken after the call.
        tts.setSpeechRate((float) speed / 10);
    }


    /********************************************************************************************************************************************
     *
     *
     * this method is used to set the tts speech pitch anytime in the class instance life
     *
     *
     *******************************************************************************************************************************************/
    public void setPitch(int pitch) {
        tts.setPitch((float) pitch / 10);
    }


    /********************************************************************************************************************************************
     *
     *
     * this method is used to make the tts speek a given text
     *
     *
     ********************************************************************************************************************************************/

    public void speak(String text) {
        Log.d("Reciver_tts","tts speak before");
        if(isLoaded){
            Log.d("Reciver_tts","tts speak after");
            HashMap<String, String> params = new HashMap<>();
            // Every utterance uses the id "tts", so the listener callbacks cannot tell utterances
            // apart.
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts");
            // The Bundle overload exists from API 21. Older versions pass the id through the
            // HashMap, so the progress listener still receives it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // QUEUE_ADD appends after anything still being spoken instead of interrupting it.
                tts.speak(text, TextToSpeech.QUEUE_ADD, null,"tts");
            } else {
                tts.speak(text, TextToSpeech.QUEUE_ADD, params);
            }

        }else{
            Log.e("error", "TTS Not Initialized");
            Toast.makeText(mContext,"TTS engine is still initializing", Toast.LENGTH_SHORT).show();
        }
    }

    /********************************************************************************************************************************************
     *
     *
     * this method is used to stop the tts speaking a text
     *
     *
     ********************************************************************************************************************************************/
    public void stop() {
        tts.stop();
    }

    public void pause(int duration) {
        // Duration is in milliseconds and is queued behind current speech, leaving a gap between
        // utterances. This call needs API 21.
        tts.playSilentUtterance(duration, TextToSpeech.QUEUE_ADD, "tts");
    }

    /********************************************************************************************************************************************
     *
     *
     * this method is used to close the instance of tts
     *
     *
     ********************************************************************************************************************************************/
    public void ttsShutDown() {

        // The null check lets this run more than once, or before start.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        isLoaded = false;
    }


    /********************************************************************************************************************************************
     *
     *
     * this method is used to trigger methods when ever tts start speaking and done speaking a text
     *
     *
     ********************************************************************************************************************************************/

    public void setProgressListener() {
        int res = tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.d("ContentValues", "progress on Start " + utteranceId);
            }

            @Override
            public void onDone(String utteranceId) {
                // Runs after each finished utterance, including silences queued by pause, since
                // they share the id "tts".
                Log.d("ContentValues", "progress on Done " + utteranceId);
                Log.d("tts_helper","before check");
                if(isMyServiceRunning(HudService.class)){
                    Log.d("tts_helper","hud service is running");
                    // From Q onward the service is stopped directly. Below Q a "tts_Done"
                    // broadcast is sent, and its receiver must listen for that exact action.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        Intent intent = new Intent(mContext, HudService.class);
                        mContext.stopService(intent);
                    } else {
                        mContext.sendBroadcast(new Intent("tts_Done"));
                    }
                }

            }

            @Override
            public void onError(String utteranceId) {
                Log.d("ContentValues", "progress on Error " + utteranceId);
            }
        });

        if (res != TextToSpeech.SUCCESS) {
            Log.e("ContentValues", "failed to add utterance progress listener");
        }
    }

    /********************************************************************************************************************************************
     *
     *
     * this method is used to change the tts engine
     *
     *
     ********************************************************************************************************************************************/

    public void setEngine(String engine) {

        try {
            // onInit runs again for the new engine and reapplies tPitch and tSpeed as loaded in
            // start. With mAutoSpeak true, it speaks mAutoSpeakText again. The old engine is shut
            // down first.
            ttsShutDown();
            tts = new TextToSpeech(mContext, this, engine);

            tVoiceName = sharedpreferences.getString(VoiceLang,"English");
        }catch (Exception e){
            Log.d("error exception",e.getMessage());
        }
    }

    /********************************************************************************************************************************************
     *
     *
     * this method is used to change the tts voice
     *
     *
     ********************************************************************************************************************************************/

    public void setVoiceLang(Voice voice) {
        tts.setVoice(voice);
    }


    /********************************************************************************************************************************************
     *
     *
     * this method is used to check if a specific service is running or not
     *
     *
     ********************************************************************************************************************************************/

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Since API 26 this call lists only the caller's own services. That is enough here,
        // because the class checked belongs to this app.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares fully qualified class names.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
