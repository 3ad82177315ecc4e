package com.example.david.drawtest;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.david.drawtest.Services.HudService;

/**
 * Started from the text-selection menu: hands the selected text to the pop-up player and closes.
 */
public class ProcessTextActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CharSequence text = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
        Intent hud = new Intent(getApplicationContext(), HudService.class);
        if (text != null) {
            hud.putExtra("text", text.toString());
        }
        // From Android O a background start must be a foreground service; HudService calls
        // startForeground in createNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(hud);
        } else {
            startService(hud);
        }
        finish();
    }
}
