/*
 * Shows the settings menu. initView fills in the version text, the login-state icon and the
 * default page name read from preferences, and each row click opens another screen. Clicks are
 * throttled through clickTime. The screen is registered on EventBus in initView and unregistered
 * in onDestroy, and some event flags refresh the login icon. The page row is opened for a result,
 * and the returned name updates the page label.
 */
package com.lordalix.hinotes.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordalix.hinotes.HiConfig;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.pad.PadSettingActivity;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.been.SimpleEvent;
import com.lordalix.hinotes.presenter.SettingPresenter;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.view.SettingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity<SettingPresenter> implements SettingView, View.OnClickListener {


    /**
     * Shows the login icon while no user is signed in and the logout icon otherwise; refreshed in
     * initView and onReceiveMsg.
     */
    ImageView mStatusImg; // 当期那登录状态
    TextView mAboutText; // 关于
    TextView mPageNameText; // 默认纸张名字
    LinearLayout mContentLayout;
    /**
     * Community entry; hidden in initView unless HiConfig.isForeign is true.
     */
    FrameLayout mCommunitLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_home_leftview);
        initView();
    }

    private void initView() {
        setStatusColor(Color.parseColor("#F5F5F6"), true);
        mAboutText = findViewById(R.id.ac_home_leftview_version_text);
        mStatusImg = findViewById(R.id.ac_home_leftview_status_img);
        mPageNameText = findViewById(R.id.ac_home_page_name_text);
        mContentLayout = findViewById(R.id.home_content);
        mCommunitLayout = findViewById(R.id.ac_home_about_communit_img);
        findViewById(R.id.ac_home_leftview_page_layout).setOnClickListener(this);
        findViewById(R.id.ac_home_leftview_rcy_layout).setOnClickListener(this);
        findViewById(R.id.ac_home_leftview_tutor_layout).setOnClickListener(this);
        findViewById(R.id.ac_home_leftview_feedback_layout).setOnClickListener(this);
        findViewById(R.id.ac_home_leftview_about_layout).setOnClickListener(this);
        findViewById(R.id.ac_home_leftview_bak_img).setOnClickListener(this);
        findViewById(R.id.ac_home_leftview_status_layout).setOnClickListener(this);
        findViewById(R.id.ac_home_leftview_setting_layout).setOnClickListener(this);
        findViewById(R.id.ac_home_about_communit_img).setOnClickListener(this);
        findViewById(R.id.ac_home_leftview_drive_layout).setOnClickListener(this);
        mAboutText.setText(getResources().getString(R.string.tip_what_lordalix));
        // Registered here and unregistered in onDestroy, so the bus stops delivering events once
        // the screen is destroyed.
        EventBus.getDefault().register(this);
        // Null user info means signed out, so the login icon is shown; onReceiveMsg applies the
        // same rule.
        if (MyApplication.getUSERINFO() == null) {
            mStatusImg.setImageResource(R.drawable.ic_leftview_login);
        } else {
            mStatusImg.setImageResource(R.drawable.ic_leftview_logout);
        }

        // Reads the stored default page code, using 2 when none is stored, and shows the name
        // PageInfo maps it to.
        int code = SPUtil.getInt(SPKey.DEFAULT_PAGE, 2);
        String name = PageInfo.takeNameByCode(code);
        mPageNameText.setText(name);


        // On a pad the content area gets a framed background.
        if (isPad()){
            mContentLayout.setBackgroundResource(R.drawable.bg_frame);
        }

        if (!HiConfig.isForeign) {
            mCommunitLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public SettingPresenter initPresenter() {
        return new SettingPresenter(this);
    }

    /**
     * Opens PadSettingActivity on a pad and this screen otherwise.
     */
    public static void startSettingActivity(Context context) {
        Intent intent = new Intent(context, MyApplication.isPad() ? PadSettingActivity.class : SettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Time of the last accepted click; starting at 0 lets the first click through.
     */
    long clickTime = 0;

    @Override
    public void onClick(View v) {
        // Clicks less than 1000 ms after the last accepted one are dropped. For example, clicks at
        // 1000, 1500 and 2100 ms: 1500 is dropped (500 < 1000) and 2100 is accepted. Dropped
        // clicks do not move clickTime.
        if (System.currentTimeMillis() - clickTime < 1000)
            return;
        clickTime = System.currentTimeMillis();
        int id = v.getId();
        if (id == R.id.ac_home_leftview_bak_img) { // 返回
            finish();
        } else if (id == R.id.ac_home_leftview_about_layout) { // 关于我们
            RegardingActivity.startRegardingActivity(context);
        } else if (id == R.id.ac_home_leftview_status_layout) { // 登录退出
            // Logs the account event, then opens login when signed out and the user center when
            // signed in.
            HiUMEvent.event(HiUMEvent.KEY_MY_ACCOUNT);
            if (MyApplication.getUSERINFO() == null) {
                LoginActivity.startLoginActivity(this);
            } else {
                UserCenterActivity.startUserCenterActivity(this);
            }
        } else if (id == R.id.ac_home_leftview_setting_layout) { // 设置
            HardwareSettingActivity.startHardwareSettingActivity(this);
        } else if (id == R.id.ac_home_leftview_drive_layout) {
            DriveSettingActivity.startDriveSettingActivity(this);
        } else if (id == R.id.ac_home_leftview_tutor_layout) { // 教程
            TutorActivity.startTutorActivity(context);
            HiUMEvent.event(HiUMEvent.KEY_TUTOR);
        } else if (id == R.id.ac_home_leftview_feedback_layout) { // 反馈
            FeedbackActivity.startFeedbackActivity(this);
        } else if (id == R.id.ac_home_leftview_page_layout) { // 设置纸张
            // Opened for a result; onActivityResult reads the chosen page name.
            SettingPageActivity.startSettingPageActivityForResult(this);
        } else if (id == R.id.ac_home_leftview_rcy_layout) { // 回收站
            RcyActivity.startRcyActivity(context);
        } else if (id == R.id.ac_home_about_communit_img) {
            // 社区论坛
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri dataUri = Uri.parse("http://forum.example/en/support/discussions?utm_source=note-app&utm_medium=app&utm_campaign=forum");
            intent.setData(dataUri);
            startActivity(intent);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the page picker is handled; its "name" extra replaces the page
        // label.
        if (requestCode == SettingPageActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            mPageNameText.setText(name);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(SimpleEvent simpleEvent) {
        int flag = simpleEvent.getFlag();
        // Flags 4, 5 and 7 re-check the login state and refresh the icon; other flags are ignored.
        // MAIN thread mode delivers the event on the main thread, where views may be updated.
        if (flag == 4
                || flag == 5
                || flag == 7)
        {
            if (MyApplication.getUSERINFO() == null) {
                mStatusImg.setImageResource(R.drawable.ic_leftview_login);
            } else {
                mStatusImg.setImageResource(R.drawable.ic_leftview_logout);
            }
        }
    }
}
