package com.lordalix.hinotes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plain image button: the icon is usually given as the background. It becomes clickable as soon
 * as a click listener is set.
 */
public class SimpleImageButton extends ImageView {
    public SimpleImageButton(Context context) {
        super(context);
    }

    public SimpleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
