/*
 * Shows the app name followed by the installed versionName in textView1, after applying the colour
 * theme stored in MainActivity's preferences. The toolbar's up arrow closes the screen.
 */
package com.example.david.drawtest;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The About screen: the app's name and version under a toolbar with an up button.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the stored colour is set before any
        // view is inflated; "blue" is used when no colour has been stored.
        new Theme_MainActivity().LoadTheme(getSharedPreferences(MainActivity.mypreference, MODE_PRIVATE)
                .getString(MainActivity.TColor, "blue"), this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Stays empty if the lookup fails, so the text is then the app name and a trailing space.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always installed
        }
        ((TextView) findViewById(R.id.textView1)).setText(getString(R.string.app_name) + " " + version);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; any other item goes to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
