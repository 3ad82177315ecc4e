package com.google.firebase.ml.vision.text;

import java.util.List;

/**
 * STUB (Firebase ML Vision, not served): the recognized text of a picture, in blocks.
 */
public class FirebaseVisionText {
    public static class TextBlock {
    }
}
