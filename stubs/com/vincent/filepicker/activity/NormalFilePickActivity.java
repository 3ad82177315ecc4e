package com.vincent.filepicker.activity;

import android.app.Activity;

/**
 * STUB (outside code, not served): the file picker library's activity. Only
 * MainActivity.filePicker() names it, and nothing calls that.
 */
public class NormalFilePickActivity extends Activity {
}
