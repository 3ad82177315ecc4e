package com.example.david.drawtest;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TTS_Service extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
