package com.example.david.drawtest;

import android.content.Context;

public class DBHandler {
    public DBHandler(Context context) {
    }
    public void addShop(Data data) {
    }
    public void updateShop(Data data) {
    }
}
