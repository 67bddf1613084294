/*
 * Adds setColor as another name for setShowColor. Drawing, the selection ring and getShowColor
 * come unchanged from ColorPickView.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Palette swatch: a ColorPickView whose colour is set with setColor.
 */
public class ColorPickerPreView extends ColorPickView {
    public ColorPickerPreView(Context context) {
        super(context);
    }

    public ColorPickerPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Same as setShowColor: it stores the colour and redraws.
     */
    public void setColor(int color) {
        setShowColor(color);
    }
}
