/*
 * Keeps the chosen colour as an HSV triple in hsv: each slider writes one component and repaints
 * the swatch, and OK converts the triple to a colour int. The three sliders share that one array,
 * so moving one keeps the other two values.
 */
package com.lordalix.hinotes.dialog;

import android.graphics.Color;
import android.view.ViewGroup;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.widget.BaseballProgressView;
import com.lordalix.hinotes.widget.ColorPickView;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;

/**
 * The palette's colour picker: hue, saturation and brightness sliders over a swatch of the colour.
 * OK hands the colour (an opaque int) to the callback.
 */
public class ColorSelectDialog extends BaseDialog {
    /**
     * Starts at hue 0 with full saturation and brightness, which is pure red; index 0 is hue in
     * degrees, 1 and 2 run from 0 to 1.
     */
    final float[] hsv = {0, 1, 1};
    ColorPickView mPreView;
    OnDataCallBack onColorSelectListener;

    public ColorSelectDialog(BaseActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_color_select);
        setScreen(DimeUtil.getDpSize(activity, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
        mPreView = findViewById(R.id.color_select_preview);
        mPreView.setShowColor(Color.HSVToColor(hsv));
        bindSlider(R.id.color_select_hue, 0, 360);
        bindSlider(R.id.color_select_saturation, 1, 1);
        bindSlider(R.id.color_select_value, 2, 1);
        // Cancel only closes the dialog; the callback is not called.
        findViewById(R.id.color_select_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.color_select_ok).setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, and a missing listener just drops
            // the choice.
            dismiss();
            if (onColorSelectListener != null) {
                // The one-argument HSVToColor gives a fully opaque colour, with alpha 0xFF.
                onColorSelectListener.onCallBack(Color.HSVToColor(hsv));
            }
        });
    }

    /**
     * Links one slider to hsv[index], scaling between the slider's 0 to BaseballProgressView.MAX
     * and the component's 0 to max.
     */
    private void bindSlider(int id, final int index, final float max) {
        BaseballProgressView slider = findViewById(id);
        // Places the thumb from the current value: hue 0 of 360 starts at 0, while saturation 1 of
        // 1 starts at MAX.
        slider.setProgress(hsv[index] / max * BaseballProgressView.MAX);
        slider.setOnProgressListener(progress -> {
            // Inverse of the scaling above, then the swatch is redrawn with all three current
            // components.
            hsv[index] = progress / BaseballProgressView.MAX * max;
            mPreView.setShowColor(Color.HSVToColor(hsv));
        });
    }

    public void setOnColorSelectListener(OnDataCallBack onColorSelectListener) {
        this.onColorSelectListener = onColorSelectListener;
    }
}
