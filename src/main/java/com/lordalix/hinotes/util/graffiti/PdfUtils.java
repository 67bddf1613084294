package com.lordalix.hinotes.util.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.util.cache.CacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * PDF export: one A5-wide page a note page (420 points wide, the page's 1409 x 1869 shape).
 */
public class PdfUtils {
    static final int PDF_WIDTH = 420;
    static final int PDF_HEIGHT = 557;
    /**
     * Pixels of the page image drawn into each PDF page.
     */
    static final int RENDER_WIDTH = 1057;
    static final int RENDER_HEIGHT = 1402;

    /**
     * Writes the pages into the share temp folder as "&lt;note name&gt;.pdf". A page's content
     * comes from its saved preview, or from its stored elements when it has none or fromData is
     * set. With withPage the paper colour and template are drawn under the content; otherwise the
     * page is white.
     *
     * @return the PDF's path, or null when it could not be written
     */
    public static String makePdf(Context context, NoteInfo noteInfo, List<PageInfo> pages, boolean withPage, boolean fromData) {
        if (pages == null || pages.isEmpty()) {
            return null;
        }
        String name = noteInfo.getDesc() == null || noteInfo.getDesc().trim().isEmpty() ? "note_" + noteInfo.getId() : noteInfo.getDesc();
        String path = CacheUtil.getShareTempPath(context) + name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".pdf";
        PdfDocument document = new PdfDocument();
        try {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            for (int i = 0; i < pages.size(); i++) {
                PageInfo pageInfo = pages.get(i);
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(PDF_WIDTH, PDF_HEIGHT, i + 1).create());
                Canvas canvas = page.getCanvas();
                RectF dst = new RectF(0, 0, PDF_WIDTH, PDF_HEIGHT);
                if (withPage) {
                    canvas.drawColor(pageInfo.getPageBgColor());
                    if (pageInfo.getPage() != 1) {
                        Bitmap bg = PathUtil.getPageBm(context, RENDER_WIDTH, RENDER_HEIGHT, pageInfo.takePageResources());
                        if (bg != null) {
                            canvas.drawBitmap(bg, null, dst, paint);
                            bg.recycle();
                        }
                    }
                } else {
                    canvas.drawColor(Color.WHITE);
                }
                Bitmap content = null;
                if (!fromData && pageInfo.getFilePath() != null && new File(pageInfo.getFilePath()).exists()) {
                    content = BitmapFactory.decodeFile(pageInfo.getFilePath());
                }
                if (content == null) {
                    content = PathUtil.drawPageContent(MyApplication.getInstance().getDatabaseUtil().getPageData(pageInfo, noteInfo),
                            RENDER_WIDTH, RENDER_HEIGHT);
                }
                canvas.drawBitmap(content, null, dst, paint);
                content.recycle();
                document.finishPage(page);
            }
            FileOutputStream out = new FileOutputStream(path);
            try {
                document.writeTo(out);
            } finally {
                out.close();
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            document.close();
        }
    }
}
