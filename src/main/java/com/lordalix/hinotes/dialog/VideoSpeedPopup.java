/*
 * Pops up three playback-speed choices just above an anchor view and reports the tapped choice
 * through an OnItemClickListener. The 0.5, 1.0 and 1.5 buttons send codes 3, 4 and 5, with no
 * extra arguments.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

public class VideoSpeedPopup extends BasePopupWindow implements View.OnClickListener {

    OnItemClickListener onItemClickListener;
    public VideoSpeedPopup(BaseActivity activity) {
        super(activity);
        setContentView(R.layout.popup_apeed);
        setScreenBaseOnMM(40,57);

        getContentView().findViewById(R.id.speed_0_5).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.speed_1_0).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.speed_1_5).setOnClickListener(this::onClick);
    }

    public void show(View anchor) {
        int  speedHeight = DimeUtil.getDpSize(activity,4);
        // showAsDropDown places the popup below the anchor, so the offset moves it up by the
        // anchor height, its own height and a small gap. For example, anchor 40, popup 120 and gap
        // 12 give y = -172. This relies on getHeight() returning a real size.
        showAsDropDown(anchor,0,-anchor.getHeight()-getHeight()-speedHeight);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.speed_0_5:
                // Taps with no listener set are silently dropped.
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(3,null,null);
                }
                break;
            case R.id.speed_1_0:
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(4,null,null);
                }
                break;
            case R.id.speed_1_5:
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(5,null,null);
                }
                break;
        }
    }
}
