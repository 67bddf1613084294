/*
 * Drop-down popup whose three switches become the isGraffiti, isPicture and isText flags of a
 * LassoConfig kept as JSON in shared preferences. On construction the stored config is loaded,
 * copied into the switches and published as GraffitiView.LASSO_CONFIG. Each switch click copies
 * all three switch states back into that same object and rewrites the stored JSON. Because the
 * object is changed in place, code still holding the published reference sees the new flags
 * without reloading.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;
import android.view.ViewGroup;

import com.github.iielse.switchbutton.SwitchView;
import com.google.gson.Gson;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.LassoConfig;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.GraffitiView;

public class LassoMenu extends BasePopupWindow {

    SwitchView mGraffitiSwitch;
    SwitchView mPictureSwitch;
    SwitchView mTextSwitch;

    /**
     * Must run before initConfig, which writes the switch states.
     */
    private void bindView(){
        mGraffitiSwitch = getContentView().findViewById(R.id.switch_graffiti);
        mPictureSwitch = getContentView().findViewById(R.id.switch_picture);
        mTextSwitch = getContentView().findViewById(R.id.switch_text);
    }

    LassoConfig mConfig;

    public LassoMenu(BaseActivity activity){
        super(activity);
        setContentView(R.layout.layout_lasso_menu);
        // Width is fixed at 328dp; the height follows the content.
        setScreen(DimeUtil.getDpSize(activity,328),
            ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        bindView();
        initConfig();
        mGraffitiSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveConfig();
            }
        });
        mPictureSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveConfig();
            }
        });
        mTextSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveConfig();
            }
        });
    }

    /**
     * When nothing is stored yet, the fallback string is the JSON of a fresh LassoConfig, so the
     * first run parses back to that class's defaults rather than to null.
     */
    private void initConfig(){
        Gson gson = new Gson();
        mConfig = gson.fromJson(
            SPUtil.getString(SPKey.LASSO_CONFIG, gson.toJson(
                new LassoConfig())),LassoConfig.class
        );
        mGraffitiSwitch.setOpened(mConfig.isGraffiti);
        mPictureSwitch.setOpened(mConfig.isPicture);
        mTextSwitch.setOpened(mConfig.isText);
        GraffitiView.LASSO_CONFIG = mConfig;
    }

    /**
     * All three flags are written together, not just the clicked one, so the stored JSON always
     * matches the current state of every switch.
     */
    private void saveConfig(){
        mConfig.isGraffiti = mGraffitiSwitch.isOpened();
        mConfig.isPicture = mPictureSwitch.isOpened();
        mConfig.isText = mTextSwitch.isOpened();
        SPUtil.putString(SPKey.LASSO_CONFIG,new Gson().toJson(mConfig));
    }


    public void show(View view){
        // Shifts the popup 8dp right on a pad and 22dp right otherwise, and raises it 5dp so it
        // overlaps the anchor's bottom edge.
        showAsDropDown(view,DimeUtil.getDpSize(activity,MyApplication.isPad()?8:22),-DimeUtil.getDpSize(activity,5));

    }
}
