// Stand-in of the host's native PDF writer behind android.graphics.pdf.PdfDocument, which
// Robolectric does not emulate: a Robolectric shadow of its native methods. Each page is drawn on a
// real Canvas over a Bitmap (Robolectric's native graphics) and, when it is finished, written into
// the PDF as one picture of the page's size by Apache PDFBox.
package shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /** Pixels a point of the page: pages are drawn at 144 dpi. */
    static final float SCALE = 2f;
    private static final Map<Long, ShadowPdfDocument> DOCUMENTS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    private PDDocument document;
    private Bitmap page;
    private int pageWidth;
    private int pageHeight;

    @Implementation
    protected long nativeCreateDocument() {
        document = new PDDocument();
        long handle = NEXT.getAndIncrement();
        DOCUMENTS.put(handle, this);
        return handle;
    }

    /**
     * A new native canvas over a white bitmap of the page, in points. The content rect is the
     * whole page, as PageInfo.Builder makes it.
     */
    @Implementation
    protected static long nativeStartPage(long handle, int width, int height, int left, int top, int right, int bottom) {
        ShadowPdfDocument shadow = DOCUMENTS.get(handle);
        shadow.pageWidth = width;
        shadow.pageHeight = height;
        shadow.page = Bitmap.createBitmap(Math.round(width * SCALE), Math.round(height * SCALE), Bitmap.Config.ARGB_8888);
        shadow.page.eraseColor(Color.WHITE);
        long canvas = ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster",
                ClassParameter.from(long.class, shadow.page.getNativeInstance()));
        ReflectionHelpers.callStaticMethod(Canvas.class, "nScale", ClassParameter.from(long.class, canvas),
                ClassParameter.from(float.class, SCALE), ClassParameter.from(float.class, SCALE));
        return canvas;
    }

    @Implementation
    protected void nativeFinishPage(long handle) {
        int w = page.getWidth();
        int h = page.getHeight();
        int[] pixels = new int[w * h];
        page.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        PDPage pdfPage = new PDPage(new PDRectangle(pageWidth, pageHeight));
        document.addPage(pdfPage);
        try (PDPageContentStream content = new PDPageContentStream(document, pdfPage)) {
            content.drawImage(LosslessFactory.createFromImage(document, image), 0, 0, pageWidth, pageHeight);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the finished pages; the stream stays open for its owner. */
    @Implementation
    protected void nativeWriteTo(long handle, OutputStream out, byte[] chunk) throws IOException {
        document.save(new FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                flush();
            }
        });
    }

    @Implementation
    protected void nativeClose(long handle) {
        DOCUMENTS.remove(handle);
        page = null;
        try {
            document.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
