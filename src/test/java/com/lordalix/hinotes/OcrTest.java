/*
 * Tests text recognition of the editor's current page against an OcrServer whose address replaces
 * HiConfig.OCR_URL. setUp saves the old address, stores a text size of 60 in the preferences,
 * creates a notebook and opens it in the editor. tearDown puts the address back and stops the
 * server, so other tests reach the usual URL. One test types text into a text box, recognises it,
 * copies it and recognises again; the other checks that an empty page fails with a toast.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.activity.OcrActivity;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.TextConfig;
import com.lordalix.hinotes.server.OcrServer;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.GraffitiView;
import com.lordalix.hinotes.widget.TextBoxLayout;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

/** Text recognition of the current page, from the editor's entry, through the OCR stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class OcrTest {

    private Host host;
    private NoteInfo note;
    private OcrServer server;
    private String url;

    @Before
    public void setUp() throws IOException {
        server = new OcrServer(0);
        url = HiConfig.OCR_URL;
        // The URL is changed before the editor starts, so every recognition request goes to this
        // server.
        HiConfig.OCR_URL = server.getUrl();
        host = new Host(null);
        SPUtil.putBoolean(SPKey.IS_FIRST_START, false);
        SPUtil.putBoolean(SPKey.IS_SHOW_NOTE_GUI, false);
        // The user has chosen large text.
        TextConfig text = new TextConfig();
        text.setSize(60);
        // TextConfig is saved as Gson JSON under TEXT_CONFIG. The editor then creates text boxes
        // with size 60.
        SPUtil.putString(SPKey.TEXT_CONFIG, new Gson().toJson(text));
        note = MyApplication.getInstance().getDatabaseUtil().createNote("Notes", "", 0);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        NoteEditActivity.startNoteEditActivity(host.top(), note);
        host.runUntil(NoteEditActivity.class, 3000);
        host.run(800);
    }

    @After
    public void tearDown() {
        HiConfig.OCR_URL = url;
        server.stop();
    }

    @Test
    public void typedTextIsRecognisedCopiedAndRecognisedAgain() {
        host.tap("iv_edit_text");
        GraffitiView page = ((NoteEditActivity) host.top()).getPageAdapter().getCurrentPageLayout().getNotePageLayout().getGraffitiView();
        long down = SystemClock.uptimeMillis();
        // A tap at 15% of the width and 30% of the height of the drawing view, with down and up 50
        // ms apart, places a new text box while text mode is on.
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, page.getWidth() * 0.15f, page.getHeight() * 0.3f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, page.getWidth() * 0.15f, page.getHeight() * 0.3f, 0));
        host.run(200);
        // Finds the first TextBoxLayout in the window and types into it. A null here means the tap
        // did not create a text box.
        find(host.top().getWindow().getDecorView(), TextBoxLayout.class).setText("HELLO WORLD");
        host.tap("iv_edit_pen");

        host.tap("iv_ocr");
        host.runUntil(OcrActivity.class, 3000);
        // The text comes back with a trailing newline, so the same "HELLO WORLD\n" is expected
        // after recognising, after copying and after recognising again.
        assertEquals("HELLO WORLD\n", recognised());
        host.tap("btn_copy");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HELLO WORLD\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        host.tap("btn_reidentify");
        assertEquals("HELLO WORLD\n", recognised());
    }

    @Test
    public void anEmptyPageSaysRecognitionFailed() {
        host.tap("iv_ocr");
        host.runUntil(OcrActivity.class, 3000);
        // An empty page gives an empty text field and the do_ocr_text_fail toast.
        assertEquals("", recognised());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.do_ocr_text_fail), Host.toast());
    }

    /** The text shown once recognition has ended. */
    private String recognised() {
        // Polls at most 50 times, 200 ms each, which is up to 10 seconds of run time, while the
        // progress dialog is showing. After that the field is read whether or not the dialog has
        // closed.
        for (int i = 0; i < 50 && ((OcrActivity) host.top()).getProgressDialog().isShowing(); i++) {
            host.run(200);
        }
        return ((EditText) host.find("et_ocr_text")).getText().toString();
    }

    /**
     * Searches depth first, checking each view before its children, and returns the first view of
     * the given type, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
