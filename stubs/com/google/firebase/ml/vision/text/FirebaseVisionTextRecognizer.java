/*
 * Runs the tesseract program on a temporary PNG of the bitmap on a worker thread, where Firebase
 * uses an on-device model, and builds blocks from the word rows it prints.
 */
package com.google.firebase.ml.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * STUB (Firebase ML Vision, not served): the on-device text recognizer. It hands the picture to
 * Debian's tesseract-ocr (`tesseract <png> stdout tsv`) and groups the words into blocks by block_num.
 */
public class FirebaseVisionTextRecognizer {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        return Tasks.call(EXECUTOR, () -> recognize(image.getBitmap()));
    }

    private static FirebaseVisionText recognize(Bitmap bitmap) throws IOException, InterruptedException {
        File png = File.createTempFile("ocr", ".png");
        try {
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout", "tsv")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // block_num -> its text (words joined by spaces, lines by newlines) and the union of its word boxes
            Map<String, StringBuilder> texts = new LinkedHashMap<>();
            Map<String, Rect> boxes = new LinkedHashMap<>();
            Map<String, String> lines = new LinkedHashMap<>();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                reader.readLine();
                String row;
                while ((row = reader.readLine()) != null) {
                    // level page block par line word left top width height conf text; level 5 is a word
                    String[] c = row.split("\t", -1);
                    if (c.length < 12 || !c[0].equals("5") || c[11].trim().isEmpty()) {
                        continue;
                    }
                    String block = c[2];
                    String line = c[3] + "." + c[4];
                    int left = Integer.parseInt(c[6]);
                    int top = Integer.parseInt(c[7]);
                    Rect word = new Rect(left, top, left + Integer.parseInt(c[8]), top + Integer.parseInt(c[9]));
                    StringBuilder text = texts.get(block);
                    if (text == null) {
                        texts.put(block, new StringBuilder(c[11]));
                        boxes.put(block, word);
                    } else {
                        // A word with the same paragraph and line numbers as its block's last word
                        // is joined by a space; any other word starts a new line.
                        text.append(line.equals(lines.get(block)) ? " " : "\n").append(c[11]);
                        boxes.get(block).union(word);
                    }
                    lines.put(block, line);
                }
            }
            // A nonzero exit fails the returned Task with an IOException.
            if (process.waitFor() != 0) {
                throw new IOException("tesseract failed");
            }
            List<FirebaseVisionText.TextBlock> blocks = new ArrayList<>();
            StringBuilder all = new StringBuilder();
            for (String block : texts.keySet()) {
                String text = texts.get(block).toString();
                blocks.add(new FirebaseVisionText.TextBlock(text, boxes.get(block)));
                all.append(all.length() > 0 ? "\n" : "").append(text);
            }
            return new FirebaseVisionText(all.toString(), blocks);
        } finally {
            png.delete();
        }
    }
}
