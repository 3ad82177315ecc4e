package com.example.david.drawtest;

public class Data {
    public Data(int id, String text, String bookmark, String date, String title) {
    }
    public String getText() { return null; }
    public String getTitle() { return null; }
    public String getBookmark() { return null; }
    public String getDate() { return null; }
}
