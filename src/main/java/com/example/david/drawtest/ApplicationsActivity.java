package com.example.david.drawtest;

import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

public class ApplicationsActivity extends AppCompatActivity {
    public static List<String> Saved;
}
