package com.lordalix.hinotes.util.graffiti;

import com.lordalix.hinotes.widget.path.ActionPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Eraser settings and hit-testing. Delete type 1 removes every stroke touched, 2 cuts away only
 * the touched part. Clear mode 1 erases markers only, 2 every pen.
 */
public class EraserUtil {
    static int deleteType = 1;
    static int clearMode = 2;
    /**
     * When set, the editor goes back to the pen after each eraser gesture.
     */
    public static boolean isAutoToCancel;
    /**
     * Eraser diameter in view pixels.
     */
    static int width = 24;

    public static void setDeleteType(int type) {
        deleteType = type;
    }

    public static void setClearMode(int mode) {
        clearMode = mode;
    }

    public static void setWidth(int px) {
        width = px;
    }

    public static int getWidth() {
        return width;
    }

    /**
     * Erases around (x, y) in page units with the given radius in page units. The list is changed
     * in place (the caller holds its lock).
     *
     * @return true when something was erased
     */
    public static boolean erase(List<Object> elements, float x, float y, float radius) {
        boolean changed = false;
        for (int i = elements.size() - 1; i >= 0; i--) {
            Object o = elements.get(i);
            if (!(o instanceof ActionPath)) {
                continue;
            }
            ActionPath path = (ActionPath) o;
            if (clearMode == 1 && path.getMode() != ActionPath.MODE_MARKER) {
                continue;
            }
            if (!path.hit(x, y, radius)) {
                continue;
            }
            elements.remove(i);
            if (deleteType == 2) {
                List<ActionPath> pieces = path.split(x, y, radius);
                elements.addAll(i, new ArrayList<Object>(pieces));
            }
            changed = true;
        }
        return changed;
    }
}
