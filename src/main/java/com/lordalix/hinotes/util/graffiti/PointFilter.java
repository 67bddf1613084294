package com.lordalix.hinotes.util.graffiti;

import com.lordalix.hinotes.widget.path.Point;

/**
 * Drops pen samples that repeat the last kept one: those within half a page unit of it.
 */
public class PointFilter {
    static final float MIN_DISTANCE = 0.5f;
    Point last;

    public void clear() {
        last = null;
    }

    /**
     * @return true when the point must be dropped
     */
    public boolean filter(Point point) {
        if (last == null) {
            last = point;
            return false;
        }
        float d = last.distances(point.x, point.y);
        if (d < MIN_DISTANCE) {
            return true;
        }
        last = point;
        return false;
    }
}
