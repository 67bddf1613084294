package com.lordalix.hinotes.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.lordalix.hinotes.util.graffiti.TextBox;

/**
 * The editable view of a text box on the page. Its text size follows the page's zoom.
 */
public class TextBoxLayout extends EditText {
    TextBox textBox;
    float mScale = 1f;

    public TextBoxLayout(Context context) {
        super(context);
    }

    public TextBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextBoxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextBox getTextBox() {
        return textBox;
    }

    public void setTextBox(TextBox textBox) {
        this.textBox = textBox;
    }

    /**
     * The page's zoom (view pixels a page unit), which setScaleTextSize applies.
     */
    public void setScale(float scale) {
        this.mScale = scale;
    }

    /**
     * Sets a page text size; it is shown at the page's zoom.
     */
    public void setScaleTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size * TextBox.SIZE_TO_PAGE * mScale);
    }

    /**
     * Height of the soft keyboard over the window, 0 when it is hidden.
     */
    public int getKeyboardHeight() {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        int h = getRootView().getHeight() - r.bottom;
        return Math.max(0, h);
    }
}
