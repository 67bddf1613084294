/*
 * Keeps one pen color shared by the whole process, alongside per-instance pan offsets and a zoom
 * scale.
 */
package com.lordalix.hinotes.been;

import android.graphics.Color;

public class GrConfig {

    /**
     * Static, so setPenColor changes the color seen by every caller; it defaults to Color.GREEN.
     */
    public static int PEN_COLOR = Color.GREEN;

    public static int getPenColor() {
        return PEN_COLOR;
    }

    public static void setPenColor(int penColor) {
        PEN_COLOR = penColor;
    }

    /**
     * Zero offsets and a scale of 1 describe an untransformed view.
     */
    public float mDistanceX = 0f;
    public float mDistanceY = 0f;
    public float mScale = 1f;

    public float getDistanceX() {
        return mDistanceX;
    }

    public void setDistanceX(float distanceX) {
        this.mDistanceX = distanceX;
    }

    public float getDistanceY() {
        return mDistanceY;
    }

    public void setDistanceY(float distanceY) {
        this.mDistanceY = distanceY;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }
}
