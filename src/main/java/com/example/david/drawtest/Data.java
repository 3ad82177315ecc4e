package com.example.david.drawtest;

/**
 * One saved text: its row id, the text, the cursor offset as a decimal string, the save date and the title.
 */
public class Data {
    private int id;
    private String text;
    private String bookmark;
    private String date;
    private String title;

    public Data(int id, String text, String bookmark, String date, String title) {
        this.id = id;
        this.text = text;
        this.bookmark = bookmark;
        this.date = date;
        this.title = title;
    }
    public int getId() { return id; }
    public String getText() { return text; }
    public String getTitle() { return title; }
    public String getBookmark() { return bookmark; }
    public String getDate() { return date; }
}
