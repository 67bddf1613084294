package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.util.ShareUtil;
import com.lordalix.hinotes.util.cache.CacheUtil;
import com.lordalix.hinotes.util.cache.DatabaseUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Sharing pages and notebooks as PDF, pictures and the app's own files, from where the user starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

    private Host host;
    private DatabaseUtil db;

    @Before
    public void setUp() {
        host = new Host(null);
        SPUtil.putBoolean(SPKey.IS_FIRST_START, false);
        db = MyApplication.getInstance().getDatabaseUtil();
    }

    /** A notebook whose pages are written in one colour each, as their saved pictures show. */
    static NoteInfo notebook(DatabaseUtil db, String name, int... colours) {
        NoteInfo note = db.createNote(name, "", 0);
        for (int colour : colours) {
            PageInfo page = note.getNoteData().addPageInfo(-1);
            Bitmap picture = Bitmap.createBitmap(1057, 1402, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colour);
            String path = CacheUtil.getCachePreview(RuntimeEnvironment.getApplication(), note.getId())
                    + "page_" + note.getId() + "_" + page.getId() + ".png";
            CacheUtil.saveImgByBitmap(RuntimeEnvironment.getApplication(), path, picture);
            page.setFilePath(path);
        }
        db.updateNote(note, false, true);
        return note;
    }

    private Activity openNotebook() {
        host.launch(Host.launcherIntent());
        host.runUntil(MainActivity.class, 6000);
        host.tap("item_img");
        return host.runUntil(NoteEditActivity.class, 3000);
    }

    private static List<Integer> pictureColours(File dir) {
        File[] pngs = dir.listFiles((d, name) -> name.endsWith(".png"));
        Arrays.sort(pngs);
        Integer[] colours = new Integer[pngs.length];
        for (int i = 0; i < pngs.length; i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(pngs[i].getPath());
            colours[i] = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        return Arrays.asList(colours);
    }

    @Test
    public void pageManagerSharesTheSelectedPages() throws Exception {
        notebook(db, "Alpha", RED, GREEN, BLUE);
        Activity editor = openNotebook();
        host.tap("iv_page_sort");
        host.tap("btn_right");
        List<android.view.View> pages = Documents.views(host.find("rcy_page"), "pre_image");
        pages.get(0).performClick();
        pages.get(2).performClick();
        host.tap("tv_share");

        host.tap("pdf_layout");
        assertEquals(Arrays.asList(RED, BLUE), Documents.pageColours(Documents.file(Documents.shared(host))));

        host.tap("png_layout");
        Intent pictures = Documents.shared(host);
        assertEquals(2, pictures.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(Arrays.asList(RED, BLUE), pictureColours(new File(CacheUtil.getShareTempPath(editor))));

        host.tap("hinotes_layout");
        File ahn = Documents.file(Documents.shared(host));
        assertTrue(ahn.getName().endsWith(".ahn"));
        NoteInfo copy = ShareUtil.importNote(editor, ahn.getPath(), null, false);
        assertEquals(2, copy.getNoteData().getPageInfos().size());
    }
}
