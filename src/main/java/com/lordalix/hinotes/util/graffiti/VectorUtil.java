package com.lordalix.hinotes.util.graffiti;

import com.lordalix.hinotes.been.GrConfig;
import com.lordalix.hinotes.been.NoteLocation;
import com.lordalix.hinotes.widget.GraffitiView;
import com.lordalix.hinotes.widget.PageRect;

/**
 * Zoom and pan of one page view. The view's GrConfig maps page units to view pixels (x * scale +
 * distanceX); the page rect is the page in view pixels. After a zoom or pan the viewport is kept
 * in NOTE_LOCATION, which the other pages of the note then reuse.
 */
public class VectorUtil {
    public static NoteLocation NOTE_LOCATION;
    public static final float MIN_SCALE = 0.5f;
    public static final float MAX_SCALE = 4f;

    GraffitiView graffitiView;
    /**
     * The scale that fits the page in the view (100%).
     */
    float baseScale = 1f;

    public VectorUtil(GraffitiView graffitiView) {
        this.graffitiView = graffitiView;
    }

    public void setBaseScale(float baseScale) {
        this.baseScale = baseScale;
    }

    /**
     * Applies a page rect to the config, or with null rebuilds the page rect from the config.
     */
    public void setPage(PageRect pageRect) {
        GrConfig config = graffitiView.getConfig();
        if (pageRect != null) {
            config.mDistanceX = pageRect.left;
            config.mDistanceY = pageRect.top;
            config.mScale = pageRect.getScale();
        }
        PageRect rect = new PageRect(config.mDistanceX, config.mDistanceY,
                config.mDistanceX + 1409f * config.mScale, config.mDistanceY + 1869f * config.mScale);
        rect.setWh(1409f, 1869f);
        graffitiView.setPageRect(rect);
        graffitiView.reDrawAllPen();
    }

    /**
     * The zoom relative to the fitted page: 1 is 100%.
     */
    public float getRelativeScale() {
        return graffitiView.getConfig().mScale / baseScale;
    }

    /**
     * Zooms by factor around the view point (fx, fy), kept within 50% and 400%.
     */
    public void scale(float factor, float fx, float fy) {
        GrConfig config = graffitiView.getConfig();
        float target = config.mScale * factor;
        target = Math.max(baseScale * MIN_SCALE, Math.min(baseScale * MAX_SCALE, target));
        float f = target / config.mScale;
        config.mDistanceX = fx - (fx - config.mDistanceX) * f;
        config.mDistanceY = fy - (fy - config.mDistanceY) * f;
        config.mScale = target;
        setPage(null);
        saveLocation();
    }

    public void translate(float dx, float dy) {
        GrConfig config = graffitiView.getConfig();
        config.mDistanceX += dx;
        config.mDistanceY += dy;
        setPage(null);
        saveLocation();
    }

    public void saveLocation() {
        GrConfig config = graffitiView.getConfig();
        NOTE_LOCATION = new NoteLocation(config.mScale, config.mDistanceX, config.mDistanceY, graffitiView.getPageRect().newInstance());
    }
}
