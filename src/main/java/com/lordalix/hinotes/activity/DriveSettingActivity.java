/*
 * Shows and changes the cloud-drive backup settings: a switch that turns automatic saving on or
 * off, and a login/logout row for each provider keyed "google", "baidu" and "huawei". Choices are
 * saved through SPUtil under IS_OPEN_DRIVE and DRIVE_NAME. After a name is saved,
 * MyApplication.initDrive() is called, and the drive returned by getDrive() gets this activity
 * attached before driveLogin() runs. Results of the login flow come back through onActivityResult,
 * which hands them to that drive. Each action ends in initState(), which redraws the provider rows
 * from the drive's name and isLogin().
 */
package com.lordalix.hinotes.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.github.iielse.switchbutton.SwitchView;
import com.lordalix.hinotes.HiConfig;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.pad.PadHuaweiDriveSettingActivity;
import com.lordalix.hinotes.dialog.SimpleMessageDialog;
import com.lordalix.hinotes.presenter.DriveSettingPresenter;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.view.DriveSettingView;

/**
 * The presenter comes from initPresenter(). The activity is the one click listener for the switch,
 * every login and logout button and the back button, and onClick dispatches on the view id.
 */
public class DriveSettingActivity extends BaseActivity<DriveSettingPresenter> implements DriveSettingView, View.OnClickListener {

    /**
     * initView shows only one of mGoogleDriveLayout and mBaiduIcloudLayout, chosen once from
     * HiConfig.isForeign.
     */
    LinearLayout mGoogleDriveLayout;
    LinearLayout mBaiduIcloudLayout;
    /**
     * Gets the dialog background drawable on pads; see initView.
     */
    LinearLayout mContentLayout;
    /**
     * Master switch. Its state mirrors SPKey.IS_OPEN_DRIVE, which initView reads and each click on
     * the switch writes.
     */
    SwitchView mSwitchHuawei;
    /**
     * Provider list container, visible only while the switch is on.
     */
    LinearLayout mOpenLayout;
    /**
     * Tip text whose wording follows the switch state.
     */
    TextView mOpenTipText;

    // google
    CardView mGoogleLoginState;
    /**
     * Login buttons double as status labels: initState sets their text to logged_in or log_in, and
     * the Google click handler compares against that text.
     */
    TextView mGoogleLoginBtn;
    LinearLayout mGoogleLogoutBtn;
    // 百度
    CardView mBaiduLoginState;
    TextView mBaiduLoginBtn;
    LinearLayout mBaiduLogoutBtn;
    // 华为
    CardView mHuaweiLoginState;
    TextView mHuaweiLoginBtn;
    LinearLayout mHuaweiLogoutBtn;
    /**
     * The layout must be set before initView, because initView looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_setting);
        initView();
    }

    /**
     * Binds the views, picks the provider section by region, restores the switch from preferences
     * and wires the listeners, then calls initState so the rows match the current drive.
     */
    private void initView() {
        setStatusColor(Color.parseColor("#F5F5F6"),true);

        // Attaches this activity only to a drive that already exists. When getDrive() is null,
        // initState also returns early and the rows keep their layout defaults.
        if(MyApplication.getInstance().getDrive() != null)
            MyApplication.getInstance().getDrive().setActivity(this);
        mContentLayout = findViewById(R.id.mContentLayout);
        mSwitchHuawei = findViewById(R.id.mSwitchHuawei);

        mGoogleLoginState = findViewById(R.id.mGoogleLoginState);
        mGoogleLoginBtn = findViewById(R.id.mGoogleLoginBtn);
        mGoogleLogoutBtn = findViewById(R.id.mGoogleLogoutBtn);

        mBaiduLoginState = findViewById(R.id.mBaiduLoginState);
        mBaiduLoginBtn = findViewById(R.id.mBaiduLoginBtn);
        mBaiduLogoutBtn = findViewById(R.id.mBaiduLogoutBtn);


        mHuaweiLoginState = findViewById(R.id.mHuaweiLoginState);
        mHuaweiLoginBtn = findViewById(R.id.mHuaweiLoginBtn);
        mHuaweiLogoutBtn = findViewById(R.id.mHuaweiLogoutBtn);

        mOpenLayout = findViewById(R.id.mOpenLayout);
        mOpenTipText = findViewById(R.id.mOpenTipText);

        mGoogleDriveLayout = findViewById(R.id.mGoogleDriveLayout);
        mBaiduIcloudLayout = findViewById(R.id.mBaiduIcloudLayout);

        // Foreign builds show the Google section and hide the Baidu one; other builds do the
        // reverse. The Huawei row is not toggled here.
        if(HiConfig.isForeign)
        {
            mGoogleDriveLayout.setVisibility(View.VISIBLE);
            mBaiduIcloudLayout.setVisibility(View.GONE);
        }else {
            mGoogleDriveLayout.setVisibility(View.GONE);
            mBaiduIcloudLayout.setVisibility(View.VISIBLE);
        }

        if(isPad())
            mContentLayout.setBackgroundResource(R.drawable.bg_dialog);

        // The switch is off when IS_OPEN_DRIVE was never stored. Off hides the provider list and
        // shows the enable-feature tip; on keeps the list and shows the choose-provider tip.
        mSwitchHuawei.setOpened(SPUtil.getBoolean(SPKey.IS_OPEN_DRIVE,false));
        if(!mSwitchHuawei.isOpened())
        {
            mOpenLayout.setVisibility(View.GONE);
            mOpenTipText.setText(getString(R.string.enable_the_feature_that_automatically_saves_files_to_google_or_baidu_or_cloud));
        }else {
            mOpenTipText.setText(getString(R.string.files_are_saved_and_backed_up_automatically_by_either_google_or_baidu_or_cloud_you_can_choose_which_to_use_below));
        }

        mSwitchHuawei.setOnClickListener(this);

        mGoogleLogoutBtn.setOnClickListener(this);
        mGoogleLoginBtn.setOnClickListener(this);

        mBaiduLoginBtn.setOnClickListener(this);
        mBaiduLogoutBtn.setOnClickListener(this);
        mHuaweiLoginBtn.setOnClickListener(this);
        mHuaweiLogoutBtn.setOnClickListener(this);

        // initState runs last, so every view it touches is already bound.
        findViewById(R.id.mBack).setOnClickListener(this);
        initState();
    }



    @Override
    public DriveSettingPresenter initPresenter() {
        return new DriveSettingPresenter(this);
    }

    /**
     * Opens PadHuaweiDriveSettingActivity instead of this class when isPad() is true.
     */
    public static void startDriveSettingActivity(Context context) {
        context.startActivity(new Intent(context, isPad() ? PadHuaweiDriveSettingActivity.class : DriveSettingActivity.class));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.mBack:
                finish();
                break;

            case R.id.mSwitchHuawei:
                // Saves the switch state as read at click time.
                SPUtil.putBoolean(SPKey.IS_OPEN_DRIVE,mSwitchHuawei.isOpened());


                // Turning the switch on stores "huawei" as the drive name; turning it off stores
                // an empty name. In both cases initDrive() is called after the name is written,
                // and initState() redraws afterwards. With an empty name no case in initState
                // matches, so the rows keep their previous look while the list is hidden.
                if(mSwitchHuawei.isOpened())
                {
                    SPUtil.putString(SPKey.DRIVE_NAME,"huawei");
                    MyApplication.getInstance().initDrive();
                    mOpenLayout.setVisibility(View.VISIBLE);
                    mOpenTipText.setText(getString(R.string.files_are_saved_and_backed_up_automatically_by_either_google_or_baidu_or_cloud_you_can_choose_which_to_use_below));
                }else {
                    SPUtil.putString(SPKey.DRIVE_NAME,"");
                    MyApplication.getInstance().initDrive();
                    mOpenLayout.setVisibility(View.GONE);
                    mOpenTipText.setText(getString(R.string.enable_the_feature_that_automatically_saves_files_to_google_or_baidu_or_cloud));
                }
                initState();
                break;

            // google
            case R.id.mGoogleLoginBtn:
                // Text equal to logged_in means initState marked this row as the active, logged-in
                // provider, so the click is ignored.
                if(mGoogleLoginBtn.getText().equals(getString(R.string.logged_in)))
                    return;
                // The order is: store the name, call initDrive(), attach this activity to the
                // drive getDrive() now returns, then call driveLogin(). The result of that flow is
                // passed on in onActivityResult.
                SPUtil.putString(SPKey.DRIVE_NAME,"google");
                MyApplication.getInstance().initDrive();
                MyApplication.getInstance().getDrive().setActivity(this);
                MyApplication.getInstance().getDrive().driveLogin();
                initState();
                break;
            case R.id.mGoogleLogoutBtn:
                // Logout asks for confirmation first. Only the red right-hand button has a
                // listener here; it logs out, redraws the rows and closes the dialog. The left
                // button is given only its cancel label.
                SimpleMessageDialog googleLogoutDialog = new SimpleMessageDialog(this);
                googleLogoutDialog.getTitleText().setText("Google Drive");
                googleLogoutDialog.getMsgText().setText(getString(R.string.cloud_logout));
                googleLogoutDialog.getLeftText().setText(getString(R.string.cancel));
                googleLogoutDialog.getRightText().setText(getString(R.string.logout));
                googleLogoutDialog.getRightText().setTextColor(Color.parseColor("#FF596A"));
                googleLogoutDialog.getRightText().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logs out whatever drive getDrive() returns. After initState, a logout
                        // button is visible only on the row whose name matches that drive.
                        MyApplication.getInstance().getDrive().driveLogout();
                        initState();
                        googleLogoutDialog.dismiss();
                    }
                });
                googleLogoutDialog.show();

                break;

                // 百度
            case R.id.mBaiduLoginBtn:
                // Same store, initDrive, attach and login sequence as the Google button.
                SPUtil.putString(SPKey.DRIVE_NAME,"baidu");
                MyApplication.getInstance().initDrive();
                MyApplication.getInstance().getDrive().setActivity(this);
                MyApplication.getInstance().getDrive().driveLogin();
                initState();
                break;

            case R.id.mBaiduLogoutBtn:
                SimpleMessageDialog baiduLogoutDialog = new SimpleMessageDialog(this);
                // Same confirmation dialog as the Google logout, with a localized title.
                baiduLogoutDialog.getTitleText().setText(getString(R.string.baidu_log_out));
                baiduLogoutDialog.getMsgText().setText(getString(R.string.cloud_logout));
                baiduLogoutDialog.getLeftText().setText(getString(R.string.cancel));
                baiduLogoutDialog.getRightText().setText(getString(R.string.logout));
                baiduLogoutDialog.getRightText().setTextColor(Color.parseColor("#FF596A"));
                baiduLogoutDialog.getRightText().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyApplication.getInstance().getDrive().driveLogout();
                        initState();
                        baiduLogoutDialog.dismiss();
                    }
                });
                baiduLogoutDialog.show();
                break;
            case R.id.mHuaweiLoginBtn:
                // Nothing to do when already logged in to the Huawei drive
                if(MyApplication.getInstance().getDrive() != null && (MyApplication.getInstance().getDrive() ==  null ||(MyApplication
                                .getInstance().getDrive().getDriveName().equals("huawei")))&&(MyApplication.getInstance().getDrive
                        () == null || MyApplication
                        .getInstance()
                        .getDrive().isLogin())) {
                    // Reached only when a drive exists, its getDriveName() is "huawei" and
                    // isLogin() is true. In every other case the code below starts a Huawei login.
                    return;
                }
                // Makes "huawei" the active drive name and starts its login, in the same order as
                // the other providers.
                SPUtil.putString(SPKey.DRIVE_NAME,"huawei");
                MyApplication.getInstance().initDrive();
                MyApplication.getInstance().getDrive().setActivity(this);
                MyApplication.getInstance().getDrive().driveLogin();
                initState();
                break;

            case R.id.mHuaweiLogoutBtn:
                SimpleMessageDialog huaweiLogoutDialog = new SimpleMessageDialog(this);
                // Confirmation dialog titled for the HMS Core logout. Confirming logs out the
                // current drive and redraws the rows.
                huaweiLogoutDialog.getTitleText().setText(getString(R.string.log_out_of_hms_core));
                huaweiLogoutDialog.getMsgText().setText(getString(R.string.cloud_logout));
                huaweiLogoutDialog.getLeftText().setText(getString(R.string.cancel));
                huaweiLogoutDialog.getRightText().setText(getString(R.string.logout));
                huaweiLogoutDialog.getRightText().setTextColor(Color.parseColor("#FF596A"));
                huaweiLogoutDialog.getRightText().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyApplication.getInstance().getDrive().driveLogout();
                        initState();
                        huaweiLogoutDialog.dismiss();
                    }
                });
                huaweiLogoutDialog.show();
                break;

        }
    }





    /**
     * Forwards every result, whatever its request code, to the current drive, then redraws so a
     * login completed there shows in the rows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyApplication.getInstance().getDrive().onActivityResult(requestCode,resultCode,data);
        initState();
    }

    /**
     * Redraws the provider rows from the current drive. The two rows not named by getDriveName()
     * get the log-in look: log_in text, rounded background, white text, and the status card and
     * logout button hidden. The named row shows logged_in on white, with its status card and
     * logout button, only when isLogin() is true. With no drive, or a name other than the three
     * keys, nothing changes. For example, drive "baidu" with isLogin() false leaves all three rows
     * in the log-in look.
     */
    public void initState()
    {
        if(MyApplication.getInstance().getDrive() == null)
            return;

        switch (MyApplication.getInstance().getDrive().getDriveName())
        {
            case "google":
                mBaiduLoginBtn.setText(getString(R.string.log_in));
                mBaiduLoginBtn.setBackgroundResource(R.drawable.bg_corner_shape_radius);
                mBaiduLoginBtn.setTextColor(Color.WHITE);
                mBaiduLoginState.setVisibility(View.GONE);
                mBaiduLogoutBtn.setVisibility(View.GONE);

                mHuaweiLoginBtn.setText(getString(R.string.log_in));
                mHuaweiLoginBtn.setBackgroundResource(R.drawable.bg_corner_shape_radius);
                mHuaweiLoginBtn.setTextColor(Color.WHITE);
                mHuaweiLoginState.setVisibility(View.GONE);
                mHuaweiLogoutBtn.setVisibility(View.GONE);

                // The logged-in look replaces the rounded drawable with a plain white colour and
                // dark text. The Google click handler later detects this state through the text.
                if(MyApplication.getInstance().getDrive().isLogin()) {
                    mGoogleLoginBtn.setText(getString(R.string.logged_in));
                    mGoogleLoginBtn.setBackgroundColor(Color.WHITE);
                    mGoogleLoginBtn.setTextColor(Color.parseColor("#1F2022"));
                    mGoogleLoginState.setVisibility(View.VISIBLE);
                    mGoogleLogoutBtn.setVisibility(View.VISIBLE);
                }else {
                    mGoogleLoginBtn.setText(getString(R.string.log_in));
                    mGoogleLoginBtn.setBackgroundResource(R.drawable.bg_corner_shape_radius);
                    mGoogleLoginBtn.setTextColor(Color.WHITE);
                    mGoogleLoginState.setVisibility(View.GONE);
                    mGoogleLogoutBtn.setVisibility(View.GONE);
                }
                break;
            case "baidu" :
                mGoogleLoginBtn.setText(getString(R.string.log_in));
                mGoogleLoginBtn.setBackgroundResource(R.drawable.bg_corner_shape_radius);
                mGoogleLoginBtn.setTextColor(Color.WHITE);
                mGoogleLoginState.setVisibility(View.GONE);
                mGoogleLogoutBtn.setVisibility(View.GONE);

                mHuaweiLoginBtn.setText(getString(R.string.log_in));
                mHuaweiLoginBtn.setBackgroundResource(R.drawable.bg_corner_shape_radius);
                mHuaweiLoginBtn.setTextColor(Color.WHITE);
                mHuaweiLoginState.setVisibility(View.GONE);
                mHuaweiLogoutBtn.setVisibility(View.GONE);

                if(MyApplication.getInstance().getDrive().isLogin()) {
                    mBaiduLoginBtn.setText(getString(R.string.logged_in));
                    mBaiduLoginBtn.setBackgroundColor(Color.WHITE);
                    mBaiduLoginBtn.setTextColor(Color.parseColor("#1F2022"));
                    mBaiduLoginState.setVisibility(View.VISIBLE);
                    mBaiduLogoutBtn.setVisibility(View.VISIBLE);
                }else {
                    mBaiduLoginBtn.setText(getString(R.string.log_in));
                    mBaiduLoginBtn.setBackgroundResource(R.drawable.bg_corner_shape_radius);
                    mBaiduLoginBtn.setTextColor(Color.WHITE);
                    mBaiduLoginState.setVisibility(View.GONE);
                    mBaiduLogoutBtn.setVisibility(View.GONE);
                }
                break;
            case "huawei" :
                mGoogleLoginBtn.setText(getString(R.string.log_in));
                mGoogleLoginBtn.setBackgroundResource(R.drawable.bg_corner_shape_radius);
                mGoogleLoginBtn.setTextColor(Color.WHITE);
                mGoogleLoginState.setVisibility(View.GONE);
                mGoogleLogoutBtn.setVisibility(View.GONE);

                mBaiduLoginBtn.setText(getString(R.string.log_in));
                mBaiduLoginBtn.setBackgroundResource(R.drawable.bg_corner_shape_radius);
                mBaiduLoginBtn.setTextColor(Color.WHITE);
                mBaiduLoginState.setVisibility(View.GONE);
                mBaiduLogoutBtn.setVisibility(View.GONE);

                if(MyApplication.getInstance().getDrive().isLogin()) {
                    mHuaweiLoginBtn.setText(getString(R.string.logged_in));
                    mHuaweiLoginBtn.setBackgroundColor(Color.WHITE);
                    mHuaweiLoginBtn.setTextColor(Color.parseColor("#1F2022"));
                    mHuaweiLoginState.setVisibility(View.VISIBLE);
                    mHuaweiLogoutBtn.setVisibility(View.VISIBLE);
                }else {
                    mHuaweiLoginBtn.setText(getString(R.string.log_in));
                    mHuaweiLoginBtn.setBackgroundResource(R.drawable.bg_corner_shape_radius);
                    mHuaweiLoginBtn.setTextColor(Color.WHITE);
                    mHuaweiLoginState.setVisibility(View.GONE);
                    mHuaweiLogoutBtn.setVisibility(View.GONE);
                }
                break;
        }

    }
}
