/*
 * Watches the system clipboard and, when newly copied text is longer than a stored minimum length,
 * starts HudService with that text, unless HudService is already running. onStartCommand opens the
 * preferences and installs the clipboard listener, and onDestroy detaches it. The minimum is read
 * again from preferences on every clipboard change, so a changed setting applies without
 * restarting this service.
 */
package com.example.david.drawtest.Services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class Clipboard_Service extends Service{
    private ClipboardManager mCM;
    private ClipboardManager.OnPrimaryClipChangedListener listener;
    /**
     * Threshold that a clip must strictly exceed. It is rewritten from the 'minCharacter'
     * preference on each clipboard change.
     */
    int minChars;

    public static final String mypreference = "mypref2";
    public static final String Character = "minCharacter";
    SharedPreferences sharedpreferences;
    int mStartMode;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sharedpreferences = getApplicationContext().getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        mCM = (ClipboardManager) getSystemService(Service.CLIPBOARD_SERVICE);

        // One listener at a time: a new start replaces it, and onDestroy removes it.
        mCM.removePrimaryClipChangedListener(listener);
        listener = new ClipboardManager.OnPrimaryClipChangedListener() {
            public void onPrimaryClipChanged() {
                // The minimum is stored as a string. An empty or non-numeric value falls back to
                // 0: a stored "abc" therefore lets any non-empty clip through.
                String minChar = sharedpreferences.getString(Character, "0");
                try {
                    if (!minChar.equals("")) {
                        minChars = Integer.parseInt(minChar);
                    } else {
                        minChars=0;
                    }
                } catch (NumberFormatException e) {
                    minChars = 0;
                }
                if ( !(mCM.getPrimaryClip() == null || mCM.getPrimaryClip().getItemCount() == 0) )
                {
                    if (mCM.getPrimaryClip().getItemCount() > 0 && mCM.getPrimaryClip().getItemAt(0).getText() != null)
                    {
                        String clip = mCM.getPrimaryClip().getItemAt(0).getText().toString();
                        // The comparison is strict. With minChars 3, "abcd" (length 4) starts the
                        // HUD, while "abc" (length 3) does not.
                        if (clip.length() > minChars)
                        {
                            //start service
                            if(!isMyServiceRunning(HudService.class)) {
                                Intent hud = new Intent(getApplicationContext(), HudService.class).putExtra("text", clip);
                                // From Android O on, a service launched from the background has to
                                // go through startForegroundService. HudService then calls
                                // startForeground from createNotification.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(hud);
                                } else {
                                    startService(hud);
                                }
                            }
                        }
                        Log.i("LOG", "" + clip.length());
                    }
                }
            }
        };
        mCM.addPrimaryClipChangedListener(listener);

        return mStartMode;
    }

    /**
     * Scans the list that ActivityManager returns for a class name equal to the given class.
     * Integer.MAX_VALUE asks for the whole list. From Android O on, that list holds only this
     * app's own services, which still includes HudService.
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

    public Clipboard_Service() {

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Without this, clipboard changes would keep starting the HUD after this service is gone.
        mCM.removePrimaryClipChangedListener(listener);
        super.onDestroy();
    }


}
