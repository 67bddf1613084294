/*
 * Runs the first-launch guide: a three-page ViewPager of titles, texts and images, with page dots
 * and a start button that leads into MainActivity. bindView builds the pages and wires all
 * listeners, while GuiPresenter is asked to run its init step after layout if the SPUtil flag
 * IS_CREATE_TUTOR is still false. Two SPUtil flags gate the rest: IS_AGREE_POLICY decides whether
 * PolicyDialog is shown, and the start button clears IS_FIRST_START before moving on. The action
 * area's bottom margin is derived from the decor view height, both at creation and on
 * configuration change.
 */
package com.lordalix.hinotes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lordalix.hinotes.HiConfig;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.adapter.GuiAdapter;
import com.lordalix.hinotes.been.GuiBeen;
import com.lordalix.hinotes.dialog.PolicyDialog;
import com.lordalix.hinotes.presenter.GuiPresenter;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.view.GuiView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements GuiView so the presenter can report back through onInitFinish.
 */
public class GuiActivity extends BaseActivity<GuiPresenter> implements GuiView {

    ViewPager mViewPage;
    FrameLayout mActionLayout;
    TextView mStartNowBtn;
    ImageView mIndicator1;
    ImageView mIndicator2;
    ImageView mIndicator3;
    LinearLayout mIndicatorLayout;
    /**
     * Kept as a field so onConfigurationChanged can ask the pager to rebuild its pages.
     */
    GuiAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gui);
        bindView();
    }

    @Override
    public GuiPresenter initPresenter() {
        return new GuiPresenter(this);
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated
     * activity_gui layout.
     */
    private void bindView() {

        mViewPage = findViewById(R.id.view_page);

        mActionLayout = findViewById(R.id.lay_action);
        mStartNowBtn = findViewById(R.id.btn_start_now);
        mIndicator1 = findViewById(R.id.iv_page_pointer1);
        mIndicator2 = findViewById(R.id.iv_page_pointer2);
        mIndicator3 = findViewById(R.id.iv_page_pointer3);
        mIndicatorLayout = findViewById(R.id.lay_page_pointer);

        // Page order here is the position order used by onPageSelected, so adding or reordering
        // pages requires matching changes in that switch.
        List<GuiBeen> beenList = new ArrayList<>();
        GuiBeen guiBeen1 = new GuiBeen(getResources().getString(R.string.pages1_title), getResources().getString(R.string.pages1_content), R.drawable.gui_page_1);
        GuiBeen guiBeen2 = new GuiBeen(getResources().getString(R.string.pages2_title), getResources().getString(R.string.pages2_content), R.drawable.gui_page_2);
        GuiBeen guiBeen3 = new GuiBeen(getResources().getString(R.string.pages3_title), getResources().getString(R.string.pages3_content), R.drawable.gui_page_3);
        beenList.add(guiBeen1);
        beenList.add(guiBeen2);
        beenList.add(guiBeen3);
        mAdapter = new GuiAdapter(this, beenList);
        mViewPage.setAdapter(mAdapter);

        // Posted to the decor view so it runs after layout, when getHeight returns the measured
        // size rather than 0.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) mActionLayout.getLayoutParams();
                // The margin is 43% of the height left over after a 385 unit block. For example,
                // with a 2000 px decor view and getDpSize returning 1155, the result is (2000 -
                // 1155) * 0.43 = 363.35, truncated to 363. A view shorter than that block gives a
                // negative margin.
                layoutParams1.bottomMargin = (int) ((getWindow().getDecorView().getHeight() - DimeUtil.getDpSize(context, 385)) * 0.43f);
                mActionLayout.setLayoutParams(layoutParams1);
            }
        });

        mViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages 0 and 1 move the selected dot and keep the start button hidden. The last
                // page hides the dots and shows the button instead. Any other position changes
                // nothing.
                switch (position) {
                    case 0:
                        mIndicatorLayout.setVisibility(View.VISIBLE);
                        mIndicator1.setBackgroundResource(R.drawable.point_selected);
                        mIndicator2.setBackgroundResource(R.drawable.point_unselected);
                        mIndicator3.setBackgroundResource(R.drawable.point_unselected);
                        mStartNowBtn.setVisibility(View.GONE);
                        break;
                    case 1:
                        mIndicatorLayout.setVisibility(View.VISIBLE);
                        mIndicator1.setBackgroundResource(R.drawable.point_unselected);
                        mIndicator2.setBackgroundResource(R.drawable.point_selected);
                        mIndicator3.setBackgroundResource(R.drawable.point_unselected);
                        mStartNowBtn.setVisibility(View.GONE);
                        break;
                    case 2:
                        mIndicatorLayout.setVisibility(View.GONE);
                        mStartNowBtn.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mStartNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is written before MainActivity starts, and finish then drops this guide
                // from the back stack.
                SPUtil.putBoolean(SPKey.IS_FIRST_START, false);
                MainActivity.startMainActivity(context);
                // Skipped in debug builds.
                if (!HiConfig.isDebug) uploadLanguage();//上传语言设置到友盟
                finish();
            }
        });

        //如果还未同意隐私政策，则显示政策弹窗
        if (!SPUtil.getBoolean(SPKey.IS_AGREE_POLICY, false)) {
            new PolicyDialog(GuiActivity.this).show();
        }

        //如果还未创建教程本 则创建教程本
        if (!SPUtil.getBoolean(SPKey.IS_CREATE_TUTOR, false)) {
            // Deferred to after layout, so the presenter's init runs only once the screen is set
            // up, and only while the tutorial flag is unset.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    presenter.init();
                }
            });
        }
        // Enables the start button straight away, independent of the posted presenter.init call.
        onInitFinish();
    }

    @Override
    public void onInitFinish() {
        mStartNowBtn.setEnabled(true);
        mStartNowBtn.setAlpha(1f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the pages for the new configuration, then recomputes the bottom margin after
        // the next layout, because the decor height may have changed.
        mAdapter.notifyDataSetChanged();
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) mActionLayout.getLayoutParams();
                layoutParams1.bottomMargin = (int) ((getWindow().getDecorView().getHeight() - DimeUtil.getDpSize(context, 385)) * 0.43f);
                mActionLayout.setLayoutParams(layoutParams1);
            }
        });
    }

    /**
     * Maps the language_type resource string to a Chinese language name and sends it as a
     * "Language" event through HiUMEvent. A code with no matching case sends an empty name.
     */
    private void uploadLanguage() {
        String languageName = "";
        switch (getString(R.string.language_type)) {
            case "en":
                languageName = "英语";
                break;
            case "es":
                languageName = "西班牙语";
                break;
            case "ja":
                languageName = "日本语";
                break;
            case "pt":
                languageName = "葡萄牙语";
                break;
            case "ru":
                languageName = "俄罗斯语";
                break;
            case "zh":
                languageName = "简体中文";
                break;
            case "zh-r":
                languageName = "繁体中文";
                break;
            case "th":
                languageName = "泰语";
                break;
            case "tr":
                languageName = "土耳其语";
                break;
            case "pl":
                languageName = "波兰语";
                break;
            case "ko":
                languageName = "韩语";
                break;
            case "it":
                languageName = "意大利语";
                break;
            case "in":
                languageName = "印度尼西亚语";
                break;
            case "fr":
                languageName = "法语";
                break;
            case "de":
                languageName = "德语";
                break;
        }
        //上传语言设置到友盟
        HiUMEvent.event("Language", languageName);
    }

    /**
     * Starts the guide with the caller's context and no extra intent flags.
     */
    public static void startGuiActivity(Context context) {
        Intent intent = new Intent(context, GuiActivity.class);
        context.startActivity(intent);
    }
}
