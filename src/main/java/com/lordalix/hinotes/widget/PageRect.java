/*
 * A RectF holding the page's bounds, with scales measured against a fixed standard page of 1409 by
 * 1869 and against a native size set by setWh.
 */
package com.lordalix.hinotes.widget;

import android.graphics.RectF;

public class PageRect extends RectF{
    public PageRect(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    /**
     * RectF's copy constructor copies only the edges, so native width and height start at 0 here.
     */
    public PageRect(PageRect r) {
        super(r);
    }

    public void setWh(float nativeWidth,float nativeHeight){
        this.nativeWidth = nativeWidth;
        this.nativeHeight = nativeHeight;
    }

    public float getWidthScale(){
        return width()/standardWidth;
    }

    public float getHeightScale(){
        return height()/standardHeight;
    }

    /**
     * Averages the two ratios: a 704.5 by 934.5 rect gives 0.5 and 0.5, so 0.5.
     */
    public float getScale(){
        return (getWidthScale()+getHeightScale())/2;
    }

    /**
     * Uses the native size from setWh instead of the standard one.
     */
    public float getPanScale(){
        return (width()/nativeWidth+height()/nativeHeight)/2;
    }

    public float getNativeWidth() {
        return nativeWidth;
    }

    public float getNativeHeight() {
        return nativeHeight;
    }

    float nativeHeight;
    float nativeWidth;

    /**
     * Also copies the native size, which the copy constructor leaves at 0.
     */
    public PageRect newInstance(){
        PageRect rect = new PageRect(this);
        rect.nativeWidth = nativeWidth;
        rect.nativeHeight = nativeHeight;
        return rect;
    }

    final float standardWidth = 1409.0F;
    final float standardHeight = 1869.0F;

    public float getStandardHeight() {
        return standardHeight;
    }

    public float getStandardWidth() {
        return standardWidth;
    }
}
