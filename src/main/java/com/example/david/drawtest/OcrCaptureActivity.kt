/*
 * Takes a photo with the camera app, runs text recognition on it and draws a frame over each
 * recognized block, scaled to the on-screen image. onCreate starts the camera with a FileProvider
 * uri for a fixed file in the app's pictures folder. onActivityResult decodes that file, shows it
 * and runs TextDetector in a coroutine. Tapping a frame sends that block's text, and the send-all
 * button sends the whole text, to MainActivity as plain-text ACTION_SEND. onDestroy cancels the
 * coroutine scope.
 */
package com.example.david.drawtest

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.text.FirebaseVisionText
import com.selrelin.textrecognizer.LineView
import com.selrelin.textrecognizer.Ratio
import com.selrelin.textrecognizer.TextDetector
import com.selrelin.textrecognizer.ViewMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.Executor

class OcrCaptureActivity : AppCompatActivity() {
    // coroutines resume on the main thread through its Handler
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The dispatcher has no lifecycle of its own. onDestroy cancels this scope so that a
     * recognition still running does not touch a finished activity.
     */
    private val scope = CoroutineScope(Executor { mainHandler.post(it) }.asCoroutineDispatcher())
    private val viewMap = ViewMap()
    private lateinit var picture: File
    private lateinit var frame: FrameLayout
    private lateinit var image: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ocr_capture)
        frame = findViewById(R.id.ocr_frame)
        image = findViewById(R.id.ocr_image)
        picture = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ocr.jpg")
        // Runs only on the first creation. After a recreation the camera request is already out
        // and its result still reaches onActivityResult, so launching again would open the camera
        // twice.
        if (savedInstanceState == null) {
            val uri = FileProvider.getUriForFile(this, "com.example.ttsreader.provider", picture)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // The camera app writes the picture through the uri, so it needs write permission on
            // it. The authority string must match the provider that serves this file.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(intent, TAKE_PICTURE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != TAKE_PICTURE) return
        if (resultCode != RESULT_OK) {
            finish()
            return
        }
        // The full-size file is decoded, and showBlocks computes its ratios against this bitmap's
        // own width and height.
        val bitmap = BitmapFactory.decodeFile(picture.path)
        image.setImageBitmap(bitmap)
        scope.launch {
            try {
                val text = TextDetector.processImage(FirebaseVisionImage.fromBitmap(bitmap))
                if (text.textBlocks.isEmpty()) {
                    Toast.makeText(this@OcrCaptureActivity, R.string.ocr_no_text, Toast.LENGTH_LONG).show()
                } else {
                    showBlocks(text, bitmap)
                }
            } catch (e: Exception) {
                Toast.makeText(this@OcrCaptureActivity, e.toString(), Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun showBlocks(text: FirebaseVisionText, bitmap: Bitmap) {
        // the picture fills the ImageView (fitXY), so each axis scales on its own
        val ratio = Ratio(image.width.toFloat() / bitmap.width, image.height.toFloat() / bitmap.height)
        for (block in text.textBlocks) {
            val box = block.boundingBox
            val params = FrameLayout.LayoutParams((box.width() * ratio.widthRatio).toInt(),
                    (box.height() * ratio.heightRatio).toInt())
            params.leftMargin = (box.left * ratio.widthRatio).toInt()
            params.topMargin = (box.top * ratio.heightRatio).toInt()
            val view = LineView(this)
            view.setOnClickListener { sendText(block.text) }
            frame.addView(view, params)
            viewMap[block] = view
        }
        // The button gets this listener only after text was found. When no block was found, it is
        // never set here.
        findViewById<Button>(R.id.ocr_send_all).setOnClickListener { sendText(text.text) }
    }

    private fun sendText(text: String) {
        val intent = Intent(this, MainActivity::class.java)
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        // CLEAR_TOP together with finish() returns to the MainActivity already in the task, which
        // receives the text as an ACTION_SEND.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val TAKE_PICTURE = 1
    }
}
