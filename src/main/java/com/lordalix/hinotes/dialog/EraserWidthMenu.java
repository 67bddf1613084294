/*
 * A popup for choosing the eraser width among three presets, each shown by an EraserWidthPreView,
 * with a slider whose floor is 10 and a label showing the value. Widths are kept as fractions
 * (slider value / 100) in an EraserWidthConfig, persisted as JSON in shared preferences together
 * with the selected preset index. Moving the slider updates the selected preset's preview, saves
 * the config and forwards the fraction to the listener from setOnProgressListener. Tapping a
 * preset selects it, moves the slider to its stored width, saves, and forwards that width.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.EraserWidthConfig;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.BaseballProgressView;
import com.lordalix.hinotes.widget.EraserWidthPreView;

public class EraserWidthMenu extends BasePopupWindow implements View.OnClickListener {
    BaseballProgressView mEraserProgressView;
    EraserWidthPreView mEwp1;
    EraserWidthPreView mEwp2;
    EraserWidthPreView mEwp3;
    TextView mEWidthText;
    EraserWidthConfig mConfig;
    BaseballProgressView.OnProgressListener onProgressListener;
    private void bindView() {
        mEraserProgressView = getContentView().findViewById(R.id.eraser_p_view);
        mEwp1 = getContentView().findViewById(R.id.ewp1);
        mEwp2 = getContentView().findViewById(R.id.ewp2);
        mEwp3 = getContentView().findViewById(R.id.ewp3);
        mEWidthText = getContentView().findViewById(R.id.ewidth_text);
        getContentView().findViewById(R.id.ewp1).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.ewp2).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.ewp3).setOnClickListener(this::onClick);
    }

    public EraserWidthMenu(BaseActivity context) {
        super(context);
        setContentView(R.layout.pop_menu_eraser_width);
        setScreen(DimeUtil.getDpSize(context, 280), -2);
        bindView();
        // setMix sets the slider floor to 10, and the listener below also clamps anything under
        // 10.
        mEraserProgressView.setMix(10f);
        mEraserProgressView.setOnProgressListener(new BaseballProgressView.OnProgressListener() {
            @Override
            public void onProgress(float progress) {
                // The clamp keeps a preset from getting a width under 0.1. For example, a raw 4
                // becomes 10, the preview gets 0.1 and the label shows 10.
                if (progress < 10) {
                    progress = 10;
                }
                if (mEwp1.isSelect()) {
                    mEwp1.setProgress(progress / 100f);
                } else if (mEwp2.isSelect()) {
                    mEwp2.setProgress(progress / 100f);
                } else if (mEwp3.isSelect()) {
                    mEwp3.setProgress(progress / 100f);
                }
                // The label truncates, so 37.8 shows as 37, while initConfig and onClick round the
                // stored fraction.
                mEWidthText.setText((int) progress + "");
                // saveConfig reads widths back from the previews, so the selected preview has to
                // be updated before this call.
                saveConfig();
                if (onProgressListener != null) {
                    onProgressListener.onProgress(progress / 100f);
                }
            }
        });
        // initConfig needs the views bound by bindView; it restores the selection, the slider and
        // the previews from storage.
        initConfig();
    }

    private void initConfig() {
        mConfig = new Gson().fromJson(SPUtil.getString(SPKey.ERASER_WIDTH_CONFIG, new Gson().toJson(new EraserWidthConfig())), EraserWidthConfig.class);
        // The slider takes the stored fraction times 100; for example, eWidth2 = 0.35 puts the
        // slider at 35.
        switch (mConfig.currentSelect) {
            case 0:
                mEwp1.setSelect(true);
                mEwp2.setSelect(false);
                mEwp3.setSelect(false);
                mEraserProgressView.setProgress(mConfig.eWidth1 * 100);
                break;
            case 1:
                mEwp1.setSelect(false);
                mEwp2.setSelect(true);
                mEwp3.setSelect(false);
                mEraserProgressView.setProgress(mConfig.eWidth2 * 100);
                break;
            case 2:
                mEwp1.setSelect(false);
                mEwp2.setSelect(false);
                mEwp3.setSelect(true);
                mEraserProgressView.setProgress(mConfig.eWidth3 * 100);
                break;
        }
        mEwp1.setProgress(mConfig.eWidth1);
        mEwp2.setProgress(mConfig.eWidth2);
        mEwp3.setProgress(mConfig.eWidth3);
        mEWidthText.setText(Math.round(getCurrentWidth() * 100) + "");
    }

    /**
     * Copies the selected index and all three preview widths into mConfig and writes it out, so
     * mConfig matches the previews after each change.
     */
    private void saveConfig() {
        if (mEwp1.isSelect()) {
            mConfig.currentSelect = 0;
        } else if (mEwp2.isSelect()) {
            mConfig.currentSelect = 1;
        } else if (mEwp3.isSelect()) {
            mConfig.currentSelect = 2;
        }
        mConfig.eWidth1 = mEwp1.getProgress();
        mConfig.eWidth2 = mEwp2.getProgress();
        mConfig.eWidth3 = mEwp3.getProgress();
        SPUtil.putString(SPKey.ERASER_WIDTH_CONFIG, new Gson().toJson(mConfig));
    }

    /**
     * Returns the stored fraction for the selected preset, or 0.1 when no preview reports itself
     * selected, which matches the slider floor of 10.
     */
    public float getCurrentWidth() {
        if (mEwp1.isSelect()) {
            return mConfig.eWidth1;
        } else if (mEwp2.isSelect()) {
            return mConfig.eWidth2;
        } else if (mEwp3.isSelect()) {
            return mConfig.eWidth3;
        }
        return 0.1f;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ewp1:
                mEwp1.setSelect(true);
                mEwp2.setSelect(false);
                mEwp3.setSelect(false);
                // The slider is set from mConfig, which saveConfig keeps equal to the preview
                // widths.
                mEraserProgressView.setProgress(mConfig.eWidth1 * 100);
                break;
            case R.id.ewp2:
                mEwp1.setSelect(false);
                mEwp2.setSelect(true);
                mEwp3.setSelect(false);
                mEraserProgressView.setProgress(mConfig.eWidth2 * 100);
                break;
            case R.id.ewp3:
                mEwp1.setSelect(false);
                mEwp2.setSelect(false);
                mEwp3.setSelect(true);
                mEraserProgressView.setProgress(mConfig.eWidth3 * 100);
                break;
        }
        // Saves the selection even when the width has not changed, and applies it as the slider
        // does.
        saveConfig();
        mEWidthText.setText(Math.round(getCurrentWidth() * 100) + "");
        if (onProgressListener != null) {
            // The listener gets the fraction straight from the config, on the same 0–1 scale the
            // slider path sends.
            onProgressListener.onProgress(getCurrentWidth());
        }
    }

    public void setOnProgressListener(BaseballProgressView.OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public void show(View anchor) {
        // The offsets shift the popup 238 dp left and 3 dp up from the anchor's bottom-left
        // corner.
        showAsDropDown(anchor, -DimeUtil.getDpSize(activity, 238), -DimeUtil.getDpSize(activity, 3));
    }
}
