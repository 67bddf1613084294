/*
 * Drives the PDF import end to end and checks the notebooks it stores. Each test builds its PDF
 * with PDFBox in the app's cache directory, hands it over through Documents.offer, and then starts
 * the import in one of three ways: a picker result on the main screen, a send or view intent, or a
 * view intent that adds the pages to an existing notebook. The helpers then name the notebook,
 * wait for the editor, and look up the stored notebook by its description. setUp has to run
 * Documents.install before any of this.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.hinotes.activity.ImpActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.activity.NoteSelectActivity;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.been.PhotoBeen;
import com.lordalix.hinotes.util.cache.DatabaseUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/** Importing a PDF as a new notebook or into a notebook, from where the user starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportPdfTest {
    private Host host;
    private DatabaseUtil db;

    @Before
    public void setUp() throws Exception {
        // A new Host is made for each test, so no activities carry over from one test to the next.
        host = new Host(null);
        // With the first-start flag off, the launcher goes straight to MainActivity (LaunchTest
        // checks this routing). The other two flags are the ones LaunchTest sees set once the
        // first-run notebooks have been created.
        SPUtil.putBoolean(SPKey.IS_FIRST_START, false);
        SPUtil.putBoolean(SPKey.IS_CREATE_TUTOR, true);
        SPUtil.putBoolean(SPKey.IS_CREATE_OPERATE, true);
        db = MyApplication.getInstance().getDatabaseUtil();
        // This must run before twoPagePdf, because that method ends in Documents.offer.
        Documents.install();
    }

    /** A two-page A5 PDF as another app has it: a red page, then a blue one. */
    private static Uri twoPagePdf(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // try-with-resources closes the document after save, and also when drawing throws.
        try (PDDocument document = new PDDocument()) {
            for (java.awt.Color colour : new java.awt.Color[]{java.awt.Color.RED, java.awt.Color.BLUE}) {
                // Each pass adds one A5 page, so the file ends up with exactly two pages: red
                // first, then blue.
                PDPage page = new PDPage(PDRectangle.A5);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.setNonStrokingColor(colour);
                    // The rectangle leaves a 20-point margin on every side. Its width is A5 width
                    // minus 40 and its height is A5 height minus 40, so the middle of the page is
                    // always inside the colour fill.
                    content.addRect(20, 20, PDRectangle.A5.getWidth() - 40, PDRectangle.A5.getHeight() - 40);
                    content.fill();
                }
            }
            document.save(file);
        }
        return Documents.offer(file);
    }

    private NoteInfo importedNotebook(String name) {
        // Returns the first notebook whose description equals the name. Throws AssertionError when
        // none matches, so a missing import fails here rather than with a null.
        for (NoteInfo note : db.getAllNote(2, 1)) {
            if (name.equals(note.getDesc())) {
                return note;
            }
        }
        throw new AssertionError("no notebook " + name);
    }

    /** Names the new notebook, imports it, and finishes on the completion dialog. */
    private void importAsNewNotebook(String name) {
        host.runUntil(ImpActivity.class, 3000);
        host.run(1500);
        host.tap("create_text");
        host.tap("name_layout");
        EditText edit = (EditText) host.find("edit_name");
        // An empty name comes first. The next assertion expects the name editor to stay on screen,
        // which means an empty name is not accepted.
        edit.setText("");
        host.tap("text_ok");
        assertTrue(host.find("edit_name").isShown());
        edit.setText(name);
        host.tap("text_ok");
        // The second confirm is accepted, and the header then shows the name that was typed.
        assertEquals(name, ((TextView) host.find("name_text")).getText().toString());
        host.tap("imp_pdf_text");
        host.run(1500);
        host.tap("finish_btn");
        host.runUntil(NoteEditActivity.class, 3000);
    }

    @Test
    public void pdfFromTheDocumentPickerBecomesANewNotebook() throws Exception {
        host.launch(Host.launcherIntent());
        Activity main = host.runUntil(MainActivity.class, 6000);
        host.tap("main_add_btn");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_create_note_imp_imp).performClick();
        host.run(300);
        Intent pick = shadowOf(main).peekNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Feeds the picker's answer back to MainActivity as an OK result with request code 104,
        // carrying the new PDF's Uri as the data.
        shadowOf(main).callOnActivityResult(104, Activity.RESULT_OK, new Intent().setData(twoPagePdf("Lecture.pdf")));

        importAsNewNotebook("Physics");

        // Two pages are expected, one for each page drawn by twoPagePdf.
        assertEquals(2, importedNotebook("Physics").getNoteData().getPageInfos().size());
        assertShowsTheFirstOfTwoPages();
    }

    /** The editor is on page 1 of 2, and the page shows the PDF's red first page. */
    private void assertShowsTheFirstOfTwoPages() {
        // The page counter reads "1/2" because the editor opens on the first of the PDF's two
        // pages.
        assertEquals("1/2", ((TextView) host.find("tv_page_num")).getText().toString());
        View decor = host.top().getWindow().getDecorView();
        // Renders the whole window into an ARGB bitmap and samples its centre. That pixel lies
        // inside the red rectangle of page one and must be exactly Color.RED.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(decor.getWidth() / 2, decor.getHeight() / 2));
    }

    @Test
    public void pdfSentOrOpenedByAnotherAppBecomesANewNotebook() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, twoPagePdf("Sent.pdf"));
        host.launch(send);
        importAsNewNotebook("Sent");
        assertEquals(2, importedNotebook("Sent").getNoteData().getPageInfos().size());
        assertShowsTheFirstOfTwoPages();

        // A second import in the same test, this time through ACTION_VIEW with an explicit PDF
        // type. Every import must create its own notebook.
        host.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(twoPagePdf("Opened.pdf"), "application/pdf"));
        importAsNewNotebook("Opened");
        assertEquals(2, importedNotebook("Opened").getNoteData().getPageInfos().size());
    }

    @Test
    public void pdfGoesIntoAnExistingNotebookAtTheChosenPage() throws Exception {
        // The target notebook gets three colour arguments. After adding the PDF's two pages the
        // test expects five pages, which matches three existing pages plus two.
        NoteInfo target = ShareTest.notebook(db, "Alpha", ShareTest.GREEN, ShareTest.GREEN, ShareTest.GREEN);
        host.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(twoPagePdf("Extra.pdf"), "application/pdf"));
        host.run(1500);
        host.tap("add_text");
        Activity picker = host.runUntil(NoteSelectActivity.class, 3000);
        // Picks the first notebook card in the picker. The assertions below rely on that card
        // being the one just created.
        Documents.views(picker.getWindow().getDecorView(), "item_img").get(0).performClick();
        host.tap("vOk");
        List<View> pages = Documents.views(host.find("sure").getRootView(), "pre_image");
        // Choosing the first page preview puts the PDF after it. Page index 1 must then be a PDF
        // photo, which the final assertion checks.
        pages.get(0).performClick();
        host.tap("sure");
        host.run(1500);
        host.tap("finish_btn");
        host.runUntil(NoteEditActivity.class, 3000);

        List<PageInfo> after = db.selectNoteById(target.getId()).getNoteData().getPageInfos();
        assertEquals(5, after.size());
        // getPageData returns the page's items, and the first item is cast to PhotoBeen. A
        // ClassCastException here means the page holds something other than a photo.
        List<Object> second = db.getPageData(after.get(1), target);
        assertTrue(((PhotoBeen) second.get(0)).isPdf());
    }

    @Test
    public void aFileThatIsNoPdfEndsTheImportWithAMessage() throws Exception {
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Broken.pdf");
        // The file has a .pdf name and is offered as application/pdf, but its bytes are plain
        // text. Only the content shows that it is not a PDF.
        java.nio.file.Files.write(broken.toPath(), "not a pdf".getBytes());
        Activity imp = host.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Documents.offer(broken), "application/pdf"));
        host.run(1500);
        // The import screen closes itself and shows the not_supported toast; it does not go on to
        // naming.
        assertTrue(imp.isFinishing());
        assertEquals(imp.getString(R.string.not_supported), Host.toast());
    }
}
