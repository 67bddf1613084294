package com.lordalix.hinotes;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The other apps that the app's files travel to and from: a document provider that hands out the
 * files of a folder under their names (as a picker or a sending app does), and the share sheet
 * that the app's shares reach. PDFs are read back with PDFBox.
 */
public class Documents extends ContentProvider {
    static final String AUTHORITY = "com.example.documents";
    static File dir;

    static void install() {
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "other_app");
        dir.mkdirs();
        Robolectric.setupContentProvider(Documents.class, AUTHORITY);
    }

    /** A content Uri of the provider for a copy of the file, under the file's name. */
    static Uri offer(File file) throws IOException {
        java.nio.file.Files.copy(file.toPath(), new File(dir, file.getName()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return Uri.parse("content://" + AUTHORITY + "/" + Uri.encode(file.getName()));
    }

    /** Runs until the app opens the share sheet, and returns what it hands to it. */
    static Intent shared(Host host) {
        for (int i = 0; i < 150; i++) {
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                    host.run(100);
                    return started.getParcelableExtra(Intent.EXTRA_INTENT);
                }
            }
            host.run(100);
        }
        throw new AssertionError("no share sheet");
    }

    /** The file of a one-file share. */
    static File file(Intent send) {
        return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** The colour in the middle of each page of the PDF. */
    static List<Integer> pageColours(File pdf) throws IOException {
        List<Integer> colours = new ArrayList<>();
        try (PDDocument document = Loader.loadPDF(pdf)) {
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                BufferedImage image = new PDFRenderer(document).renderImage(i, 0.25f);
                colours.add(image.getRGB(image.getWidth() / 2, image.getHeight() / 2));
            }
        }
        return colours;
    }

    /** The shown views with this id name below root, in layout order. */
    static List<View> views(View root, String idName) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        cursor.addRow(new Object[]{uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
