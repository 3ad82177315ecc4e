package com.example.david.drawtest;

/**
 * The bottom sheet whose button clicks MainActivity receives. Nothing opens a sheet yet, so it
 * holds only the listener.
 */
public class BottomSheetDialog {
    public interface BottomSheetListener {
        void onButtonClicked(String text);
    }
}
