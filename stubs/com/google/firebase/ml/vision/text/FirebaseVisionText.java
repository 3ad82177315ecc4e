/*
 * Blocks hold only text and a box; Firebase ML Vision blocks also give their lines.
 */
package com.google.firebase.ml.vision.text;

import android.graphics.Rect;

import java.util.List;

/**
 * STUB (Firebase ML Vision, not served): the recognized text of a picture, in blocks.
 */
public class FirebaseVisionText {
    private final String text;
    private final List<TextBlock> textBlocks;

    public FirebaseVisionText(String text, List<TextBlock> textBlocks) {
        this.text = text;
        this.textBlocks = textBlocks;
    }

    public String getText() {
        return text;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class TextBlock {
        private final String text;
        private final Rect boundingBox;

        public TextBlock(String text, Rect boundingBox) {
            this.text = text;
            this.boundingBox = boundingBox;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }
    }
}
