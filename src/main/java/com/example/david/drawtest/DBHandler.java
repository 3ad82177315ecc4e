/*
 * Keeps saved texts in one SQLite table with the columns id, text, bookmark, date and title, in
 * that order. Each write opens the writable database, runs one insert or update built by values(),
 * and closes it again. getAllBookmarks reads every row in id order into Data objects.
 */
package com.example.david.drawtest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The database of saved texts (bookmarks), one row per Data.
 */
public class DBHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "bookmarks.db";
    private static final String TABLE_BOOKMARKS = "bookmarks";
    private static final String KEY_ID = "id";
    private static final String KEY_TEXT = "text";
    private static final String KEY_BOOKMARK = "bookmark";
    private static final String KEY_DATE = "date";
    private static final String KEY_TITLE = "title";

    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getAllBookmarks reads columns by index 0 to 4, so it relies on this column order.
        db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_TEXT + " TEXT," + KEY_BOOKMARK + " TEXT," + KEY_DATE + " TEXT," + KEY_TITLE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // A new row; the id is given by the database.
    public void addBookmark(Data data) {
        SQLiteDatabase db = getWritableDatabase();
        // values() leaves the id out, so AUTOINCREMENT assigns the next id whatever data.getId()
        // holds.
        db.insert(TABLE_BOOKMARKS, null, values(data));
        db.close();
    }

    // Replaces the text and bookmark of the row with data's id; date and title are written as given.
    public void updateBookmark(Data data) {
        SQLiteDatabase db = getWritableDatabase();
        // Matches on id only. If no row has that id, nothing changes and no row is added.
        db.update(TABLE_BOOKMARKS, values(data), KEY_ID + " = ?", new String[]{String.valueOf(data.getId())});
        db.close();
    }

    public ArrayList<Data> getAllBookmarks() {
        ArrayList<Data> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // The null arguments select all columns and every row. Ordering by id keeps the rows in
        // save order, which the bookmarks list and its position-based clicks rely on.
        Cursor cursor = db.query(TABLE_BOOKMARKS, null, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            // The Data constructor takes id, text, bookmark, date and title, the same order as the
            // table's columns.
            list.add(new Data(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Shared by insert and update, so both write the same four columns.
     */
    private ContentValues values(Data data) {
        ContentValues values = new ContentValues();
        values.put(KEY_TEXT, data.getText());
        values.put(KEY_BOOKMARK, data.getBookmark());
        values.put(KEY_DATE, data.getDate());
        values.put(KEY_TITLE, data.getTitle());
        return values;
    }
}
