/*
 * Runs on-device Firebase text recognition on an image, suspending until the recognizer's Task
 * finishes.
 */
package com.selrelin.textrecognizer

import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.text.FirebaseVisionText
import kotlinx.coroutines.tasks.await

object TextDetector {
    /**
     * Built once, on first access to the object, then shared by every call.
     */
    private val recognizer = FirebaseVision.getInstance().onDeviceTextRecognizer

    /**
     * If the Task fails, await throws its exception.
     */
    suspend fun processImage(image: FirebaseVisionImage): FirebaseVisionText {
        return recognizer.processImage(image).await()
    }
}
