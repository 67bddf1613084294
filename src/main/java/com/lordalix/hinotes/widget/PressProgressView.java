/*
 * Adds nothing to BaseballProgressView: its three constructors only pass their arguments through,
 * so all drawing and touch handling come from the base class.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pressure and nib slider of the pen menu (0 to 100).
 */
public class PressProgressView extends BaseballProgressView {
    public PressProgressView(Context context) {
        super(context);
    }

    public PressProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
