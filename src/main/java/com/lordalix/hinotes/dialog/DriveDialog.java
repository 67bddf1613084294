/*
 * Shows a small drop-down menu for the cloud drive, with the configured drive, its login state and
 * actions to refresh, edit or open the drive settings. Refresh and edit are passed out as item
 * positions 0 and 1 to the listener set by setOnItemClickListener, while the settings action is
 * handled here. show() dims the activity window to half alpha, and the dismiss listener sets it
 * back to 1.
 */
package com.lordalix.hinotes.dialog;

import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.DriveSettingActivity;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

/**
 * 云盘菜单
 */
public class DriveDialog  extends BasePopupWindow {

    ImageView mDriveImg;
    CardView mDriveStateImg;
    TextView mDriveNameText;

    public DriveDialog(BaseActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_drive);
        setScreenBaseOnMM(180,160);
        // Sets the window alpha back to 1 whenever the popup closes, undoing the dimming applied
        // in show().
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBgAlpha(1);
            }
        });
        mDriveImg=getContentView().findViewById(R.id.drive_img);
        mDriveStateImg=getContentView().findViewById(R.id.drive_state_img);
        mDriveNameText=getContentView().findViewById(R.id.drive_name_text);
        getContentView().findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 means refresh, and position 1 below means edit; with no listener set,
                // these taps do nothing.
                if(onItemClickListener!=null){
                    onItemClickListener.onItemClick(0,null,null);
                }
            }
        });
        ( getContentView().findViewById(R.id.edit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener!=null){
                    onItemClickListener.onItemClick(1,null,null);
                }
            }
        });
        ( getContentView().findViewById(R.id.drive_setting_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DriveSettingActivity.startDriveSettingActivity(activity);
                dismiss();
            }
        });
    }


    public void show(View view) {
        // showAsDropDown aligns the popup's left edge with the anchor's, so shifting by minus the
        // width plus 28dp puts the popup's right edge 28dp to the right of the anchor's left edge;
        // for example, a width of 540px with 28dp = 84px gives xOff = -456.
        int xOff=(-getWidth()+DimeUtil.getDpSize(28));
        showAsDropDown(view,xOff,0);
        setBgAlpha(0.5f);
        if(MyApplication.getInstance().getDrive()!=null){
            String driveName= MyApplication.getInstance().getDrive().getDriveName();

            // Only "google", "huawei" and "baidu" update the icon and name; any other drive name
            // leaves the layout's values unchanged.
            switch (driveName){
                case "google": //谷歌
                    mDriveImg.setImageResource(R.drawable.ic_drive_google);
                    mDriveNameText.setText("GoogleDrive");
                    break;
                case "huawei": //华为
                    mDriveImg.setImageResource(R.drawable.ic_drive_huawei);
                    mDriveNameText.setText(activity.getString(R.string.huawei_cloud));
                    break;
                case "baidu": //百度
                    mDriveImg.setImageResource(R.drawable.ic_drive_baidu);
                    mDriveNameText.setText(activity.getString(R.string.baidu_netdisk));
                    break;

            }
            // Green marks a logged-in drive; red marks a drive that is not logged in, and also the
            // case of no drive at all.
            if(MyApplication.getInstance().getDrive().isLogin()){ //是否登录
                mDriveStateImg.setCardBackgroundColor(Color.parseColor("#1FC81B"));
            }else{
                mDriveStateImg.setCardBackgroundColor(Color.RED);
            }

        }else{
            mDriveStateImg.setCardBackgroundColor(Color.RED);
        }
    }
    OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }

    /**
     * 透明度
     * @param alpha
     */
    public void setBgAlpha(float alpha)
    {
        // Changes the alpha attribute of the whole activity window and adds FLAG_DIM_BEHIND;
        // calling it with 1 on dismiss sets the alpha back.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();

        params.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        activity.getWindow().setAttributes(params);
    }

}
