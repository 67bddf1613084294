/*
 * Checks, through the running app under Robolectric, that pages and notebooks are shared as PDF,
 * as PNG pictures and as .ahn or .ahns files, and that the page manager deletes pages to the bin.
 * Each test first builds notebooks with notebook(), where every page holds one solid-colour
 * picture. It then launches the app through Host and taps views by their id names. Documents pulls
 * the file out of the shared Intent and reads each PDF page's colour, and pictureColours reads the
 * PNGs left in the share temp folder. setUp writes the start flags before any launch.
 */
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
import com.lordalix.hinotes.been.PhotoBeen;
import com.lordalix.hinotes.util.ShareUtil;
import com.lordalix.hinotes.util.cache.CacheUtil;
import com.lordalix.hinotes.util.cache.DatabaseUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.util.cache.ZipUtil;
import com.lordalix.hinotes.util.graffiti.PathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Sharing pages and notebooks as PDF, pictures and the app's own files, and the page manager's
 * delete to the bin, from where the user starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    /**
     * Opaque ARGB ints, comparable with getPixel results; once boxed as Integer, lists of them
     * compare with equals.
     */
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

    /**
     * A new Host for each test; openNotebook and the tests drive every screen through it.
     */
    private Host host;
    private DatabaseUtil db;

    @Before
    public void setUp() {
        host = new Host(null);
        // These flags must be written before the first launch, since no test sets them again
        // before starting MainActivity.
        SPUtil.putBoolean(SPKey.IS_FIRST_START, false);
        SPUtil.putBoolean(SPKey.IS_CREATE_TUTOR, true);
        SPUtil.putBoolean(SPKey.IS_CREATE_OPERATE, true);
        db = MyApplication.getInstance().getDatabaseUtil();
    }

    /** A notebook whose pages are each covered by a picture of one colour, and show it. */
    static NoteInfo notebook(DatabaseUtil db, String name, int... colours) {
        // Pages are added in the order of colours, so page i shows colours[i]: notebook(db,
        // "Alpha", RED, GREEN) gives page 0 red and page 1 green.
        NoteInfo note = db.createNote(name, "", 0);
        for (int colour : colours) {
            PageInfo page = note.getNoteData().addPageInfo(-1);
            Bitmap picture = Bitmap.createBitmap(1057, 1402, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colour);
            // The picture goes to the note's preview cache as img_<noteId>_<pageId>.png, the name
            // that aCurrentPageFileHoldsThatPageAndItsFilesOnly expects to find in the unpacked
            // file.
            String path = CacheUtil.getCachePreview(RuntimeEnvironment.getApplication(), note.getId())
                    + "img_" + note.getId() + "_" + page.getId() + ".png";
            CacheUtil.saveImgByBitmap(RuntimeEnvironment.getApplication(), path, picture);
            // The photo is placed at the page centre, with page size over picture size as its
            // scales, so the centre pixel of a rendered page shows the picture's colour.
            PhotoBeen photo = new PhotoBeen(PathUtil.PAGE_WIDTH / 2, PathUtil.PAGE_HEIGHT / 2, 0,
                    PathUtil.PAGE_WIDTH / 1057, PathUtil.PAGE_HEIGHT / 1402, path);
            db.savePage(Collections.singletonList(photo), page, note);
            page.setFilePath(path);
        }
        // Saves the note after all pages exist; an empty colours list gives a notebook with no
        // pages.
        db.updateNote(note, false, true);
        return note;
    }

    /**
     * Waits up to 6000 ms for MainActivity, taps the item_img that Host.tap finds, then waits up
     * to 3000 ms for the editor and returns it.
     */
    private Activity openNotebook() {
        host.launch(Host.launcherIntent());
        host.runUntil(MainActivity.class, 6000);
        host.tap("item_img");
        return host.runUntil(NoteEditActivity.class, 3000);
    }

    /**
     * Sorted by file name, so the list follows name order; a missing dir makes listFiles return
     * null and Arrays.sort throw.
     */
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
        // The pre_image views in list order; index 0 is the first page.
        List<android.view.View> pages = Documents.views(host.find("rcy_page"), "pre_image");
        // Selects pages 0 and 2, red and blue, so every format below must give exactly those two.
        pages.get(0).performClick();
        pages.get(2).performClick();
        host.tap("tv_share");

        host.tap("pdf_layout");
        // Red, green, blue with the middle page left out gives a two-page PDF reading [RED, BLUE].
        assertEquals(Arrays.asList(RED, BLUE), Documents.pageColours(Documents.file(Documents.shared(host))));

        host.tap("png_layout");
        Intent pictures = Documents.shared(host);
        assertEquals(2, pictures.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // The whole temp folder is compared, so any PNG left there from another share would fail
        // this check.
        assertEquals(Arrays.asList(RED, BLUE), pictureColours(new File(CacheUtil.getShareTempPath(editor))));

        host.tap("hinotes_layout");
        File ahn = Documents.file(Documents.shared(host));
        assertTrue(ahn.getName().endsWith(".ahn"));
        // Importing the shared .ahn must give back a notebook with only the two selected pages.
        NoteInfo copy = ShareUtil.importNote(editor, ahn.getPath(), null, false);
        assertEquals(2, copy.getNoteData().getPageInfos().size());
    }

    @Test
    public void editorSharesTheCurrentPageOrAllPagesAsPdf() throws Exception {
        notebook(db, "Alpha", RED, GREEN, BLUE);
        openNotebook();
        // Moves to the second page, the green one, which "current" then refers to.
        host.tap("iv_next");

        host.tap("iv_share");
        host.tap("pdf_layout_ii");
        host.tap("current_text");
        host.tap("share_ok");
        assertEquals(Arrays.asList(GREEN), Documents.pageColours(Documents.file(Documents.shared(host))));

        // This second share taps no format button and still expects a PDF with all three pages in
        // order.
        host.tap("iv_share");
        host.tap("all_layout");
        host.tap("share_ok");
        assertEquals(Arrays.asList(RED, GREEN, BLUE), Documents.pageColours(Documents.file(Documents.shared(host))));
    }

    @Test
    public void mainScreenSharesTheSelectedNotebooksAndTheirFileImportsAgain() throws Exception {
        notebook(db, "Alpha", RED, GREEN);
        notebook(db, "Beta", BLUE);
        notebook(db, "Gamma", GREEN);
        host.launch(Host.launcherIntent());
        Activity main = host.runUntil(MainActivity.class, 6000);
        // The main list's order decides which two notebooks covers 0 and 2 are, so the checks
        // below go by file name, not by position.
        List<android.view.View> covers = Documents.views(main.getWindow().getDecorView(), "item_img");
        covers.get(0).performLongClick();
        covers.get(2).performClick();
        host.tap("main_share_btn");

        host.tap("pdf_layout");
        File zip = Documents.file(Documents.shared(host));
        File pdfs = new File(main.getCacheDir(), "pdfs");
        assertTrue(ZipUtil.decompress(zip.getPath(), pdfs.getPath()));
        // All three notebooks are listed because either pair may be chosen; only two PDFs may come
        // out.
        java.util.Map<String, List<Integer>> written = new java.util.HashMap<>();
        written.put("Alpha.pdf", Arrays.asList(RED, GREEN));
        written.put("Beta.pdf", Arrays.asList(BLUE));
        written.put("Gamma.pdf", Arrays.asList(GREEN));
        assertEquals(2, pdfs.list().length);
        int pages = 0;
        for (String name : pdfs.list()) {
            assertEquals(written.get(name), Documents.pageColours(new File(pdfs, name)));
            // Sums the expected page counts, for example Alpha plus Gamma gives 2 + 1 = 3, which
            // the PNG share must match.
            pages += written.get(name).size();
        }

        host.tap("png_layout");
        assertEquals(pages, Documents.shared(host).<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(pages, pictureColours(new File(CacheUtil.getShareTempPath(main))).size());

        host.tap("hinotes_layout");
        File ahns = Documents.file(Documents.shared(host));
        assertTrue(ahns.getName().endsWith(".ahns"));
        Documents.install();
        // The .ahns is opened with a VIEW intent, as another app would hand it over, and its
        // import screen should list both notebooks.
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Documents.offer(ahns), "application/octet-stream");
        Activity imp = host.launch(open);
        host.run(1500);
        androidx.recyclerview.widget.RecyclerView list = imp.findViewById(R.id.imp_rcy);
        assertEquals(2, list.getChildCount());
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        host.tap("chose_sure_text");
        // Three notebooks built here plus two imported give 5.
        assertEquals(5, db.getAliveNoteCount());
    }

    @Test
    public void aCurrentPageFileHoldsThatPageAndItsFilesOnly() throws Exception {
        NoteInfo note = notebook(db, "Alpha", RED, GREEN, BLUE);
        Activity editor = openNotebook();
        // The second page is the current one, so its id is read from index 1 below.
        host.tap("iv_next");
        host.tap("iv_share");
        host.tap("hinotes_layout_ii");
        host.tap("current_text");
        host.tap("share_ok");
        File ahn = Documents.file(Documents.shared(host));

        File unpacked = new File(editor.getCacheDir(), "unpacked");
        assertTrue(ZipUtil.decompress(ahn.getPath(), unpacked.getPath()));
        int page = note.getNoteData().getPageInfos().get(1).getId();
        List<String> names = Arrays.asList(unpacked.list());
        Collections.sort(names);
        String files = note.getId() + "_" + page + ".png";
        // Only that page's picture, preview and JSON plus note.json may be present; no other
        // page's files.
        assertEquals(Arrays.asList("img_" + files, "note.json", "page_" + page + ".json", "page_" + files), names);
    }

    @Test
    public void pagesDeletedTogetherKeepTheirOwnNumbersInTheBin() {
        // Four pages; indices 1 and 3 below are the second and fourth pages.
        notebook(db, "Alpha", RED, GREEN, BLUE, RED);
        openNotebook();
        host.tap("iv_page_sort");
        host.tap("btn_right");
        List<android.view.View> pages = Documents.views(host.find("rcy_page"), "pre_image");
        pages.get(1).performClick();
        pages.get(3).performClick();
        host.tap("tv_del");
        // Deletes the two selected pages, then confirms.
        host.tap("right_text");

        List<String> bin = new java.util.ArrayList<>();
        for (NoteInfo deleted : db.getAllNote(2, 2)) {
            bin.add(deleted.getDesc());
        }
        Collections.sort(bin);
        // Each deleted page shows as the notebook name plus its page number from before the
        // delete, 2 and 4, with no renumbering between them; sorting first makes the bin's order
        // irrelevant.
        assertEquals(Arrays.asList("Alpha-2", "Alpha-4"), bin);
    }
}
