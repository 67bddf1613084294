package com.lordalix.hinotes.util.graffiti;

import android.graphics.Path;

import com.lordalix.hinotes.been.GrConfig;
import com.lordalix.hinotes.widget.path.Point;

import java.util.List;

/**
 * Builds the filled outline of a stroke from its draw points: a disc at every point and a
 * quadrilateral between the outline points of each neighbouring pair, all wound the same way so
 * they fill as one shape. Page units are mapped to view pixels as x * scale + distanceX.
 */
public class PenDrawUtil {
    int color;
    Path simplePath = new Path();

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The colour of the first coloured point of the last path built, or 0 when it had none.
     */
    public int getColor() {
        return color;
    }

    public Path draw(List<Point> points, GrConfig config, boolean isRound) {
        if (config == null) {
            return drawItem(points, 0, 0, 1, isRound);
        }
        return drawItem(points, config.mDistanceX, config.mDistanceY, config.mScale, isRound);
    }

    /**
     * isRound adds the discs, which round the joints and the two ends.
     */
    public Path drawItem(List<Point> points, float distanceX, float distanceY, float scale, boolean isRound) {
        Path path = new Path();
        path.setFillType(Path.FillType.WINDING);
        simplePath = new Path();
        color = 0;
        Point pre = null;
        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);
            if (p == null) {
                continue;
            }
            if (color == 0 && p.color != 0) {
                color = p.color;
            }
            float x = p.x * scale + distanceX;
            float y = p.y * scale + distanceY;
            if (pre == null) {
                simplePath.moveTo(x, y);
            } else {
                simplePath.lineTo(x, y);
                addQuad(path, pre, p, distanceX, distanceY, scale);
            }
            if (isRound) {
                path.addCircle(x, y, Math.max(p.penWidth * scale / 2, 0.5f), Path.Direction.CW);
            }
            pre = p;
        }
        return path;
    }

    private static void addQuad(Path path, Point a, Point b, float dx, float dy, float s) {
        float[] xs = {a.lx * s + dx, b.lx * s + dx, b.rx * s + dx, a.rx * s + dx};
        float[] ys = {a.ly * s + dy, b.ly * s + dy, b.ry * s + dy, a.ry * s + dy};
        float area = 0;
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            area += xs[i] * ys[j] - xs[j] * ys[i];
        }
        if (area == 0) {
            return;
        }
        // With y pointing down, a positive area is clockwise, the same way as the discs.
        if (area > 0) {
            path.moveTo(xs[0], ys[0]);
            for (int i = 1; i < 4; i++) {
                path.lineTo(xs[i], ys[i]);
            }
        } else {
            path.moveTo(xs[3], ys[3]);
            for (int i = 2; i >= 0; i--) {
                path.lineTo(xs[i], ys[i]);
            }
        }
        path.close();
    }

    /**
     * The centre line of the last path built, in view pixels.
     */
    public Path getSimplePath() {
        return simplePath;
    }
}
