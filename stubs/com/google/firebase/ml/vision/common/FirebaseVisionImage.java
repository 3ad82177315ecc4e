package com.google.firebase.ml.vision.common;

/**
 * STUB (Firebase ML Vision, not served): a picture handed to the recognizer.
 */
public class FirebaseVisionImage {
}
