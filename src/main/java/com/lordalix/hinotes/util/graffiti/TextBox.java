/*
 * Draws one page text element through a cached StaticLayout, rebuilt only when setRefresh(true)
 * was called, no layout exists yet, or the view scale differs from the one it was built at. Each
 * rebuild writes the laid-out height back into the TextBeen in page units, and getBounds reads it.
 * Before the first draw, the bounds fall back to one line of the text size. copy builds a fresh
 * TextBeen field by field, so moving the copy leaves the original bean untouched.
 */
package com.lordalix.hinotes.util.graffiti;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.lordalix.hinotes.been.GrConfig;
import com.lordalix.hinotes.been.TextBeen;

/**
 * A text element of a page, drawn from its TextBeen. Place and box width are page units; the text
 * size is half a page unit per point, so size 20 is 40 page units high.
 */
public class TextBox {
    public static final float SIZE_TO_PAGE = 2f;
    TextBeen textBeen;
    /**
     * Starts true so the first draw builds the layout.
     */
    boolean isRefresh = true;
    boolean isLasso;
    StaticLayout mLayout;
    float mLayoutScale;

    public TextBox(TextBeen textBeen) {
        this.textBeen = textBeen;
    }

    public TextBeen getTextBeen() {
        return textBeen;
    }

    /**
     * Marks the style or text changed, so the next draw lays the text out again.
     */
    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    public boolean isLasso() {
        return isLasso;
    }

    public void setLasso(boolean lasso) {
        isLasso = lasso;
    }

    public static TextPaint makePaint(TextBeen been, float scale) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(been.getColor());
        // Page size times scale gives view pixels: size 20 at scale 0.5 is 20 * 2 * 0.5 = 20 px.
        paint.setTextSize(been.getSize() * SIZE_TO_PAGE * scale);
        int style = (been.isBold() ? Typeface.BOLD : 0) | (been.isItalic() ? Typeface.ITALIC : 0);
        paint.setTypeface(Typeface.defaultFromStyle(style));
        paint.setUnderlineText(been.isUnderline());
        return paint;
    }

    public void draw(Canvas canvas, GrConfig config) {
        float scale = config == null ? 1 : config.mScale;
        if (isRefresh || mLayout == null || mLayoutScale != scale) {
            TextPaint paint = makePaint(textBeen, scale);
            // Truncated to whole pixels and kept at least 1, so an empty or tiny box still lays
            // out: w 0.3 at scale 1 gives 1.
            int width = (int) Math.max(1, textBeen.getW() * scale);
            String text = textBeen.getText() == null ? "" : textBeen.getText();
            mLayout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            mLayoutScale = scale;
            isRefresh = false;
            // Converts the pixel height back to page units: 80 px at scale 2 stores 40.
            textBeen.setH(mLayout.getHeight() / scale);
        }
        canvas.save();
        canvas.translate(textBeen.getX() * scale + (config == null ? 0 : config.mDistanceX),
                textBeen.getY() * scale + (config == null ? 0 : config.mDistanceY));
        mLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Bounds in page units.
     */
    public RectF getBounds() {
        // Height is at least one line of the text size, e.g. 40 for size 20 while h is still 0
        // before any draw.
        return new RectF(textBeen.getX(), textBeen.getY(), textBeen.getX() + textBeen.getW(),
                textBeen.getY() + Math.max(textBeen.getH(), textBeen.getSize() * SIZE_TO_PAGE));
    }

    /**
     * A copy moved by (dx, dy) page units.
     */
    public TextBox copy(float dx, float dy) {
        TextBeen b = new TextBeen();
        b.setText(textBeen.getText());
        b.setX(textBeen.getX() + dx);
        b.setY(textBeen.getY() + dy);
        b.setW(textBeen.getW());
        b.setH(textBeen.getH());
        b.setIndex(textBeen.getIndex());
        b.setSize(textBeen.getSize());
        b.setColor(textBeen.getColor());
        b.setBold(textBeen.isBold());
        b.setItalic(textBeen.isItalic());
        b.setUnderline(textBeen.isUnderline());
        return new TextBox(b);
    }
}
