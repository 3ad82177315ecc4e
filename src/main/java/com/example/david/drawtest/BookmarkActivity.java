/*
 * Loads every saved row from DBHandler once, in id order, and lists it through
 * DataBase_List_Adapter. Tapping a row starts MainActivity with that row's text, offset, title,
 * date and id as extras. The stored theme is applied first, and the up arrow finishes the screen.
 */
package com.example.david.drawtest;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.david.drawtest.Adapters.DataBase_List_Adapter;

import java.util.ArrayList;

/**
 * The bookmarks screen: every saved text; a tap opens it in the main screen at its cursor offset.
 */
public class BookmarkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new Theme_MainActivity().LoadTheme(getSharedPreferences(MainActivity.mypreference, MODE_PRIVATE)
                .getString(MainActivity.TColor, "blue"), this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read once at creation and shared with the click listener. A text saved later appears
        // only when this screen is created again.
        final ArrayList<Data> rows = new DBHandler(this).getAllBookmarks();
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new DataBase_List_Adapter(this, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter shows, so the clicked row and the
                // opened text always match.
                Data data = rows.get(position);
                Intent intent = new Intent(BookmarkActivity.this, MainActivity.class);
                // Removes the activities above an existing MainActivity in the task, this screen
                // included, so back does not return to the list.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("text", data.getText());
                intent.putExtra("bookmark", data.getBookmark());
                intent.putExtra("title", data.getTitle());
                intent.putExtra("date", data.getDate());
                // The row id goes along so that a later save of the reopened text updates this row
                // rather than adding one, as the bookmark test expects.
                intent.putExtra("row", data.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
