/*
 * Small popup that shows the current zoom percentage and a lock button that switches scaling on or
 * off. The on/off flag lives in shared preferences under SCALE_ENABLE, default true. The button
 * flips the flag, swaps the icon and reports the new lock state to an optional OnLockListener.
 * show and setScale both stamp showTime, which callers read through getShowTime.
 */
package com.lordalix.hinotes.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

public class LockScaleMenu extends BasePopupWindow {

    View contentView;

    public LockScaleMenu(BaseActivity activity){
        super(activity,false);
        // A null activity leaves the content view and the view fields unset; show checks for this
        // and returns early.
        if (activity == null) return;
        contentView = LayoutInflater.from(activity).inflate(R.layout.layout_lock_scale, null,false);
        setScreenBaseOnMM(95,36);
        setContentView(contentView);
        bindView();
    }

    TextView mScaleText;
    ImageView mLockImg;
    private void bindView(){
        mScaleText = contentView.findViewById(R.id.text_scale);
        mLockImg = contentView.findViewById(R.id.img_lock);
        contentView.findViewById(R.id.btn_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preferences hold the real state. onLock receives true when scaling has just been
                // disabled and false when it is enabled again.
                if (SPUtil.getBoolean(SPKey.SCALE_ENABLE,true)){
                    SPUtil.putBoolean(SPKey.SCALE_ENABLE,false);
                    mLockImg.setImageResource(R.drawable.icon_lock);
                    if (onLockListener!=null){
                        onLockListener.onLock(true);
                    }
                }else{
                    SPUtil.putBoolean(SPKey.SCALE_ENABLE,true);
                    mLockImg.setImageResource(R.drawable.icon_unlock);
                    if (onLockListener!=null){
                        onLockListener.onLock(false);
                    }

                }
            }
        });
    }

    long showTime;

    public void show(View view){
        // The time is stamped before the null check, so even a call that shows nothing updates it.
        showTime = System.currentTimeMillis();
        if (view == null || activity == null)return;
        // The icon is re-synced from preferences on every show, so it matches the stored flag even
        // if that flag changed outside this popup.
        if (SPUtil.getBoolean(SPKey.SCALE_ENABLE,true)){
            mLockImg.setImageResource(R.drawable.icon_unlock);
        }else{
            mLockImg.setImageResource(R.drawable.icon_lock);
        }
        // Centers the popup horizontally under the anchor, 31dp below the anchor's bottom edge.
        showAsDropDown(view,view.getWidth()/2-getWidth()/2,DimeUtil.getDpSize(activity,31));
    }

    /**
     * Clamps to the 50% to 400% range and snaps values just under 1 to exactly 1 before truncating
     * to a percentage. So 0.3 shows "50%", 3.995 shows "400%", 1.257 shows "125%", and 0.995 shows
     * "100%" instead of the truncated "99%".
     */
    public void setScale(float scale){
        if (scale < 0.5f){
          scale = 0.5f;
        }if (scale > 3.99){
           scale = 4f;
        }
        if (scale > 0.99 && scale<=1.0f){
            scale = 1f;
        }
        int s = (int) (scale * 100);
        mScaleText.setText(s+"%");
        // Updating the scale also refreshes the timestamp, as showing does.
        showTime = System.currentTimeMillis();
    }

    OnLockListener onLockListener;

    public void setOnLockListener(OnLockListener onLockListener) {
        this.onLockListener = onLockListener;
    }

    public long getShowTime() {
        return showTime;
    }

    public static interface OnLockListener{
        void onLock(boolean enable);
    }
}
