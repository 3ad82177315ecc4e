package com.example.david.drawtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.david.drawtest.Adapters.appsAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Lists the installed apps with a check box each, ticked as stored. Leaving the screen stores the
 * ticked packages under "CheckedItems", which NotificationService reads.
 */
public class ApplicationsActivity extends AppCompatActivity {
    public static final String mypreference = "mypref2";
    public static final String check = "CheckedItems";
    public static List<String> Saved;

    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applications);
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        Saved = new ArrayList<>(sharedpreferences.getStringSet(check, new HashSet<String>()));
        // The adapter only adds and removes the packages ticked here, so it starts from the stored ones.
        appsAdapter.checkedItems.clear();
        appsAdapter.checkedItems.addAll(Saved);

        List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(0);
        ListView listView = (ListView) findViewById(R.id.apps_list);
        listView.setAdapter(new appsAdapter(this, R.layout.application_list_row, apps));
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putStringSet(check, new HashSet<>(appsAdapter.checkedItems));
        editor.apply();
    }
}
