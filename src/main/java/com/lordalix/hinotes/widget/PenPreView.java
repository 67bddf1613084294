package com.lordalix.hinotes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.lordalix.hinotes.been.GrConfig;
import com.lordalix.hinotes.widget.path.ActionPath;
import com.lordalix.hinotes.widget.path.PenEvent;

/**
 * Preview of the pen: one wave-shaped stroke written with the given ActionPath's pen, at the real
 * size of its width on the screen.
 */
public class PenPreView extends View {
    ActionPath mActionPath;
    boolean mWritten;

    public PenPreView(Context context) {
        super(context);
    }

    public PenPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PenPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActionPath(ActionPath actionPath) {
        this.mActionPath = actionPath;
        mWritten = false;
        invalidate();
    }

    private void write() {
        // Page units are 10 a millimetre; this maps them to real size on the screen.
        float scale = getResources().getDisplayMetrics().xdpi / 25.4f / 10f;
        GrConfig config = new GrConfig();
        config.mScale = scale;
        mActionPath.setGrConfig(config);
        float w = getWidth() / scale;
        float h = getHeight() / scale;
        int count = 40;
        for (int i = 0; i <= count; i++) {
            float t = i / (float) count;
            float x = w * (0.1f + 0.8f * t);
            float y = h / 2 + (float) Math.sin(t * 2 * Math.PI) * h / 4;
            // Pressure rises then falls along the stroke, as in real writing.
            float press = 30 + 60 * (float) Math.sin(t * Math.PI);
            PenEvent event = new PenEvent(x, y, press);
            if (i == 0) {
                mActionPath.onDown(event);
            } else if (i == count) {
                mActionPath.onUp(event);
            } else {
                mActionPath.onMove(event);
            }
        }
        mWritten = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mActionPath == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (!mWritten) {
            write();
        }
        mActionPath.draw(canvas, 0);
    }
}
