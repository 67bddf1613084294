/*
 * Tests audio recording in the note editor, the recordings popup, and the replay and video export
 * of a page. The test runs Robolectric with native graphics and a fixed screen size, so views have
 * real sizes and drawing into a Bitmap gives real pixels. setUp makes a note and sets the static
 * pen mode, width and colour that tearDown resets, because statics outlive each test. Strokes are
 * made with stroke(), synthetic touches across the page at a fraction of its height, so pixel
 * checks at the same fraction land on them.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.activity.NoteVideoActivity;
import com.lordalix.hinotes.adapter.RecordManageAdapter;
import com.lordalix.hinotes.been.GrConfig;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PathData;
import com.lordalix.hinotes.been.RecordBeen;
import com.lordalix.hinotes.util.cache.CacheUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.GraffitiView;
import com.lordalix.hinotes.widget.RecordProgressView;
import com.lordalix.hinotes.widget.path.ActionPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** Recording while writing, the recordings list, and the replay of a page with its video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class RecordReplayTest {

    private Host host;
    private NoteInfo note;

    @Before
    public void setUp() {
        // Disables the first-start and note-guide screens so the editor opens directly.
        host = new Host(null);
        SPUtil.putBoolean(SPKey.IS_FIRST_START, false);
        SPUtil.putBoolean(SPKey.IS_SHOW_NOTE_GUI, false);
        note = MyApplication.getInstance().getDatabaseUtil().createNote("Lecture", "", 0);
        // The user picks the ball point pen at its widest, in black.
        GraffitiView.GRAFFITI_MODE = 2;
        GraffitiView.PEM_WIDTH = 2f;
        GrConfig.PEN_COLOR = Color.BLACK;
        host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @After
    public void tearDown() {
        // These are statics, so without the reset the black wide pen would carry over into later
        // tests.
        GraffitiView.GRAFFITI_MODE = 3;
        GraffitiView.PEM_WIDTH = 0.5f;
        GrConfig.PEN_COLOR = Color.GREEN;
    }

    @Test
    public void strokesWrittenWhileRecordingReplayInStepWithIt() {
        NoteEditActivity editor = openEditor();
        // The first tap asks for the microphone; recording starts once the user allows it.
        host.tap("iv_record");
        // Robolectric records the permission request but does not answer it, so the test grants
        // the permission and delivers the result itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Timeline: 200 ms, first stroke, 2000 ms, second stroke, 200 ms, so the recording lasts
        // at least 2400 ms.
        host.run(200);
        stroke(page(editor), 0.3f);
        host.run(2000);
        stroke(page(editor), 0.6f);
        host.run(200);
        host.tap("iv_record");

        RecordBeen record = editor.getNoteData().getRecords().get(0);
        assertTrue(new File(record.getFp()).isFile());
        // The audio file lives under the note's own folder.
        assertTrue(record.getFp().startsWith(CacheUtil.getNotePathById(editor, note.getId())));
        assertTrue(record.getDuration() >= 2400);

        // Opened anew, the recording is listed and the strokes keep their times in it.
        host.tap("iv_back");
        editor = openEditor();
        // A long press on iv_record opens the recordings popup that recordList reads.
        host.find("iv_record").performLongClick();
        host.run(300);
        assertEquals(1, recordList().getAdapter().getItemCount());
        List<PathData> strokes = strokes(page(editor));
        assertEquals(record.getId(), strokes.get(0).getRecordId());
        assertEquals(record.getId(), strokes.get(1).getRecordId());
        long first = strokes.get(0).getBegin();
        long second = strokes.get(1).getBegin();
        // Begin times are offsets into the recording, so the 2000 ms gap between the strokes must
        // show up here.
        assertTrue(first > 0 && second - first >= 2000);

        // Half way between the two strokes, the first shows whole and the second dimmed.
        recordList().getChildAt(0).findViewById(R.id.play_control).performClick();
        // Advances the clock from the current play position to the midpoint. For example, with
        // begins of 300 and 2400 and position 0, it idles 1350 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((first + second) / 2 - editor.getPlay().getCurrentPosition()));
        assertTrue(editor.getPlay().isPlaying());
        Bitmap screen = draw(page(editor));
        // The middle of the page width at 0.3 of its height lies on the first stroke, which ran
        // from 20% to 80% of the width.
        int written = screen.getPixel(page(editor).getWidth() / 2, (int) (page(editor).getHeight() * 0.3f));
        int coming = screen.getPixel(page(editor).getWidth() / 2, (int) (page(editor).getHeight() * 0.6f));
        // A red value under 60 means dark, the black stroke drawn whole; 120 to 240 means a grey
        // that is neither black nor white background.
        assertTrue(Integer.toHexString(written), Color.red(written) < 60);
        assertTrue(Integer.toHexString(coming), Color.red(coming) > 120 && Color.red(coming) < 240);
    }

    @Test
    public void recordingsArePlayedPausedAndDeleted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        NoteEditActivity editor = openEditor();
        // Three short recordings of 300 ms each, started and stopped with the same button.
        for (int i = 0; i < 3; i++) {
            host.tap("iv_record");
            host.run(300);
            host.tap("iv_record");
        }
        // Copied so the file paths can still be checked after the note's list shrinks.
        List<RecordBeen> records = new ArrayList<>(editor.getNoteData().getRecords());
        assertEquals(3, recordList().getAdapter().getItemCount());

        View play = recordList().getChildAt(0).findViewById(R.id.play_control);
        play.performClick();
        host.run(100);
        assertTrue(editor.getPlay().isPlaying());
        play.performClick();
        assertFalse(editor.getPlay().isPlaying());
        int paused = editor.getPlay().getCurrentPosition();
        play.performClick();
        assertTrue(editor.getPlay().isPlaying());
        // Resuming goes on from the paused position rather than restarting.
        assertTrue(editor.getPlay().getCurrentPosition() >= paused);

        // Select the second and delete it, then swipe the third away.
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // cancel_ib is tapped first so that the tap on content_layout below selects the row for
        // delete_text_view.
        list.getContentView().findViewById(R.id.cancel_ib).performClick();
        recordList().getChildAt(1).findViewById(R.id.content_layout).performClick();
        list.getContentView().findViewById(R.id.delete_text_view).performClick();
        host.run(200);
        assertEquals(2, recordList().getAdapter().getItemCount());
        // Deleting a recording also deletes its file.
        assertFalse(new File(records.get(1).getFp()).exists());
        // After the delete, the third recording sits at index 1.
        swipeLeft(recordList(), recordList().getChildAt(1));
        recordList().getChildAt(1).findViewById(R.id.slide_delete).performClick();
        host.run(200);
        assertFalse(new File(records.get(2).getFp()).exists());

        host.tap("iv_back");
        editor = openEditor();
        // After reopening, only the untouched first recording is left.
        assertEquals(1, editor.getNoteData().getRecords().size());
        assertEquals(records.get(0).getId(), editor.getNoteData().getRecords().get(0).getId());
    }

    @Test
    public void replayIsPlayedSeekedAndSharedAsAVideo() throws IOException {
        NoteEditActivity editor = openEditor();
        stroke(page(editor), 0.3f);
        stroke(page(editor), 0.6f);
        host.tap("iv_share");
        host.tap("video_layout");
        host.tap("share_ok");
        host.runUntil(NoteVideoActivity.class, 3000);
        host.run(500);
        RecordProgressView bar = (RecordProgressView) host.find("play_progress");
        long end = bar.getMaxProgress();
        // The bar opens at its end, the whole page drawn.
        assertEquals(end, bar.getCurrentProgress());

        host.tap("sbtn_staring");
        // Starting play goes back to the beginning, so progress is between 0 and the end.
        assertTrue(bar.getCurrentProgress() > 0 && bar.getCurrentProgress() < end);
        host.tap("sbtn_staring");
        long paused = bar.getCurrentProgress();
        host.run(200);
        // While paused, 200 ms pass without any change in progress.
        assertEquals(paused, bar.getCurrentProgress());
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1, 0));
        // A touch at half the bar's width seeks to about half. For example, with an end of 2000
        // the progress must lie between 900 and 1100.
        assertTrue(Math.abs(bar.getCurrentProgress() - end / 2) <= end / 10);
        host.tap("ll_speed");
        ((PopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).getContentView()
                .findViewById(R.id.speed_1_5).performClick();
        assertEquals("X5", ((TextView) host.find("tv_speed")).getText().toString());

        host.tap("btn_save");
        host.runUntil(NoteEditActivity.class, 10000);
        Intent share = null;
        // Drains every started activity and keeps the last chooser, which wraps the share intent.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
                share = i;
            }
        }
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", sent.getType());
        byte[] video = Files.readAllBytes(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
        // The stand-in encoder's frames are pictures; the last shows both strokes.
        int last = -1;
        int frames = 0;
        // Each frame begins with the three-byte marker that opens a JPEG image; the loop counts
        // the markers and keeps the offset of the last one.
        for (int i = 0; i + 2 < video.length; i++) {
            if ((video[i] & 0xFF) == 0xFF && (video[i + 1] & 0xFF) == 0xD8 && (video[i + 2] & 0xFF) == 0xFF) {
                last = i;
                frames++;
            }
        }
        assertTrue(frames > 30);
        // ImageIO decodes the last frame from its marker to the end of the file.
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(video, last, video.length - last));
        int half = picture.getHeight() / 2;
        // The strokes at 0.3 and 0.6 of the height fall in different halves, so each half must
        // hold dark pixels.
        assertTrue(darkPixels(picture, 0, half) > 100 && darkPixels(picture, half, picture.getHeight()) > 100);
    }

    @Test
    public void aRecordingOfLateDecemberShowsItsCalendarYear() {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.DECEMBER, 30, 14, 5);
        // The adapter is built directly with one recording at the calendar time set in day, with
        // no editor involved.
        RecordManageAdapter adapter = new RecordManageAdapter(host.top(),
                new ArrayList<>(Collections.singletonList(new RecordBeen(0, "r.amr", day.getTimeInMillis(), 3000))));
        RecordManageAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(host.top()), 0);
        adapter.onBindViewHolder(row, 0);
        String detail = ((TextView) row.itemView.findViewById(R.id.msg_text)).getText().toString();
        // The row's detail text must end with that year, month and day and the 12-hour time.
        assertTrue(detail, detail.endsWith("2024/12/30 pm 02:05"));
    }

    private NoteEditActivity openEditor() {
        NoteEditActivity.startNoteEditActivity(host.top(), note);
        NoteEditActivity editor = (NoteEditActivity) host.runUntil(NoteEditActivity.class, 3000);
        // 800 ms more lets the page lay out, so page sizes are non-zero when strokes are drawn.
        host.run(800);
        return editor;
    }

    private static GraffitiView page(NoteEditActivity editor) {
        return editor.getPageAdapter().getCurrentPageLayout().getNotePageLayout().getGraffitiView();
    }

    /** A finger's stroke across the page at this fraction of its height. */
    private static void stroke(GraffitiView view, float at) {
        // For example, on a 700-pixel-high page, at 0.3 gives y 210.
        float y = view.getHeight() * at;
        float from = view.getWidth() * 0.2f;
        float to = view.getWidth() * 0.8f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves, 10 ms apart, step evenly from 20% to 80% of the width; the lift follows at
        // 110 ms.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
    }

    private static List<PathData> strokes(GraffitiView view) {
        List<PathData> strokes = new ArrayList<>();
        for (Object o : view.getElements()) {
            // Other elements on the page are skipped; only ActionPath strokes are returned, in
            // page order.
            if (o instanceof ActionPath) {
                strokes.add(((ActionPath) o).getNativePathData());
            }
        }
        return strokes;
    }

    private static Bitmap draw(View view) {
        // Draws the view's current state, including any replay dimming, into an off-screen bitmap
        // of its size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void swipeLeft(RecyclerView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The finger moves from 80% to 30% of the list width in steps of 10%, a leftward drag
        // across the row's middle.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, list.getWidth() * 0.8f, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, list.getWidth() * (0.8f - i * 0.1f), y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, list.getWidth() * 0.3f, y, 0));
        host.run(200);
        // A negative translation shows that the swipe slid the row open to reveal slide_delete.
        assertTrue(row.findViewById(R.id.content_layout).getTranslationX() < 0);
    }

    /** The dark pixels of the picture's rows from top to bottom. */
    private static int darkPixels(BufferedImage picture, int top, int bottom) {
        int dark = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // Only the lowest byte of the pixel, its blue channel, is tested; under 80 counts
                // as dark.
                if ((picture.getRGB(x, y) & 0xFF) < 80) {
                    dark++;
                }
            }
        }
        return dark;
    }

    private static RecyclerView recordList() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails early if the popup is not showing, so a stale popup is not read.
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.record_list);
    }
}
