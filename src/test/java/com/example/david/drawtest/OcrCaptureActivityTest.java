/*
 * Robolectric tests of OcrCaptureActivity, run with native graphics so real bitmaps are drawn and
 * encoded as PNG. openOcr reaches the screen the way a user does: it launches MainActivity, picks
 * the OCR drawer item and builds the OCR activity from the started intent. takePicture then acts
 * as the camera app. It answers the pending image-capture request by writing a picture into its
 * EXTRA_OUTPUT URI and delivering the result. Recognition finishes asynchronously, so the tests
 * wait either for blocks added to ocr_frame or for a toast.
 */
package com.example.david.drawtest;

import static com.example.david.drawtest.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.google.android.material.navigation.NavigationView;
import com.selrelin.textrecognizer.LineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.Map;

/** Job 21: read text from a picture (drawer "OCR"). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrCaptureActivityTest {

    @Test
    public void tapOnABlockSendsItsTextToTheBox() throws Exception {
        OcrCaptureActivity ocr = openOcr();
        takePicture(ocr, Activity.RESULT_OK, "HELLO WORLD", "READ THIS");
        ViewGroup frame = ocr.findViewById(R.id.ocr_frame);
        // The frame already holds one child when no text is found, as the blank test shows, so
        // index 1 is the first recognised block.
        waitFor(() -> frame.getChildCount() > 1);
        LineView block = (LineView) frame.getChildAt(1);
        // A non-zero size shows the block was laid out before it is clicked.
        assertTrue(block.getWidth() > 0 && block.getHeight() > 0);

        block.performClick();

        // A click sends both lines of the block, joined by a newline, in a single ACTION_SEND.
        // Starting MainActivity with that intent puts the text into its box.
        Intent sent = shadowOf(ocr).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("HELLO WORLD\nREAD THIS", text);
        MainActivity main = start(sent).get();
        assertEquals(text, main.clipb.getText().toString());
    }

    @Test
    public void blankPictureGivesAToastAndCancelClosesTheScreen() throws Exception {
        OcrCaptureActivity ocr = openOcr();
        takePicture(ocr, Activity.RESULT_OK);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(ocr.getString(R.string.ocr_no_text), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewGroup) ocr.findViewById(R.id.ocr_frame)).getChildCount());

        OcrCaptureActivity cancelled = openOcr();
        // A cancelled capture writes no file, and the screen finishes.
        takePicture(cancelled, Activity.RESULT_CANCELED);
        assertTrue(cancelled.isFinishing());
    }

    private static OcrCaptureActivity openOcr() {
        // FileProvider keeps its roots in a static cache, but every test has its own files folder
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        returningUser().commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = start(launcherIntent()).get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_ocr));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OcrCaptureActivity.class.getName(), intent.getComponent().getClassName());
        OcrCaptureActivity ocr = Robolectric.buildActivity(OcrCaptureActivity.class, intent).setup().get();
        idle();
        return ocr;
    }

    /** Plays the camera app: draws the lines in black on white into the requested file and answers. */
    private static void takePicture(OcrCaptureActivity ocr, int result, String... lines) throws Exception {
        // The capture request must already have been started during setup, or there would be no
        // intent to answer.
        Intent camera = shadowOf(ocr).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // At text size 80 with baselines at 140 + i * 120, two lines sit at 140 and 260, both
        // inside the 400-pixel height.
        Bitmap bitmap = Bitmap.createBitmap(900, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(80);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 40, 140 + i * 120, paint);
        }
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is written only for RESULT_OK, so a cancelled result leaves the output URI
        // empty.
        if (result == Activity.RESULT_OK) {
            try (OutputStream out = ocr.getContentResolver().openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The result data is null: the picture reaches the activity only through the output URI it
        // supplied.
        shadowOf(ocr).receiveResult(camera, result, null);
        idle();
    }
}
