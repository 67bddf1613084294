package com.lordalix.hinotes.widget.path;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.lordalix.hinotes.been.GrConfig;
import com.lordalix.hinotes.been.PathData;

import java.util.ArrayList;
import java.util.List;

/**
 * A live stroke on a page: the stored PathData plus the pen that measures and draws it. Pen
 * modes: 3 fountain pen (pressure and nib curves), 2 ball point and 4 pencil (even width), 5
 * marker (even width, four times wider, see-through).
 */
public class ActionPath {
    public static final int MODE_BALL_POINT = 2;
    public static final int MODE_PEN = 3;
    public static final int MODE_PENCIL = 4;
    public static final int MODE_MARKER = 5;

    PathData pathData;
    BasePen pen;
    boolean isLasso;

    public ActionPath(PathData pathData) {
        this.pathData = pathData;
        pen = new PenPath();
        pen.setPathData(pathData);
        if (pathData.getMode() != MODE_PEN) {
            // Even-width pens: pressure level 50 and nib level 100 leave the pressure as given.
            pen.setPressLevel(50);
            pen.setNibLevel(100);
        }
        if (pathData.getPoints().size() > 0) {
            pen.rebuildDrawPoints();
        }
    }

    public BasePen getPathItf() {
        return pen;
    }

    public void setPenWith(float penWith) {
        pen.setPenWith(pathData.getMode() == MODE_MARKER ? penWith * 4 : penWith);
    }

    public void setPressLevel(int pressLevel) {
        if (pathData.getMode() == MODE_PEN) {
            pen.setPressLevel(pressLevel);
        }
    }

    public void setNibLevel(int nibLevel) {
        if (pathData.getMode() == MODE_PEN) {
            pen.setNibLevel(nibLevel);
        }
    }

    public void setGrConfig(GrConfig grConfig) {
        pen.setGrConfig(grConfig);
    }

    private PenEvent adapt(PenEvent event) {
        if (pathData.getMode() != MODE_PEN) {
            event.press = 100;
        }
        return event;
    }

    public void onDown(PenEvent event) {
        pen.onDown(adapt(event));
    }

    public void onMove(PenEvent event) {
        pen.onMove(adapt(event));
    }

    public void onUp(PenEvent event) {
        if (pathData.getMode() == MODE_PEN) {
            pen.onUp(event);
        } else {
            // The even-width pens keep their width to the end instead of the pen's thin tail.
            event.isEnd = true;
            pen.onMove(adapt(event));
        }
        pen.rectF = null;
        pathData.setColor(pen.getColor());
        pathData.setPenWidth(pen.penWith);
        pathData.setPressLevel(pen.getPressLevel());
        pathData.setNibLevel(pen.getNibLevel());
    }

    /**
     * flag is the page's show mode; 3 dims strokes recorded with audio.
     */
    public void draw(Canvas canvas, int flag) {
        int mode = pathData.getMode();
        if (mode == MODE_MARKER || mode == MODE_PENCIL) {
            canvas.saveLayerAlpha(null, mode == MODE_MARKER ? 110 : 210);
            pen.draw(canvas, flag);
            canvas.restore();
        } else {
            pen.draw(canvas, flag);
        }
    }

    /**
     * Draws the stroke only up to the given draw point (replay).
     */
    public void drawTo(Canvas canvas, int drawPointCount) {
        if (drawPointCount <= 0 || pen.getDrawPoints().isEmpty()) {
            return;
        }
        Point last = pen.getDrawPoints().get(Math.min(drawPointCount, pen.getDrawPoints().size()) - 1);
        int mode = pathData.getMode();
        if (mode == MODE_MARKER || mode == MODE_PENCIL) {
            canvas.saveLayerAlpha(null, mode == MODE_MARKER ? 110 : 210);
            pen.drawPoint(canvas, last);
            canvas.restore();
        } else {
            pen.drawPoint(canvas, last);
        }
        pen.reCreatePathEnable = true;
    }

    public void setLasso(boolean lasso) {
        isLasso = lasso;
    }

    public boolean isLasso() {
        return isLasso;
    }

    public List<Point> getDrawPoints() {
        return pen.getDrawPoints();
    }

    public boolean isEmpty() {
        return pen.isEmpty() || pathData.getPoints().isEmpty();
    }

    public PathData getNativePathData() {
        return pathData;
    }

    public int getMode() {
        return pathData.getMode();
    }

    public RectF getBounds() {
        return pen.getBounds();
    }

    /**
     * True when a native point lies within radius (page units) of (x, y).
     */
    public boolean hit(float x, float y, float radius) {
        RectF b = getBounds();
        if (x < b.left - radius || x > b.right + radius || y < b.top - radius || y > b.bottom + radius) {
            return false;
        }
        for (Point p : pathData.getPoints()) {
            if (p.distances(x, y) <= radius + p.penWidth / 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * A copy moved by (dx, dy) page units, with the same pen and record link.
     */
    public ActionPath copy(float dx, float dy) {
        List<Point> points = new ArrayList<>();
        for (Point p : pathData.getPoints()) {
            Point n = new Point(p);
            n.x += dx;
            n.y += dy;
            points.add(n);
        }
        return new ActionPath(copyData(points));
    }

    /**
     * The pieces left after removing the points within radius of (x, y): the stroke is cut where
     * the eraser passed. Returns an empty list when nothing is left.
     */
    public List<ActionPath> split(float x, float y, float radius) {
        List<ActionPath> pieces = new ArrayList<>();
        List<Point> piece = new ArrayList<>();
        for (Point p : pathData.getPoints()) {
            if (p.distances(x, y) <= radius + p.penWidth / 2) {
                if (piece.size() > 1) {
                    pieces.add(new ActionPath(copyData(piece)));
                }
                piece = new ArrayList<>();
            } else {
                Point n = new Point(p);
                n.lx = n.rx = n.x;
                n.ly = n.ry = n.y;
                piece.add(n);
            }
        }
        if (piece.size() > 1) {
            pieces.add(new ActionPath(copyData(piece)));
        }
        return pieces;
    }

    private PathData copyData(List<Point> points) {
        PathData data = new PathData(pathData.getMode());
        data.setIndex(pathData.getIndex());
        data.setColor(pathData.getColor());
        data.setPenWidth(pathData.getPenWidth());
        data.setPressLevel(pathData.getPressLevel());
        data.setNibLevel(pathData.getNibLevel());
        data.setRecordId(pathData.getRecordId());
        data.setBegin(pathData.getBegin());
        data.setDuration(pathData.getDuration());
        data.getPoints().addAll(points);
        return data;
    }
}
