// Stand-in of the host's native PDF reader behind android.graphics.pdf.PdfRenderer (its
// PdfProcessor, over pdfium), which Robolectric does not emulate: a Robolectric shadow that opens
// the PDF with Apache PDFBox, counts and measures its pages, and renders a page into the Bitmap
// that the app gives, over what the bitmap holds, as PdfRenderer.Page.render does.
package shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

@Implements(value = PdfProcessor.class, isInAndroidSdk = false)
public class ShadowPdfProcessor {
    private PDDocument document;

    /** Reads the whole file from its start; the descriptor stays open for its owner. */
    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        in.getChannel().position(0);
        document = Loader.loadPDF(in.readAllBytes());
    }

    @Implementation
    protected int getNumPages() {
        return document.getNumberOfPages();
    }

    /** The page's width in points, as it shows (its crop box, turned by its rotation). */
    @Implementation
    protected int getPageWidth(int pageNum) {
        PDPage page = document.getPage(pageNum);
        return Math.round(page.getRotation() % 180 == 0 ? page.getCropBox().getWidth() : page.getCropBox().getHeight());
    }

    @Implementation
    protected int getPageHeight(int pageNum) {
        PDPage page = document.getPage(pageNum);
        return Math.round(page.getRotation() % 180 == 0 ? page.getCropBox().getHeight() : page.getCropBox().getWidth());
    }

    /**
     * Draws the page into the bitmap, within destClip (all of it when null): without a transform
     * the page fills the clip, otherwise the transform maps the page's points to the bitmap.
     */
    @Implementation
    protected void renderPage(int pageNum, Bitmap bitmap, Rect destClip, Matrix transform, RenderParams params, boolean renderFormFields) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Rect clip = destClip != null ? destClip : new Rect(0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(new Color(0, 0, 0, 0));
        graphics.clipRect(clip.left, clip.top, clip.width(), clip.height());
        if (transform == null) {
            graphics.translate(clip.left, clip.top);
            graphics.scale(clip.width() / (double) getPageWidth(pageNum), clip.height() / (double) getPageHeight(pageNum));
        } else {
            float[] m = new float[9];
            transform.getValues(m);
            graphics.transform(new AffineTransform(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y], m[Matrix.MSKEW_X],
                    m[Matrix.MSCALE_Y], m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]));
        }
        try {
            new PDFRenderer(document).renderPageToGraphics(pageNum, graphics);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        new Canvas(bitmap).drawBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888), 0, 0, null);
    }

    @Implementation
    protected void retainPage(int pageNum) {
    }

    @Implementation
    protected void releasePage(int pageNum) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
        try {
            if (document != null) {
                document.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            document = null;
        }
    }
}
