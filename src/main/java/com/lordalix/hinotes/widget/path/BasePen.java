package com.lordalix.hinotes.widget.path;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.lordalix.hinotes.been.GrConfig;
import com.lordalix.hinotes.been.PathData;

import java.util.ArrayList;
import java.util.List;

/**
 * A stroke in page units. The native points are the sampled points, kept in the PathData; the
 * draw points add the outline points measured between each pair of them. Widths are in page
 * units, about 10 a millimetre.
 */
public abstract class BasePen {
    /**
     * 0 means unset: the pens then take GrConfig.PEN_COLOR.
     */
    protected int color;
    protected Path drawPath;
    protected boolean reCreatePathEnable;
    protected RectF rectF;
    protected Region region;
    PathData pathData;
    GrConfig grConfig;
    /**
     * In millimetres, as the pen menus give it.
     */
    float penWith = 0.5f;
    int pressLevel = 50;
    int nibLevel = 100;
    boolean empty;
    final List<Point> drawPoints = new ArrayList<>();
    Path nativePath = new Path();

    public abstract void onDown(PenEvent event);

    public abstract void onMove(PenEvent event);

    public abstract void onUp(PenEvent event);

    public abstract void draw(Canvas canvas, int flag);

    public abstract void onPreDraw(Canvas canvas);

    public abstract void drawPoint(Canvas canvas, Point point);

    public abstract Path getSimplePath();

    public void moveTo(float x, float y) {
        nativePath.reset();
        nativePath.moveTo(x, y);
    }

    public void quadTo(float x1, float y1, float x2, float y2) {
        nativePath.quadTo(x1, y1, x2, y2);
    }

    /**
     * The pen width in page units: 10 a millimetre, the scale the offline pen import uses too.
     */
    public float getPenWith() {
        return penWith * 10;
    }

    public void setPenWith(float penWith) {
        this.penWith = penWith;
    }

    public List<Point> getNativePoints() {
        return pathData.getPoints();
    }

    public List<Point> getDrawPoints() {
        return drawPoints;
    }

    public GrConfig getGrConfig() {
        return grConfig;
    }

    public void setGrConfig(GrConfig grConfig) {
        this.grConfig = grConfig;
        reCreatePathEnable = true;
    }

    /**
     * Sets the outline points (left and right of the stroke direction) of both points, and
     * returns the points interpolated between them, about one every 3 page units, with width and
     * pressure varying linearly.
     */
    public List<Point> measureNativePointLocation(Point pre, Point cur) {
        List<Point> result = new ArrayList<>();
        float dx = cur.x - pre.x;
        float dy = cur.y - pre.y;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        float nx = 0;
        float ny = 0;
        if (len > 0) {
            nx = -dy / len;
            ny = dx / len;
        }
        if (pre.lx == pre.rx && pre.ly == pre.ry) {
            setOutline(pre, nx, ny);
        }
        int count = Math.min(30, (int) (len / 3));
        for (int i = 1; i < count; i++) {
            float t = i / (float) count;
            Point p = new Point(pre.x + dx * t, pre.y + dy * t,
                    pre.penWidth + (cur.penWidth - pre.penWidth) * t, pre.press + (cur.press - pre.press) * t);
            p.color = cur.color;
            p.isN = false;
            setOutline(p, nx, ny);
            result.add(p);
        }
        setOutline(cur, nx, ny);
        return result;
    }

    private static void setOutline(Point p, float nx, float ny) {
        float h = p.penWidth / 2;
        p.lx = p.x + nx * h;
        p.ly = p.y + ny * h;
        p.rx = p.x - nx * h;
        p.ry = p.y - ny * h;
        p.tx = p.lx;
        p.ty = p.ly;
        p.bx = p.rx;
        p.by = p.ry;
    }

    /**
     * Rebuilds the draw points from the native points, for a stroke loaded or moved.
     */
    public void rebuildDrawPoints() {
        drawPoints.clear();
        List<Point> points = getNativePoints();
        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);
            p.isN = true;
            if (i == 0) {
                // The first point's outline is measured again from its neighbour.
                p.lx = p.rx = p.x;
                p.ly = p.ry = p.y;
            }
            if (i > 0) {
                drawPoints.addAll(measureNativePointLocation(points.get(i - 1), p));
            }
            drawPoints.add(p);
        }
        if (color == 0 && points.size() > 0) {
            color = points.get(0).color;
        }
        rectF = null;
        reCreatePathEnable = true;
    }

    /**
     * Bounds in page units, including half the widest point.
     */
    public RectF getBounds() {
        if (rectF == null) {
            RectF r = new RectF();
            boolean first = true;
            for (Point p : getNativePoints()) {
                float h = p.penWidth / 2;
                if (first) {
                    r.set(p.x - h, p.y - h, p.x + h, p.y + h);
                    first = false;
                } else {
                    r.union(p.x - h, p.y - h, p.x + h, p.y + h);
                }
            }
            rectF = r;
        }
        return rectF;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }

    public PathData getPathData() {
        return pathData;
    }

    void setPathData(PathData pathData) {
        this.pathData = pathData;
    }

    public int getPressLevel() {
        return pressLevel;
    }

    public void setPressLevel(int pressLevel) {
        this.pressLevel = pressLevel;
    }

    public int getNibLevel() {
        return nibLevel;
    }

    public void setNibLevel(int nibLevel) {
        this.nibLevel = nibLevel;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setReCreatePathEnable(boolean reCreatePathEnable) {
        this.reCreatePathEnable = reCreatePathEnable;
    }
}
