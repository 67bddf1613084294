/*
 * Adds no behaviour to BaseballProgressView. It only passes the three standard view constructors
 * through, so layouts can name it as its own type.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text size slider (0 to 100, half the text size).
 */
public class TextSizeSeekView extends BaseballProgressView {
    public TextSizeSeekView(Context context) {
        super(context);
    }

    public TextSizeSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextSizeSeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
