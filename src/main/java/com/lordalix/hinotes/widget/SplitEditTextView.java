/*
 * An EditText limited to digits and at most COUNT characters, with its background and cursor
 * hidden. Its onDraw does not call super, so instead of normal text it paints COUNT rounded boxes
 * with one character centred in each. A TextWatcher redraws on every change and passes the text to
 * the listener whenever the length reaches COUNT.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lordalix.hinotes.widget.itf.OnInputListener;

/**
 * Code field drawn as six boxes, one character each. When the sixth character is typed the input
 * listener gets the whole text.
 */
public class SplitEditTextView extends EditText {
    public static final int COUNT = 6;
    OnInputListener onInputListener;
    Paint mBoxPaint;
    Paint mTextPaint;

    public SplitEditTextView(Context context) {
        super(context);
        init();
    }

    public SplitEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SplitEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackground(null);
        setCursorVisible(false);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Text is capped at COUNT, so pasted longer text is cut and afterTextChanged never sees
        // more than COUNT characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.parseColor("#333333"));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidate();
                // This fires on every change that leaves exactly COUNT characters. For example,
                // deleting the last digit and typing it again reports a second time.
                if (s.length() == COUNT && onInputListener != null) {
                    onInputListener.onInputFinished(s.toString());
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = 8 * getResources().getDisplayMetrics().density;
        // The box side is the smaller of the width share and the height minus the stroke. For
        // example, with width 600 and density 2 the gap is 16 and (600 - 80) / 6 ≈ 86.7; with
        // height 100 the limit is 98, so the side is 86.7.
        float size = Math.min((getWidth() - gap * (COUNT - 1)) / COUNT, getHeight() - mBoxPaint.getStrokeWidth());
        // Centres the row horizontally. In that example (600 - 520 - 80) / 2 = 0; when the height
        // limits the side, the spare width is split evenly on both sides.
        float left = (getWidth() - size * COUNT - gap * (COUNT - 1)) / 2;
        float top = (getHeight() - size) / 2;
        String text = getText() == null ? "" : getText().toString();
        mTextPaint.setTextSize(size * 0.5f);
        for (int i = 0; i < COUNT; i++) {
            float l = left + i * (size + gap);
            // The box waiting for the next character is drawn in the accent colour.
            mBoxPaint.setColor(i == text.length() && hasFocus() ? Color.parseColor("#3783F5") : Color.parseColor("#D5D8DC"));
            canvas.drawRoundRect(new RectF(l, top, l + size, top + size), size / 8, size / 8, mBoxPaint);
            if (i < text.length()) {
                Paint.FontMetrics fm = mTextPaint.getFontMetrics();
                // The baseline is moved by half of ascent plus descent so the glyph sits
                // vertically centred in its box.
                canvas.drawText(text.substring(i, i + 1), l + size / 2, top + size / 2 - (fm.ascent + fm.descent) / 2, mTextPaint);
            }
        }
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }
}
