package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

/**
 * STUB (Firebase ML Vision, not served): a picture handed to the recognizer, kept as its Bitmap.
 */
public class FirebaseVisionImage {
    private final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
