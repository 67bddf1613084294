/*
 * Splash screen that shows a launch image for 2.5 seconds, then opens the guide on the first start
 * or the main screen otherwise, and finishes itself. The image is sized from the window height
 * once layout is done, and the waiting thread is interrupted in onDestroy, so leaving the screen
 * early skips the navigation.
 */
package com.lordalix.hinotes.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.presenter.LauncherPresenter;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.view.LauncherView;

public class LauncherActivity extends BaseActivity<LauncherPresenter> implements LauncherView {

    ImageView mContentImg;
    LinearLayout mContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        initView();
    }

    private void initView() {
        mContentImg = findViewById(R.id.content_img);
        mContentLayout = findViewById(R.id.content_layout);


        NATIVE_H = WindowUtil.WINDOW_HEIGHT;
        NATIVE_W = WindowUtil.WINDOW_WIDTH;
        // When values_key is neither "zh" nor "zh-r", the English launch image is shown.
        if (!getString(R.string.values_key).equals("zh") && !getString(R.string.values_key).equals("zh-r")) {
            mContentImg.setImageResource(R.drawable.ic_launch_en);
        }
        // Posted to the decor view so that it runs after the first layout pass.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                mContentLayout.getLocationOnScreen(location);
                // scale the launch image relative to the screen height
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentImg.getLayoutParams();
                // All sizes scale with the window height; for a height of 2000 px the image is
                // 1056 px tall and 598 px wide, with a 236 px top margin and an 80 px bottom
                // margin.
                params.height = (int) (0.528F*WindowUtil.WINDOW_HEIGHT);
                params.width = (int) (params.height*0.567F);
                params.topMargin = (int) (0.118F*WindowUtil.WINDOW_HEIGHT);
                params.bottomMargin = (int) (0.04F*WindowUtil.WINDOW_HEIGHT);
                mContentImg.setLayoutParams(params);
            }
        });


        // Waits 2500 ms off the UI thread; if it is interrupted it returns without navigating.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // IS_FIRST_START defaults to true, so a fresh install goes to the guide.
                        boolean isFirst = SPUtil.getBoolean(SPKey.IS_FIRST_START, true);
                        if (isFirst) {
                            GuiActivity.startGuiActivity(context);
                        } else {
                            MainActivity.startMainActivity(context);
                        }
                        finish();
                    }
                });

            }
        });
        thread.start();
    }

    @Override
    public LauncherPresenter initPresenter() {
        return new LauncherPresenter(this);
    }

    Thread thread;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting the sleeping thread makes it return early, so no screen is opened after the
        // splash has been destroyed.
        if (thread != null) {
            thread.interrupt();
        }
    }
}
