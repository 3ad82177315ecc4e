/*
 * Runs a floating player bar and a media-style foreground notification that read clipboard text
 * aloud through textToSpeechHelper. onCreate loads the saved settings and starts TTS_Service.
 * Below Android Q it also shows an overlay window with drag, play/stop, share, open-app and close
 * controls. When the auto-close option is on, it arms a timer that ends the service.
 * onStartCommand takes the text from the starting intent, starts the helper, posts the
 * notification, and registers receivers for the notification's Play and Close broadcasts and for
 * "tts_Done". The overlay tracks playback in isSpeaking and the notification in isPlaying.
 * onDestroy tears all of this down and marks the HUD closed in preferences.
 */
package com.example.david.drawtest.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.example.david.drawtest.MainActivity;
import com.example.david.drawtest.R;
import com.example.david.drawtest.Receivers.TextToSpeechNotificationReceiver;
import com.example.david.drawtest.TTS_Service;
import com.example.david.drawtest.textToSpeechHelper;

public class HudService extends Service {

    private FrameLayout content;
    private LinearLayout lin;
    private ClipboardManager myClipboard;
    private RelativeLayout chatheadView;
    private WindowManager windowManager;

    ImageView close, app, share, stop, move,play;
    /**
     * Auto-close option from the 'chkBOX' preference. It decides whether handler is created and
     * the close timer armed.
     */
    boolean state;

    int StopFlag = 0;
    String clipBoardText;
    WindowManager.LayoutParams params;
    LayoutInflater inflater;
    private static final int ID_SERVICE = 101;
    public static final String ACTION_PLAY = "actionplay";
    public static final String ACTION_INIT = "actioninit";
    public static final String ACTION_CLOSE = "actionclose";
    PendingIntent pIntentPLay,pIntentStop,pIntentClose;
    /**
     * Auto-close delay in seconds, kept as stored text. onCreate parses it into closeSeconds.
     */
    String closePop;
    int closeSeconds;
    /**
     * Only created when state is true. The play button touches it only under the same check.
     */
    Handler handler;
    textToSpeechHelper ttsHelper;

    public static final String mypreference = "mypref2";
    public static final String SColor = "SecondColorKey";
    public static final String chkbox = "chkBOX";
    public static final String Seconds = "numSeconds";
    public static final String Switchautospeak = "Switchautospeak";
    public static final String VoicePos = "voiceposKey";
    public static final String Engine = "engineKey";
    public static final String Speed = "speedKey";
    public static final String Pitch = "pitchKey";
    public static final String HUDstatus = "isHUDopen";
    SharedPreferences sharedpreferences;

    String tEngine;
    boolean tSwitchAutospeak;
    int tSpeed,tPitch;
    int tVoicePos;

    final String TAG = HudService.class.getSimpleName();

    private NotificationCompat.Builder mBuilder;
    private MediaSessionCompat mediaSessionCompat;


    @Override
    public void onCreate() {
        super.onCreate();

        sharedpreferences = getApplicationContext().getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        // The speech service is started here and stopped by the auto-close timer below or in
        // onDestroy.
        startService(new Intent(getApplicationContext(), TTS_Service.class));

        // Read Saved Preferences
        tEngine = sharedpreferences.getString(Engine,"com.google.android.tts");
        closePop = sharedpreferences.getString(Seconds,"5");
        state = sharedpreferences.getBoolean(chkbox,false);
        tSwitchAutospeak = sharedpreferences.getBoolean(Switchautospeak,true);
        tSpeed = sharedpreferences.getInt(Speed,10);
        tPitch = sharedpreferences.getInt(Pitch,10);
        tVoicePos = sharedpreferences.getInt(VoicePos,5000);

        ttsHelper = new textToSpeechHelper();
        // The overlay is built only below Android Q. From Q on, chatheadView and the button views
        // stay null, and only the notification controls playback.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q)
        {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //set the layout parameters of the window
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(
                        // Shrink the window to wrap the content rather than filling the screen
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        // Display it on top of other application windows
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        // Don't let it grab the input focus
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        // Make the underlying application window visible through any transparent parts
                        PixelFormat.TRANSLUCENT);
            } else {
                params = new WindowManager.LayoutParams(
                        // Shrink the window to wrap the content rather than filling the screen
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        // Display it on top of other application windows
                        WindowManager.LayoutParams.TYPE_PHONE,
                        // Don't let it grab the input focus
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        // Make the underlying application window visible through any transparent parts
                        PixelFormat.TRANSLUCENT);
            }

            // Anchored at the top centre, 100 pixels down. x and y are offsets from that anchor,
            // and the drag handler changes them.
            params.gravity = Gravity.TOP | Gravity.CENTER;
            params.x = 0;
            params.y = 100;

            //inflate the player layout
            chatheadView = (RelativeLayout) inflater.inflate(R.layout.player, null);

            int Iblue = getResources().getColor(R.color.Blue);
            int secondC = sharedpreferences.getInt(SColor,Iblue);

            //Views
            close = (ImageView) chatheadView.findViewById(R.id.HUDpower);
            app = (ImageView) chatheadView.findViewById(R.id.HUDapp);
            play = (ImageView) chatheadView.findViewById(R.id.HUDplay);
            share = (ImageView) chatheadView.findViewById(R.id.HUDshare);
            move = (ImageView) chatheadView.findViewById(R.id.HUDmove);
            stop = (ImageView) chatheadView.findViewById(R.id.HUDstop);

            content = (FrameLayout) chatheadView.findViewById(R.id.content);
            lin = (LinearLayout) chatheadView.findViewById(R.id.linear);
            lin.setBackgroundResource(R.drawable.rounded_button_facebook);
            lin.getBackground().setColorFilter(secondC, PorterDuff.Mode.SRC_ATOP);


            //drag and move the corner image
            move.setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //remember the initial position.
                            initialX = params.x;
                            initialY = params.y;
                            //get the touch location
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            return true;
                        case MotionEvent.ACTION_UP:
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            //Calculate the X and Y coordinates of the view.
                            params.x = initialX + (int) (event.getRawX() - initialTouchX);
                            params.y = initialY + (int) (event.getRawY() - initialTouchY);
                            //Update the layout with new X & Y coordinate
                            windowManager.updateViewLayout(chatheadView, params);
                            return true;
                    }
                    // Other actions, such as a cancel, are not consumed.
                    return false;
                }
            });
            //OnClickListener handlers
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopSelf();
                }
            });

            stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //stop reading
                    ttsHelper.stop();
                    play.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                    // Setting isSpeaking to 1 marks the bar as idle, so the next play press speaks
                    // again.
                    isSpeaking = 1;
                }
            });

            app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open the app
                    openApp();

                }
            });
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any play press cancels a pending auto-close message, so the bar then stays
                    // open until it is closed by hand.
                    if(state)
                    {
                        handler.removeMessages(1);
                    }


                    // isSpeaking is 1 when idle and 0 while speaking. A press while idle reads the
                    // clipboard as it is now, not clipBoardText. A press while speaking stops.
                    if (isSpeaking == 1) {
                        String clip = getClip();
                        ttsHelper.speak(clip);
                        play.setImageResource(R.drawable.ic_pause_white_24dp);

                        isSpeaking = 0;

                    }else
                    {
                        //stop reading
                        ttsHelper.stop();
                        play.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                        isSpeaking = 1;
                    }

                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String clip = getClip();
                    share(clip);
                }
            });

            // Adding the view is what puts the bar on screen. onDestroy removes it through the
            // same WindowManager.
            windowManager.addView(chatheadView, params);
        }

        if(state)
        {
            // Created in onCreate on the main thread, so its messages run there. Message 1 stops
            // TTS_Service and then this service.
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what == 1){

                        Intent stopServiceIntent = new Intent(getApplicationContext(), TTS_Service.class);
                        stopService(stopServiceIntent);
                        stopSelf();
                    }
                }
            };

            // An empty or non-numeric delay falls back to 5 seconds. A stored "12" sends message 1
            // after 12000 ms.
            try{
                if (!closePop.equals("")){
                    closeSeconds  = Integer.parseInt(closePop);
                } else {
                    closeSeconds = 5;
                }
            }catch (NumberFormatException e){
                closeSeconds = 5;
            }
            handler.sendEmptyMessageDelayed(1,closeSeconds*1000);
        }

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // With no extras, such as the null intent of a sticky restart, the text held from before
        // is kept. On a fresh instance that text is null.
        if(intent!=null && intent.getExtras() !=null){
            clipBoardText = intent.getExtras().getString("text");
        }


        // Every start call runs the helper again with the current text and the auto-speak setting.
        ttsHelper.start(HudService.this,tSwitchAutospeak,clipBoardText);
        createNotification();

        // An explicit ACTION_INIT broadcast addressed to TextToSpeechNotificationReceiver.
        Intent intentinit = new Intent(this, TextToSpeechNotificationReceiver.class);
        intentinit.setAction(ACTION_INIT);
        sendBroadcast(intentinit);

        Log.d(TAG, "registering receivers");

        IntentFilter filterPlay = new IntentFilter(ACTION_PLAY);
        IntentFilter filterClose = new IntentFilter(ACTION_CLOSE);
        // Play and Close share one receiver, which switches on the action string. All three
        // registrations are undone in onDestroy.
        registerReceiver(notificationBroadcastReceiver,filterPlay);
        registerReceiver(notificationBroadcastReceiver,filterClose);
        registerReceiver(ttsDoneReceiver,new IntentFilter("tts_Done"));

        // START_STICKY has the system recreate the service after it is killed. The system then
        // calls onStartCommand again with a null intent.
        return START_STICKY;
    }
    BroadcastReceiver ttsDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets the floating bar's icon and isSpeaking flag, and the notification's isPlaying
            // and its play icon.
            play.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            isSpeaking = 1;
            isPlaying = false;
            createNotification();
        }
    };

    BroadcastReceiver notificationBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            Log.d(TAG,"inside notificationBroadcastReceiver");
            String action = intent.getAction();
            Log.d(TAG,"Broadcast received: " +action);
            switch(action){
                case ACTION_PLAY:
                    // isPlaying toggles: Play while playing stops the speech, and otherwise starts
                    // it. The flag changes before createNotification, so the rebuilt first action
                    // shows the matching icon.
                    if(isPlaying){
                        isPlaying = false;
                        createNotification();
                        ttsHelper.stop();
                    }else{
                        isPlaying = true;
                        // Below Q the clipboard is read afresh. From Q on, the text handed over in
                        // onStartCommand is spoken instead, since apps not in focus cannot read
                        // the clipboard there.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                            clipBoardText = getClip();
                        }
                        createNotification();
                        ttsHelper.speak(clipBoardText);
                    }
                    break;

                case ACTION_CLOSE:
                    stopSelf();
                    break;

            }
        }
    };
    /**
     * Notification-side playback flag, kept apart from the overlay's isSpeaking. Both are reset by
     * ttsDoneReceiver.
     */
    Boolean isPlaying = false;
    Notification status = null;

    /**
     * Builds or refreshes the foreground notification and calls startForeground on every call.
     * That meets the startForegroundService requirement on the first call and replaces the posted
     * notification under ID 101 afterwards.
     */
    public void createNotification(){
        Intent pauseReceive = new Intent();
        pauseReceive.setAction(ACTION_PLAY);
        // Both PendingIntents use request code 0 with FLAG_UPDATE_CURRENT. Their intents differ in
        // action, so they stay separate PendingIntents.
        pIntentPLay = PendingIntent.getBroadcast(this,0,pauseReceive,PendingIntent.FLAG_UPDATE_CURRENT);

        Intent closeReceive = new Intent();
        closeReceive.setAction(ACTION_CLOSE);
        pIntentClose = PendingIntent.getBroadcast(this,0,closeReceive,PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.t3);
        int statusIcon;
        // One media session is reused for the service's lifetime and released in onDestroy.
        // MediaStyle needs its token.
        if (mediaSessionCompat == null) {
            mediaSessionCompat = new MediaSessionCompat(this,"tag");
        }


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(isPlaying){
            statusIcon = R.drawable.ic_pause_black_24dp;
        }else{
            statusIcon = R.drawable.ic_play_arrow_white_24dp;
        }

        // The builder, and with it the content text, is fixed on the first call. Later calls
        // rebuild the notification and replace only the first action, so its icon follows
        // isPlaying.
        if (mBuilder == null)
        {
            // Channels exist only from O on. Below that the empty id goes unused.
            String channelId = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                channelId = createNotificationChannel(notificationManager);
            }
            mBuilder = new NotificationCompat.Builder(this,channelId);
            // Action 0 is Play and action 1 is Close. The compact view shows both, and the
            // replacement in the else branch relies on Play staying at index 0.
            mBuilder
                    .setOngoing(true)
                    .setContentText(clipBoardText)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(icon)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setAutoCancel(false)
                    .addAction(statusIcon, "Play", pIntentPLay)
                    .addAction(R.drawable.ic_close_black, "Close", pIntentClose)

                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(0, 1)
                            .setMediaSession(mediaSessionCompat.getSessionToken()));
            status = mBuilder.build();
        }else
        {
            status = mBuilder.build();
            status.actions[0] = new Notification.Action(statusIcon, "play", pIntentPLay);

        }


        startForeground(ID_SERVICE, status);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager){
        // Creating a channel whose id already exists keeps the existing channel rather than adding
        // a second one.
        String channelId = "my_service_channelid";
        String channelName = "My Foreground Service";
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // These receivers were registered in onStartCommand, so this expects that method to have
        // run.
        unregisterReceiver(notificationBroadcastReceiver);
        unregisterReceiver(ttsDoneReceiver);
        ttsHelper.ttsShutDown();
        mediaSessionCompat.release();
        stopService(new Intent(getApplicationContext(), TTS_Service.class));
        // Only below Q was the overlay added, so only then is there a view to remove.
        if (chatheadView!=null){
            windowManager.removeView(chatheadView);
        }
        // Records under 'isHUDopen' that the HUD is closed, for other readers of the same
        // preferences.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(HUDstatus,false);
        editor.apply();
    }

    /**
     * Returns the text of the first clip item. When the clipboard is empty or holds no text, it
     * returns the placeholder "im empty", so speak and share always get a non-null string.
     */
    public String getClip() {
        String text = "";
        myClipboard= (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = myClipboard.getPrimaryClip();
        if (clip!=null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null){
            text = clip.getItemAt(0).getText().toString();
        }else {
            text = "im empty";
        }

        return text;
    }

    Boolean read =false;
    private TextToSpeech mTts=null;
    public boolean isLoaded=false;


    /**
     * Overlay play state: 1 means idle and 0 means speaking. It starts at 1, so the first press
     * speaks.
     */
    int isSpeaking = 1;


    /**
     * Opens the system chooser for plain text. FLAG_ACTIVITY_NEW_TASK is required because the
     * activity is started from a service context with no task of its own.
     */
    public void share(String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT,text );
        Intent shareIntent = Intent.createChooser(sendIntent, "Share via");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(shareIntent);
    }
    /**
     * Opens MainActivity with NEW_TASK, for the same reason as in share.
     */
    public void openApp(){
        Intent i = new Intent(this,MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

}//end
