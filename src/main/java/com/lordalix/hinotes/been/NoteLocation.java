/*
 * Saves a view position (a scale and two offsets) together with a page rectangle that is handed
 * out through newPageRect.
 */
package com.lordalix.hinotes.been;

import com.lordalix.hinotes.widget.PageRect;

import java.io.Serializable;

public class NoteLocation implements Serializable {
    /**
     * Changing this value breaks reading NoteLocation objects serialized earlier.
     */
    private final static long serialVersionUID = 10004L;
    /**
     * PageRect must itself be Serializable for this object to serialize; the field has no getter
     * and is reached only through newPageRect.
     */
    PageRect pageRect;

    public NoteLocation(float scale, float distancesX, float distancesY, PageRect pageRect) {
        this.scale = scale;
        this.distancesX = distancesX;
        this.distancesY = distancesY;
        this.pageRect = pageRect;
    }

    float scale;
    float distancesX;
    float distancesY;



    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getDistancesX() {
        return distancesX;
    }

    public void setDistancesX(float distancesX) {
        this.distancesX = distancesX;
    }

    public float getDistancesY() {
        return distancesY;
    }

    public void setDistancesY(float distancesY) {
        this.distancesY = distancesY;
    }

    /**
     * Returns the result of newInstance() on the stored rect, and throws NullPointerException if
     * the constructor was given null.
     */
    public PageRect newPageRect() {
        return pageRect.newInstance();
    }
}
