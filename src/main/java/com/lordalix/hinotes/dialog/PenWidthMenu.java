/*
 * Popup for choosing stroke width, with three preset swatches and a slider. Marker mode and the
 * other pen modes keep separate width sets, and isMarker picks between them from the static
 * GraffitiView.GRAFFITI_MODE. Slider moves and preset clicks both update the selected swatch, the
 * mm label, the static GraffitiView.PEM_WIDTH and the outward onProgressListener. They then
 * persist the whole PenWidthConfig as JSON in shared preferences. initConfig reads that JSON back
 * into the views, and show calls it on every display so the active set follows the current mode.
 */
package com.lordalix.hinotes.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.PenWidthConfig;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.BaseballProgressView;
import com.lordalix.hinotes.widget.GraffitiView;
import com.lordalix.hinotes.widget.PenWidthView;

import java.text.NumberFormat;

public class PenWidthMenu extends BasePopupWindow {

    /**
     * The three preset swatches. saveConfig records the index of the first selected one as 0, 1 or
     * 2, and leaves the stored index unchanged if none is selected.
     */
    PenWidthView mPenWidthView1;
    PenWidthView mPenWidthView2;
    PenWidthView mPenWidthView3;
    BaseballProgressView mPenWidthProgress;
    TextView mPenText;

    /**
     * Holds both width sets: mPenWidth1–3 and currentMarkerSelect for marker mode, and penWidth1–3
     * and currentSelect otherwise. saveConfig overwrites only the active mode's half but always
     * writes the whole object, so the other half is kept.
     */
    PenWidthConfig mConfig;

    /**
     * Caches views from the inflated content and sends all four buttons to onClick, so
     * setContentView must run first.
     */
    private void bindView() {
        mPenWidthView1 = getContentView().findViewById(R.id.pen_width_1);
        mPenWidthView2 = getContentView().findViewById(R.id.pen_width_2);
        mPenWidthView3 = getContentView().findViewById(R.id.pen_width_3);
        mPenWidthProgress = getContentView().findViewById(R.id.pen_width_progress);
        mPenText = getContentView().findViewById(R.id.pen_width_text);

        getContentView().findViewById(R.id.pen_width_1).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.pen_width_2).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.pen_width_3).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.default_pen_btn).setOnClickListener(this::onClick);
    }

    public PenWidthMenu(BaseActivity activity) {
        super(activity);
        // With a null activity nothing is inflated or bound, and every view field stays null.
        if (activity == null) {
            return;
        }

        setContentView(R.layout.pop_pen_width);

        setScreen(DimeUtil.getDpSize(activity, 280), -2.0f);

        bindView();

        mPenWidthView1.setBgColor(Color.parseColor("#F9F9FA"));
        mPenWidthView2.setBgColor(Color.parseColor("#F9F9FA"));
        mPenWidthView3.setBgColor(Color.parseColor("#F9F9FA"));

        // This is the non-marker value; initConfig sets 12.5 instead when in marker mode.
        mPenWidthProgress.setMix(5.0f);
        mPenWidthProgress.setOnProgressListener(new BaseballProgressView.OnProgressListener() {
            @Override
            public void onProgress(float progress) {
                // Maps slider percent to width. Progress 40 gives 0.8, and progress 2 gives 0.04,
                // which is raised to the 0.1 floor, so 0–100 spans 0.1–2.
                float width = (progress / 100) * 2.0f;
                if (width < 0.1f) {
                    width = 0.1f;
                }
                // Only the selected swatch takes the new width; the others keep their own presets.
                if (mPenWidthView1.isSelect()) {
                    mPenWidthView1.setPenWidth(width);
                }
                if (mPenWidthView2.isSelect()) {
                    mPenWidthView2.setPenWidth(width);
                }
                if (mPenWidthView3.isSelect()) {
                    mPenWidthView3.setPenWidth(width);
                }
                NumberFormat format = NumberFormat.getNumberInstance();
                format.setMaximumFractionDigits(1);
                // Marker widths are shown four times larger: width 0.8 reads 3.2MM in marker mode
                // and 0.8MM otherwise, with at most one decimal.
                int scale = 1;
                if (isMarker()) {
                    scale = 4;
                }
                mPenText.setText(format.format(width * scale) + "MM");
                // Sets the drawing width and saves on every slider change, so the value is stored
                // even if the popup is never dismissed.
                GraffitiView.PEM_WIDTH = (width);
                saveConfig();
                // The outer listener receives the clamped width, not the slider percent.
                if (onProgressListener != null) {
                    onProgressListener.onProgress(width);
                }
            }
        });

        initConfig();

        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Saves again, then logs an analytics event whose label is the mode label and the
                // displayed text joined by an underscore.
                saveConfig();
                HiUMEvent.event(HiUMEvent.KEY_PEN_WIDTH, (isMarker() ? "荧光笔" : "非荧光笔") + "_" + mPenText.getText().toString());
            }
        });
    }

    /**
     * Copies the three swatch widths and the selected index into the half of mConfig for the
     * current mode, then serializes all of mConfig with Gson under SPKey.PEN_WIDTH_CONFIG. It
     * needs mConfig set, so initConfig must have run first.
     */
    public void saveConfig() {
        if (isMarker()) {

            mConfig.mPenWidth1 = mPenWidthView1.getPenWidth();
            mConfig.mPenWidth2 = mPenWidthView2.getPenWidth();
            mConfig.mPenWidth3 = mPenWidthView3.getPenWidth();
            if (mPenWidthView1.isSelect()) {
                mConfig.currentMarkerSelect = 0;
            } else if (mPenWidthView2.isSelect()) {
                mConfig.currentMarkerSelect = 1;
            } else if (mPenWidthView3.isSelect()) {
                mConfig.currentMarkerSelect = 2;
            }
        } else {

            mConfig.penWidth1 = mPenWidthView1.getPenWidth();
            mConfig.penWidth2 = mPenWidthView2.getPenWidth();
            mConfig.penWidth3 = mPenWidthView3.getPenWidth();
            if (mPenWidthView1.isSelect()) {
                mConfig.currentSelect = 0;
            } else if (mPenWidthView2.isSelect()) {
                mConfig.currentSelect = 1;
            } else if (mPenWidthView3.isSelect()) {
                mConfig.currentSelect = 2;
            }
        }

        String str = new Gson().toJson(mConfig);
        SPUtil.putString(SPKey.PEN_WIDTH_CONFIG, str);
    }

    public void initConfig() {

        // The getString default is a fresh PenWidthConfig as JSON, used when nothing is stored.
        // The default button stores an empty string instead, Gson parses empty input to null, and
        // the check below turns that into fresh defaults.
        PenWidthConfig cc = new Gson().fromJson(SPUtil.getString(SPKey.PEN_WIDTH_CONFIG, new Gson().toJson(new PenWidthConfig())), PenWidthConfig.class);
        if (cc == null) {
            cc = new PenWidthConfig();
        }
        mConfig = cc;

        // Label formatter with at most one fraction digit, using the device locale's decimal
        // separator.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        // 荧光笔
        if (isMarker()) {
            mPenWidthProgress.setMix(12.5f);
            // An index outside 0–2 matches no case, so selection, slider and label stay as they
            // were; the swatch widths below are still applied.
            switch (mConfig.currentMarkerSelect) {
                case 0:
                    mPenWidthView1.setSelect(true);
                    mPenWidthView2.setSelect(false);
                    mPenWidthView3.setSelect(false);
                    // Multiplying by 50 undoes the slider's progress / 50. A stored 0.8 restores
                    // progress 40, and the label shows 0.8 × 4 = 3.2MM.
                    mPenWidthProgress.setProgress(mConfig.mPenWidth1 * 50);
                    mPenText.setText(format.format(mConfig.mPenWidth1 * 4.0f) + "MM");
                    break;
                case 1:
                    mPenWidthView1.setSelect(false);
                    mPenWidthView2.setSelect(true);
                    mPenWidthView3.setSelect(false);
                    mPenWidthProgress.setProgress(mConfig.mPenWidth2 * 50);
                    mPenText.setText(format.format(mConfig.mPenWidth2 * 4.0f) + "MM");
                    break;
                case 2:
                    mPenWidthView1.setSelect(false);
                    mPenWidthView2.setSelect(false);
                    mPenWidthView3.setSelect(true);
                    mPenWidthProgress.setProgress(mConfig.mPenWidth3 * 50);
                    mPenText.setText(format.format(mConfig.mPenWidth3 * 4.0f) + "MM");
                    break;
            }
            mPenWidthView1.setPenWidth(mConfig.mPenWidth1);
            mPenWidthView2.setPenWidth(mConfig.mPenWidth2);
            mPenWidthView3.setPenWidth(mConfig.mPenWidth3);
        } else {
            mPenWidthProgress.setMix(5.0f);
            switch (mConfig.currentSelect) {
                case 0:
                    mPenWidthView1.setSelect(true);
                    mPenWidthView2.setSelect(false);
                    mPenWidthView3.setSelect(false);
                    mPenWidthProgress.setProgress(mConfig.penWidth1 * 50);
                    // Outside marker mode the label shows the width unscaled.
                    mPenText.setText(format.format(mConfig.penWidth1) + "MM");
                    break;
                case 1:
                    mPenWidthView1.setSelect(false);
                    mPenWidthView2.setSelect(true);
                    mPenWidthView3.setSelect(false);
                    mPenWidthProgress.setProgress(mConfig.penWidth2 * 50);
                    mPenText.setText(format.format(mConfig.penWidth2) + "MM");
                    break;
                case 2:
                    mPenWidthView1.setSelect(false);
                    mPenWidthView2.setSelect(false);
                    mPenWidthView3.setSelect(true);
                    mPenWidthProgress.setProgress(mConfig.penWidth3 * 50);
                    mPenText.setText(format.format(mConfig.penWidth3) + "MM");
                    break;
            }
            mPenWidthView1.setPenWidth(mConfig.penWidth1);
            mPenWidthView2.setPenWidth(mConfig.penWidth2);
            mPenWidthView3.setPenWidth(mConfig.penWidth3);
        }
    }

    /**
     * Returns the live object, so edits to it are written by the next saveConfig.
     */
    public PenWidthConfig getConfig() {
        return mConfig;
    }

    /**
     * Reads the selected width from mConfig, not from the views, so it reflects the views only
     * after saveConfig. An index outside 0–2 yields 0.1, the same as the slider floor.
     */
    public float getCurrentPenWidth() {
        if (isMarker()) {
            switch (mConfig.currentMarkerSelect) {
                case 0:
                    return mConfig.mPenWidth1;
                case 1:
                    return mConfig.mPenWidth2;
                case 2:
                    return mConfig.mPenWidth3;
                default:
                    return 0.1f;
            }
        } else {
            switch (mConfig.currentSelect) {
                case 0:
                    return mConfig.penWidth1;
                case 1:
                    return mConfig.penWidth2;
                case 2:
                    return mConfig.penWidth3;
                default:
                    return 0.1f;
            }
        }
    }

    /**
     * Picking a preset (or the defaults) takes effect as the slider does: the config is written,
     * and the next stroke and the action view use the preset's width.
     */
    public void onClick(View v) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        // A preset click moves the selection and restores the slider and label from that preset's
        // stored width, with the label scaled by 4 in marker mode.
        switch (v.getId()) {
            case R.id.pen_width_1:
                mPenWidthView1.setSelect(true);
                mPenWidthView2.setSelect(false);
                mPenWidthView3.setSelect(false);
                if (isMarker()) {
                    mPenText.setText(format.format(mConfig.mPenWidth1 * 4.0f) + "MM");
                    mPenWidthProgress.setProgress(mConfig.mPenWidth1 * 50);
                } else {
                    mPenText.setText(format.format(mConfig.penWidth1) + "MM");
                    mPenWidthProgress.setProgress(mConfig.penWidth1 * 50);
                }
                break;
            case R.id.pen_width_2:
                mPenWidthView1.setSelect(false);
                mPenWidthView2.setSelect(true);
                mPenWidthView3.setSelect(false);
                if (isMarker()) {
                    mPenText.setText(format.format(mConfig.mPenWidth2 * 4.0f) + "MM");
                    mPenWidthProgress.setProgress(mConfig.mPenWidth2 * 50);
                } else {
                    mPenText.setText(format.format(mConfig.penWidth2) + "MM");
                    mPenWidthProgress.setProgress(mConfig.penWidth2 * 50);
                }
                break;
            case R.id.pen_width_3:
                mPenWidthView1.setSelect(false);
                mPenWidthView2.setSelect(false);
                mPenWidthView3.setSelect(true);
                if (isMarker()) {
                    mPenText.setText(format.format(mConfig.mPenWidth3 * 4.0f) + "MM");
                    mPenWidthProgress.setProgress(mConfig.mPenWidth3 * 50);
                } else {
                    mPenText.setText(format.format(mConfig.penWidth3) + "MM");
                    mPenWidthProgress.setProgress(mConfig.penWidth3 * 50);
                }
                break;
            case R.id.default_pen_btn:
                // The empty string clears the stored settings. initConfig then falls back to a
                // fresh PenWidthConfig and reselects the views, and the saveConfig below writes
                // those defaults back.
                SPUtil.putString(SPKey.PEN_WIDTH_CONFIG, "");
                initConfig();
                break;
        }
        // Runs before getCurrentPenWidth so mConfig already holds the new selection when the width
        // is read.
        saveConfig();
        GraffitiView.PEM_WIDTH = getCurrentPenWidth();
        if (onProgressListener != null) {
            onProgressListener.onProgress(GraffitiView.PEM_WIDTH);
        }
    }

    /**
     * True only when the shared GraffitiView mode equals 5; every width choice in this class
     * branches on this check.
     */
    public boolean isMarker() {
        return (GraffitiView.GRAFFITI_MODE == 5);
    }

    public void show(View view) {
        // Drops down from the anchor, shifted 238 dp left and 3 dp up, then reloads the config so
        // the swatches match the mode at this moment.
        showAsDropDown(view, -DimeUtil.getDpSize(activity, 238), -DimeUtil.getDpSize(activity, 3));
        initConfig();
    }

    /**
     * Outward listener; it receives a pen width, not a slider percent.
     */
    BaseballProgressView.OnProgressListener onProgressListener;

    public void setOnProgressListener(BaseballProgressView.OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }
}
