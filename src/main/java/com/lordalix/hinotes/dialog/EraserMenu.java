/*
 * A popup of eraser options whose three switches are mirrored into static fields of EraserUtil and
 * persisted as a JSON EraserConfig in shared preferences. The constructor loads the saved config,
 * or a fresh default, in initConfig, sets the switches and pushes the values to EraserUtil. After
 * that, each switch click updates both EraserUtil and the config and saves it at once. The
 * clear-canvas button forwards to the listener given by setOnClearListener and then closes the
 * popup.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;
import android.view.ViewGroup;

import com.github.iielse.switchbutton.SwitchView;
import com.google.gson.Gson;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.EraserConfig;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.util.graffiti.EraserUtil;

public class EraserMenu extends BasePopupWindow{

    SwitchView mAllPenSwitch;
    SwitchView mOnlyMarkerSwitch;
    SwitchView mAutoCancelSwitch;
    View.OnClickListener onClearListener;
    private void bindView(){
        mAllPenSwitch = getContentView().findViewById(R.id.all_pen_switch);
        mOnlyMarkerSwitch = getContentView().findViewById(R.id.for_marker_switch);
        mAutoCancelSwitch = getContentView().findViewById(R.id.auto_cancle_switch);
        getContentView().findViewById(R.id.clear_all_canvas_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear action runs only if a listener is set, but the popup closes either
                // way.
                if(onClearListener!=null){
                    onClearListener.onClick(v);
                }
                dismiss();
            }
        });
    }
    public EraserMenu(BaseActivity context) {
        super(context);
        setContentView(R.layout.pop_menu_eraser);
        // The width is 280 dp and -2 is the value of WRAP_CONTENT; setHeight applies the same wrap
        // height explicitly.
        setScreen(DimeUtil.getDpSize(context,280),-2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // bindView must come before initConfig and the listener setup, because both dereference
        // the switch fields it fills.
        bindView();
        initConfig();
        mAllPenSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = mAllPenSwitch.isOpened();
                // On maps to delete type 1 and off maps to 2, the same mapping initConfig applies
                // at start-up.
                if(b){
                    EraserUtil.setDeleteType(1);
                }else {
                    EraserUtil.setDeleteType(2);
                }
                mConfig.isOnePen = b;
                saveConfig();
            }
        });
        mOnlyMarkerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = mOnlyMarkerSwitch.isOpened();
                if(b){
                    // On maps to clear mode 1 and off maps to 2, matching initConfig.
                    EraserUtil.setClearMode(1);
                }else {
                    EraserUtil.setClearMode(2);
                }
                mConfig.isOnlyMarker = b;
                saveConfig();
            }
        });
        mAutoCancelSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfig.isAutoCancel = mAutoCancelSwitch.isOpened();
                EraserUtil.isAutoToCancel = mConfig.isAutoCancel;
                saveConfig();
            }
        });

    }

    public void show(View anchor) {
        // The offsets shift the popup 38 dp left and 5 dp up from the anchor's bottom-left corner.
        showAsDropDown(anchor,-DimeUtil.getDpSize(activity,38),-DimeUtil.getDpSize(activity,5 ));
    }
    /**
     * mConfig is loaded by initConfig, changed by the switch listeners and written back whole by
     * saveConfig.
     */
    EraserConfig mConfig;
    private void initConfig() {
         // When nothing is stored, a serialized default EraserConfig is parsed instead, so first
         // use yields the default settings.
         mConfig =new Gson().fromJson(SPUtil.getString(SPKey.ERASER_CONFIG,new Gson().toJson( new EraserConfig())),EraserConfig.class);
         mAllPenSwitch.toggleSwitch(mConfig.isOnePen);
         mAutoCancelSwitch.toggleSwitch(mConfig.isAutoCancel);
         mOnlyMarkerSwitch.toggleSwitch(mConfig.isOnlyMarker);
         if(mConfig.isOnePen){
             EraserUtil.setDeleteType(1);
         }else {
             EraserUtil.setDeleteType(2);
         }
        if(mConfig.isOnlyMarker){
            EraserUtil.setClearMode(1);
        }else {
            EraserUtil.setClearMode(2);
        }
        EraserUtil.isAutoToCancel = mConfig.isAutoCancel;
    }
    private void saveConfig(){
        SPUtil.putString(SPKey.ERASER_CONFIG,new Gson().toJson( mConfig));
    }
    public void setOnClearListener(View.OnClickListener onClearListener) {
        this.onClearListener = onClearListener;
    }
}
