/*
 * Robolectric tests of reading from the main screen: segment-by-segment speech with highlighting,
 * resuming after rotation, the skip list and cursor rules, and the voice and engine dialogs. They
 * also cover WAV export, sharing, filling the box from a picked or shared PDF or a shared web
 * page, and the reset and clear actions. The Engine shadow keeps a speaking flag so isSpeaking
 * follows speak and stop. done() stands in for the engine finishing: it clears the flag and calls
 * onDone with the id "tts", which moves reading on. ready() stores the clip, launches the activity
 * as a returning user and marks the engine ready. The box then holds the clip text, and the
 * controller field keeps the activity for recreate().
 */
package com.example.david.drawtest;

import static com.example.david.drawtest.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.*;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

/** Jobs 2, 3, 4, 5, 8, 9, 10, 11 (reading from the main screen) and the rules of reading. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReadingTest.Engine.class)
public class ReadingTest {

    /** The engine speaks from speak() until it reports the queued utterance "tts" done. */
    @Implements(TextToSpeech.class)
    public static class Engine extends ShadowTextToSpeech {
        /**
         * Set by speak, cleared by stop or by done(). It replaces the base shadow's own speaking
         * state.
         */
        boolean speaking;

        /**
         * Delegates to super so the spoken-text list and the last spoken text are still recorded.
         */
        @Implementation protected int speak(CharSequence t, int mode, Bundle params, String id) {
            speaking = true;
            return super.speak(t, mode, params, id);
        }
        @Implementation protected int stop() { speaking = false; return super.stop(); }
        @Implementation protected boolean isSpeaking() { return speaking; }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by ready(); the rotation test recreates through it.
     */
    private ActivityController<MainActivity> controller;

    /**
     * The clip is set before launch, and the tests then read the same text back from the box.
     */
    private MainActivity ready(String clip) {
        returningUser().commit();
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("t", clip));
        controller = start(launcherIntent());
        engineReady(controller.get());
        return controller.get();
    }

    private static void done(MainActivity a) {
        ((Engine) Shadow.extract(a.tts)).speaking = false; // the segment and its silence are played
        // Calls the listener the activity registered on its engine, just as the engine would when
        // the utterance ends.
        shadowOf(a.tts).getUtteranceProgressListener().onDone("tts");
        idle();
    }

    private static List<String> spoken(MainActivity a) {
        return shadowOf(a.tts).getSpokenTextList();
    }

    /**
     * Returns the text under the first BackgroundColorSpan in the box, which is the segment being
     * read, or null when nothing is highlighted.
     */
    private static String highlight(MainActivity a) {
        Spanned t = a.clipb.getText();
        BackgroundColorSpan[] s = t.getSpans(0, t.length(), BackgroundColorSpan.class);
        return s.length == 0 ? null : t.subSequence(t.getSpanStart(s[0]), t.getSpanEnd(s[0])).toString();
    }

    /**
     * Finds the item in the toolbar's menu and passes it straight to onOptionsItemSelected, as a
     * tap would.
     */
    private static void menu(MainActivity a, int id) {
        a.onOptionsItemSelected(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id));
        idle();
    }

    private static void pick(ListView list, int position) {
        // Builds the row view from the adapter and clicks it, with the position also used as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private void grantStorage() {
        // Granted before the export and the PDF pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Registers a service that answers the TTS service action with CATEGORY_DEFAULT, flags its
     * application as a system app and gives the package an icon, so engine lookups list pkg.
     */
    private void installEngine(String pkg) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName name = new ComponentName(pkg, pkg + ".Engine");
        pm.addServiceIfNotPresent(name).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForService(name, filter);
        pm.setApplicationIcon(pkg, new ColorDrawable());
    }

    /** A document provider answers uri with a name row and a one-page PDF holding line. */
    private void providePdf(Uri uri, String line) {
        // One text line drawn at 20,50 in 12-point Helvetica. The line is placed as it is inside
        // the PDF string literal.
        String content = "BT /F1 12 Tf 20 50 Td (" + line + ") Tj ET";
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 100]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
                "<</Length " + content.length() + ">>stream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        // Each xref entry records the byte offset of its object, which is pdf.length() read before
        // the object is appended and padded to ten digits. Character counts equal byte counts here
        // because all the text is ASCII.
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // The xref table starts here, and startxref points at this offset.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        resolver.registerInputStream(uri, new ByteArrayInputStream(pdf.toString().getBytes()));
        // The cursor answers every column with "doc.pdf", so any name lookup on the URI finds that
        // file name.
        resolver.setCursor(uri, new BaseCursor() {
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return "doc.pdf"; }
            @Override public void close() {}
        });
    }

    @Test
    public void readAloudSpeaksSegmentsHighlightsAndStops() {
        // "Hi. Go!" is read as "Hi." and " Go!", with the leading space kept in the second
        // segment. The highlight moves on after each done().
        MainActivity a = ready("Hi. Go!");
        a.fab.performClick();
        assertEquals("Hi.", highlight(a));
        done(a);
        assertEquals(Arrays.asList("Hi.", " Go!"), spoken(a));
        assertEquals(" Go!", highlight(a));

        // Clicking during reading stops the engine and makes the box focusable again.
        a.fab.performClick();
        assertTrue(shadowOf(a.tts).isStopped());
        assertTrue(a.clipb.isFocusable());

        a.fab.performClick(); // the cursor is at the end: reading starts again
        // Two done() calls finish both segments, and the end clears the highlight.
        done(a);
        done(a);
        assertEquals(Arrays.asList("Hi.", " Go!", "Hi.", " Go!"), spoken(a));
        assertNull(highlight(a)); // the end resets the UI
        assertTrue(a.clipb.isFocusable());
    }

    @Test
    public void rotationWhileReadingResumesTheSegment() {
        MainActivity a = ready("Hi. Go!");
        a.fab.performClick();
        done(a);

        // Recreated during the second segment: the new screen shows the pause icon and resumes
        // with " Go!" once its own engine is ready, not from the start.
        MainActivity rotated = controller.recreate().get();
        idle();
        assertTrue(spoken(rotated).isEmpty()); // the new engine is not ready yet
        assertEquals(R.drawable.ic_pause_black_24dp, shadowOf(rotated.fab.getDrawable()).getCreatedFromResId());
        engineReady(rotated);
        assertEquals(Arrays.asList(" Go!"), spoken(rotated));
        assertEquals(" Go!", highlight(rotated));

        // Stopped before recreating, so the new screen has nothing to resume.
        rotated.fab.performClick();
        MainActivity again = controller.recreate().get();
        engineReady(again);
        assertTrue(spoken(again).isEmpty()); // not reading: nothing resumes
    }

    @Test
    public void skipListCursorAndSegmentRules() {
        // "Hi." removes the whole first segment, so an empty string is spoken and reading still
        // goes on. "um" is removed from " Go um!", leaving " Go !".
        prefs().edit().putString(MainActivity.dontReadKey, "Hi.,um,").commit();
        MainActivity a = ready("Hi. Go um!");
        a.fab.performClick();
        done(a);
        done(a);
        assertEquals(Arrays.asList("", " Go !"), spoken(a)); // a whole segment skipped, reading goes on

        prefs().edit().putString(MainActivity.dontReadKey, "").commit();
        a = ready("One. Two");
        a.clipb.setSelection(a.clipb.length()); // at the end: from the start
        a.fab.performClick();
        done(a);
        done(a);
        a.clipb.setSelection(5); // inside a segment: from the cursor
        a.fab.performClick();
        done(a);
        a.clipb.setSelection(0);
        a.fab.performClick();
        // In order: cursor at the end reads "One." and " Two"; cursor 5 reads "Two" from inside
        // the second segment; cursor 0 starts again at "One.".
        assertEquals(Arrays.asList("One.", " Two", "Two", "One."), spoken(a));
    }

    @Test
    public void languageDialogFiltersAndPicksAVoice() {
        // One engine with three voices: the dialog lists all three, and the filter matches
        // "English (United Kingdom)" regardless of case.
        installEngine("com.google.android.tts");
        Voice uk = new Voice("uk-voice", Locale.UK, 400, 200, false, null);
        ShadowTextToSpeech.addVoice(new Voice("us-voice", Locale.US, 400, 200, false, null));
        ShadowTextToSpeech.addVoice(uk);
        ShadowTextToSpeech.addVoice(new Voice("de-voice", Locale.GERMANY, 400, 200, false, null));
        MainActivity a = ready("Hi.");

        a.title.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(3, ((ListView) dialog.findViewById(R.id.listView)).getCount());
        ((EditText) dialog.findViewById(R.id.edittext)).setText("ENGLISH (united k");
        ListView list = dialog.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        // An item is the display name, the voice name and the three-letter country, joined by
        // hyphens.
        assertEquals("English (United Kingdom)-uk-voice-GBR", list.getAdapter().getItem(0));
        pick(list, 0);

        // Picking stores that item, the engine package and the voice's index in getVoices(). The
        // current voice then changes asynchronously, hence waitFor, and the title shows the
        // language name.
        assertEquals("English (United Kingdom)-uk-voice-GBR", prefs().getString(MainActivity.VoiceLang, null));
        assertEquals("com.google.android.tts", prefs().getString(MainActivity.Engine, null));
        assertEquals(new ArrayList<>(a.tts.getVoices()).indexOf(uk), prefs().getInt(MainActivity.VoicePos, -1));
        waitFor(() -> uk.equals(shadowOf(a.tts).getCurrentVoice()));
        assertEquals("English", a.title.getText().toString());
    }

    @Test
    public void engineMenuRestartsTtsOnThePickedEngine() {
        MainActivity a = ready("Hi.");
        // With no engine installed, the menu shows only a toast.
        menu(a, R.id.action_engine);
        assertEquals("There isn't any TTS engine installed on this device", ShadowToast.getTextOfLatestToast());

        installEngine("com.first.tts");
        installEngine("com.second.tts");
        menu(a, R.id.action_engine);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        TextToSpeech old = a.tts;
        // Picks com.second.tts wherever the list placed it.
        pick(list, list.getAdapter().getItem(0).equals("com.second.tts") ? 0 : 1);

        // A new TextToSpeech is created, and its requested engine, read by reflection, is the
        // picked package.
        assertNotSame(old, a.tts);
        assertEquals("com.second.tts", ReflectionHelpers.getField(a.tts, "mRequestedEngine"));
        a.title.setText("");
        engineReady(a);
        // Once the new engine is ready, the cleared title is set to "Select language".
        assertEquals("Select language", a.title.getText().toString());
    }

    @Test
    public void exportWritesTheNamedWavFile() throws Exception {
        grantStorage();
        MainActivity a = ready("Hello there.");
        // action2 opens the name dialog, and OK synthesises the box text to Download/TTS
        // Reader/<name>.wav.
        a.findViewById(R.id.action2).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("talk");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        File file = shadowOf(a.tts).getLastSynthesizeToFile();
        assertTrue(file.getPath().endsWith("/Download/TTS Reader/talk.wav"));
        // The file read back holds the box text.
        assertEquals("Hello there.", new String(Files.readAllBytes(file.toPath())).trim());

        a.clipb.setText("");
        a.findViewById(R.id.action2).performClick();
        // With an empty box, export shows only a toast.
        assertEquals("Text box is empty!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheBoxText() {
        MainActivity a = ready("Share me.");
        // action4 sends the box text through a chooser; an empty box gives a toast and starts
        // nothing.
        a.findViewById(R.id.action4).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share me.", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));

        a.clipb.setText("");
        a.findViewById(R.id.action4).performClick();
        assertEquals("Text box is empty!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pickedPdfFillsTheBox() {
        grantStorage();
        MainActivity a = ready("");
        // action1 opens the document picker. The result URI points at the fake PDF, and text
        // extraction finishes asynchronously.
        a.findViewById(R.id.action1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());

        Uri uri = Uri.parse("content://docs.test/picked.pdf");
        providePdf(uri, "Picked words");
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> a.clipb.getText().toString().trim().equals("Picked words"));

        // A page with an empty text line gives the failure toast instead of filling the box.
        Uri scan = Uri.parse("content://docs.test/scan.pdf"); // a page without text, as a scan
        providePdf(scan, "");
        a.findViewById(R.id.action1).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(scan));
        waitFor(() -> "Failed to extract text from PDF, it might be an image".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sharedTextPageAndPdfFillTheBox() throws Exception {
        returningUser().commit();
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "A line.");
        assertEquals("A line.", start(text).get().clipb.getText().toString());

        // A local server on a free port serves one page. Sharing its URL fills the box with the
        // heading and the paragraph, each followed by a blank line, and leaves out the div.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] page = "<html><body><h1>Head</h1><div>menu</div><p>Body text.</p></body></html>".getBytes();
        server.createContext("/page.html", exchange -> {
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            MainActivity a = start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/page.html")).get();
            waitFor(() -> a.clipb.getText().toString().equals("Head\n\nBody text.\n\n"));
        } finally {
            server.stop(0);
        }

        Uri uri = Uri.parse("content://docs.test/shared.pdf");
        providePdf(uri, "Shared words");
        // A shared PDF arrives through EXTRA_STREAM and is read from the same kind of fake
        // provider.
        MainActivity a = start(new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, uri)).get();
        waitFor(() -> a.clipb.getText().toString().trim().equals("Shared words"));
    }

    @Test
    public void clearResetAndClearClipboard() {
        MainActivity a = ready("Hi. Go!");
        a.fab.performClick();
        done(a);
        // Reset stops the engine, clears the highlight and moves the cursor to the start, so the
        // next click reads "Hi.".
        menu(a, R.id.ic_action_reset);
        assertTrue(shadowOf(a.tts).isStopped());
        assertNull(highlight(a));
        a.fab.performClick(); // from the cursor, now at the start
        assertEquals("Hi.", shadowOf(a.tts).getLastSpokenText());

        // Delete empties the box and stops the engine.
        menu(a, R.id.action_delete);
        assertEquals("", a.clipb.getText().toString());
        assertTrue(shadowOf(a.tts).isStopped());
        // The empty box speaks "nothing to say", and done() returns the play icon and a focusable
        // box.
        a.fab.performClick(); // an empty box: "nothing to say", then the idle screen again
        done(a);
        assertEquals("nothing to say", shadowOf(a.tts).getLastSpokenText());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, shadowOf(a.fab.getDrawable()).getCreatedFromResId());
        assertTrue(a.clipb.isFocusable());

        a.clipb.setText("More.");
        // Clear clipboard empties the box and leaves an empty text clip on the clipboard.
        menu(a, R.id.action_clear_clipboard);
        assertEquals("", a.clipb.getText().toString());
        assertEquals("", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
    }
}
