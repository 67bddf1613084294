/*
 * Drives the note editor's tools as a user would, by tapping views by id name, dragging over the
 * page and picking from popups and dialogs, then checks the outcome. For most of them it leaves
 * the editor for the main screen, opens the same notebook again and reads back what was stored in
 * the database or restored into the editor. Every test starts from a fresh main screen and one new
 * notebook, and each reaches the editor through open(). Drags are given in page units and turned
 * into view pixels by drag() before touch() sends them through the window.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.been.GrConfig;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PathData;
import com.lordalix.hinotes.been.PhotoBeen;
import com.lordalix.hinotes.dialog.BasePopupWindow;
import com.lordalix.hinotes.dialog.PageBgSelectDialog;
import com.lordalix.hinotes.dialog.ShareDialogII;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.cache.DatabaseUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.util.graffiti.EraserUtil;
import com.lordalix.hinotes.widget.ColorPickView;
import com.lordalix.hinotes.widget.GraffitiView;
import com.lordalix.hinotes.widget.path.ActionPath;
import com.lordalix.hinotes.widget.path.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The editor's width presets, palette, "more" sheet, lasso resize, camera, stroke pieces and the
 * colour popup's key, each done as a user does it and read back after the notebook is opened
 * anew.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    private Host host;
    private NoteInfo note;

    @Before
    public void setUp() {
        // No screenshots are saved, since the directory is null.
        host = new Host(null);
        // Both flags are stored before launch, so MainActivity reads them when it is created.
        SPUtil.putBoolean(SPKey.IS_FIRST_START, false);
        SPUtil.putBoolean(SPKey.IS_SHOW_NOTE_GUI, false);
        // The main screen, as the splash opens it (LaunchTest) after its wait.
        host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Each test gets a new notebook named "Alpha". Its id is later used to read back its pages
        // and status.
        note = db().createNote("Alpha", "", 0);
    }

    private static DatabaseUtil db() {
        return MyApplication.getInstance().getDatabaseUtil();
    }

    /**
     * Starts the editor from whatever is on top, waits up to 3 s for it to come up, then runs 200
     * ms more so its pages are laid out before any drag reads their scale.
     */
    private NoteEditActivity open() {
        NoteEditActivity.startNoteEditActivity(host.top(), note);
        Activity top = host.runUntil(NoteEditActivity.class, 3000);
        host.run(200);
        return (NoteEditActivity) top;
    }

    /** Leaves the editor for the main screen and opens the notebook again. */
    private NoteEditActivity reopen() {
        host.tap("iv_back");
        host.runUntil(MainActivity.class, 3000);
        return open();
    }

    private static GraffitiView canvas(NoteEditActivity editor) {
        return editor.getPageAdapter().getCurrentPageLayout().getNotePageLayout().getGraffitiView();
    }

    /** The elements that the open notebook's first page has stored. */
    private List<Object> stored(NoteEditActivity editor) {
        // Reads the notebook again by id, so the result reflects what the database now holds
        // rather than the instance this test started with.
        return db().getPageData(editor.getNoteData().getPageInfos().get(0), db().selectNoteById(note.getId()));
    }

    /** A finger dragged over the page through the points given in page units. */
    private void drag(NoteEditActivity editor, float... page) {
        GraffitiView view = canvas(editor);
        float[] xy = new float[page.length];
        for (int i = 0; i < page.length; i += 2) {
            // Page-to-view mapping is scale then offset. With mScale 2 and mDistanceX 10, page x
            // 300 becomes view x 610.
            xy[i] = page[i] * view.getConfig().mScale + view.getConfig().mDistanceX;
            xy[i + 1] = page[i + 1] * view.getConfig().mScale + view.getConfig().mDistanceY;
        }
        touch(view, xy);
    }

    /** Touch down, moves in ten steps between each pair of points, up; in the view's pixels. */
    private void touch(View view, float... xy) {
        int[] at = new int[2];
        // Events are sent to the root view, so view coordinates are shifted by the view's place in
        // the window.
        view.getLocationInWindow(at);
        View decor = view.getRootView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0] + at[0], xy[1] + at[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            for (int s = 1; s <= 10; s++) {
                float x = xy[i - 2] + (xy[i] - xy[i - 2]) * s / 10;
                float y = xy[i - 1] + (xy[i + 1] - xy[i - 1]) * s / 10;
                // Times rise with each step: pair i, step s is at i*20+s ms.
                decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20 + s, MotionEvent.ACTION_MOVE, x + at[0], y + at[1], 0));
            }
        }
        int n = xy.length;
        // The up event comes at n*20+20 ms, which is later than the last move at (n-2)*20+10.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + n * 20 + 20, MotionEvent.ACTION_UP, xy[n - 2] + at[0], xy[n - 1] + at[1], 0));
        host.run(100);
    }

    private static BasePopupWindow popup(NoteEditActivity editor) {
        List<BasePopupWindow> popups = editor.getBps();
        // The list is searched from its end, so the newest popup that is showing wins.
        for (int i = popups.size() - 1; i >= 0; i--) {
            if (popups.get(i).isShowing()) {
                return popups.get(i);
            }
        }
        throw new AssertionError("no popup");
    }

    private static <T extends Dialog> T dialog(Class<T> cls) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(dialog) && dialog.isShowing()) {
                return cls.cast(dialog);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private void tapIn(BasePopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
        host.run(100);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void penWidthPresetWritesTheNextStroke() {
        NoteEditActivity editor = open();
        host.tap("pen_width_view");
        BasePopupWindow menu = popup(editor);
        tapIn(menu, R.id.pen_width_3);
        // Preset 3 reads "1MM", and the stroke drawn next must be stored with width 1.0.
        assertEquals("1MM", text(menu.getContentView().findViewById(R.id.pen_width_text)));
        menu.dismiss();
        drag(editor, 300, 600, 900, 600);

        editor = reopen();
        assertEquals(1.0f, ((PathData) stored(editor).get(0)).getPenWidth(), 0.001f);
        drag(editor, 300, 800, 900, 800);
        // After reopening, element 0 is the stored stroke, so the new stroke is element 1. It must
        // also take width 1.0, which shows the preset outlived the reopen.
        assertEquals(1.0f, ((ActionPath) canvas(editor).getElements().get(1)).getNativePathData().getPenWidth(), 0.001f);
    }

    @Test
    public void eraserWidthPresetSetsTheEraser() {
        NoteEditActivity editor = open();
        host.tap("iv_edit_eraser");
        host.tap("eraser_width_view");
        BasePopupWindow menu = popup(editor);
        // The eraser popup starts at "50". Preset ewp3 moves it to "80".
        assertEquals("50", text(menu.getContentView().findViewById(R.id.ewidth_text)));
        tapIn(menu, R.id.ewp3);
        assertEquals("80", text(menu.getContentView().findViewById(R.id.ewidth_text)));
        // The width is 80 % of 24 dp, truncated by the cast. If getDpSize returned 30, this would
        // be 24.
        int width = (int) (0.8f * DimeUtil.getDpSize(editor, 24));
        assertEquals(width, EraserUtil.getWidth());

        // The static width is overwritten first, so only a value saved and loaded again by the
        // editor can bring it back on reopen.
        EraserUtil.setWidth(1);
        reopen();
        assertEquals(width, EraserUtil.getWidth());
    }

    @Test
    public void paletteAddsDeletesAndKeepsColours() {
        NoteEditActivity editor = open();
        host.tap("iv_edit_color");
        RecyclerView palette = (RecyclerView) popup(editor).getContentView();
        // Thirteen children: twelve colours with the add button last, at index 12.
        assertEquals(13, palette.getChildCount());
        palette.getChildAt(12).findViewById(R.id.ib_color_picker_add).performClick();
        host.run(200);
        View hue = host.find("color_select_hue");
        // Drags from near the hue strip's left edge to a third of its width at mid-height. The
        // colour picked there has no blue, high green and low red.
        touch(hue, hue.getHeight() / 2f, hue.getHeight() / 2f, hue.getWidth() / 3f, hue.getHeight() / 2f);
        int picked = ((ColorPickView) host.find("color_select_preview")).getShowColor();
        assertEquals(0, Color.blue(picked));
        assertTrue(Color.green(picked) > 200 && Color.red(picked) < 60);
        host.tap("color_select_ok");
        // The new colour joins the list before the add button and becomes the pen colour.
        assertEquals(14, palette.getChildCount());
        assertEquals(picked, GrConfig.PEN_COLOR);

        // A finger held on a colour turns on delete mode; its lift picks nothing.
        host.longPress(palette.getChildAt(0).findViewById(R.id.view_color_picker_preview));
        assertEquals(picked, GrConfig.PEN_COLOR);
        assertTrue(popup(editor).isShowing());
        palette.getChildAt(0).findViewById(R.id.ib_color_picker_delete).performClick();
        host.run(100);
        // Deleting child 0 leaves 13 children, with the picked colour now at index 11.
        assertEquals(13, palette.getChildCount());

        popup(editor).dismiss();
        editor = reopen();
        host.tap("iv_edit_color");
        palette = (RecyclerView) popup(editor).getContentView();
        assertEquals(13, palette.getChildCount());
        // After reopening, the deletion and the added colour are both still there.
        assertEquals(Color.parseColor("#595959"), ((ColorPickView) palette.getChildAt(0).findViewById(R.id.view_color_picker_preview)).getShowColor());
        assertEquals(picked, ((ColorPickView) palette.getChildAt(11).findViewById(R.id.view_color_picker_preview)).getShowColor());

        // The marker keeps a palette of its own.
        popup(editor).dismiss();
        host.tap("iv_edit_pen");
        // Tapping marke_bottom in the pen popup switches to the marker. The palette then opened
        // starts with black, not with the pen list's colour.
        tapIn(popup(editor), R.id.marke_bottom);
        popup(editor).dismiss();
        host.tap("iv_edit_color");
        palette = (RecyclerView) popup(editor).getContentView();
        assertEquals(Color.BLACK, ((ColorPickView) palette.getChildAt(0).findViewById(R.id.view_color_picker_preview)).getShowColor());
    }

    @Test
    public void moreSheetRenamesSetsSharesAndDeletes() {
        NoteEditActivity editor = open();
        host.tap("iv_more");
        host.tap("cell_render");
        // A notebook named "Gamma" already exists, so renaming to it is refused and the title
        // stays "Alpha". The later rename to "Beta" goes through.
        db().createNote("Gamma", "", 0);
        ((EditText) host.find("dialog_create_dir_name")).setText("Gamma");
        host.tap("dialog_create_dir_ok");
        assertEquals("Alpha", text(editor.findViewById(R.id.tv_title)));
        ((EditText) host.find("dialog_create_dir_name")).setText("Beta");
        host.tap("dialog_create_dir_ok");
        assertEquals("Beta", text(editor.findViewById(R.id.tv_title)));

        host.tap("iv_more");
        host.tap("cell_config");
        // The config and share cells are only checked to open their dialogs, which are then
        // closed.
        dialog(PageBgSelectDialog.class).dismiss();
        host.tap("iv_more");
        host.tap("cell_share");
        dialog(ShareDialogII.class).dismiss();

        editor = reopen();
        assertEquals("Beta", text(editor.findViewById(R.id.tv_title)));
        host.tap("iv_more");
        host.tap("cell_delete");
        host.tap("right_text");
        assertTrue(host.runUntil(MainActivity.class, 3000) instanceof MainActivity);
        // The confirmed delete returns to the main screen and leaves the notebook's status at 2.
        assertEquals(2, db().selectNoteById(note.getId()).getStatus());
    }

    @Test
    public void lassoAdjustResizesTheSelectionAroundItsCentre() {
        NoteEditActivity editor = open();
        // The stroke runs from page x 500 to 700, centred at 600.
        drag(editor, 500, 600, 700, 600);
        host.tap("iv_edit_lasso");
        // The lasso loop goes around x 400 to 800 and y 500 to 700, closing near its start.
        drag(editor, 400, 500, 800, 500, 800, 700, 400, 700, 400, 510);
        tapIn(popup(editor), R.id.adjust_btn);
        RectF b = canvas(editor).getSelectionBounds();
        // Drags from the right edge to the centre plus twice the half-width, which doubles the
        // width about the centre. A 200-wide stroke at centre 600 then spans 400 to 800. The
        // 15-unit tolerance allows for the selection's margin.
        touch(canvas(editor), b.right, b.centerY(), b.centerX() + 2 * (b.right - b.centerX()), b.centerY());

        editor = reopen();
        List<Point> points = ((PathData) stored(editor).get(0)).getPoints();
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (Point p : points) {
            min = Math.min(min, p.x);
            max = Math.max(max, p.x);
        }
        assertEquals(400, min, 15);
        assertEquals(800, max, 15);
    }

    @Test
    public void cameraPhotoIsCroppedOntoThePage() {
        NoteEditActivity editor = open();
        host.tap("iv_edit_photo");
        // Host plays the camera app for the image-capture intent. It writes a photo to the
        // requested output and answers RESULT_OK, after which submit_btn confirms the crop.
        host.tap("camera_btn");
        host.tap("submit_btn");
        assertTrue(canvas(editor).getElements().get(0) instanceof PhotoBeen);

        editor = reopen();
        PhotoBeen photo = (PhotoBeen) stored(editor).get(0);
        // The stored element must point to a file that still decodes as an image after reopening.
        assertNotNull(BitmapFactory.decodeFile(photo.getFilePath()));
    }

    @Test
    public void partErasePiecesKeepThePen() {
        NoteEditActivity editor = open();
        host.tap("iv_edit_color");
        ((RecyclerView) popup(editor).getContentView()).getChildAt(2).findViewById(R.id.view_color_picker_preview).performClick();
        drag(editor, 300, 600, 900, 600);
        PathData original = ((ActionPath) canvas(editor).getElements().get(0)).getNativePathData();
        host.tap("iv_edit_eraser");
        // A vertical eraser pass at x 600 crosses the horizontal stroke from 300 to 900, cutting
        // it in two.
        drag(editor, 600, 500, 600, 700);

        editor = reopen();
        List<Object> pieces = stored(editor);
        assertEquals(2, pieces.size());
        for (Object o : pieces) {
            PathData piece = (PathData) o;
            assertEquals(Color.parseColor("#FF617A"), piece.getColor());
            // Each piece must keep the original stroke's width, pressure level and nib level, as
            // well as its colour.
            assertEquals(original.getPenWidth(), piece.getPenWidth(), 0);
            assertEquals(original.getPressLevel(), piece.getPressLevel());
            assertEquals(original.getNibLevel(), piece.getNibLevel());
        }
    }

    @Test
    public void colourPopupClosesOnAKey() {
        NoteEditActivity editor = open();
        host.tap("iv_edit_color");
        BasePopupWindow palette = popup(editor);
        // A key-down event on the popup's content alone must close it.
        palette.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F6));
        assertFalse(palette.isShowing());
    }
}
