/*
 * Shows the About screen. It displays the installed version name, with a "_debug" suffix while the
 * stored IS_DEBUG flag is set, and opens bundled HTML documents in PrivacyPolicyActivity. A 1000
 * ms guard drops repeated taps on every button except the version row. Quick repeated taps on the
 * version row flip IS_DEBUG in SPUtil and update the suffix on screen. The screen has no
 * presenter.
 */
package com.lordalix.hinotes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.pad.PadRegardingActivity;
import com.lordalix.hinotes.presenter.BasePresenter;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

public class RegardingActivity extends BaseActivity implements View.OnClickListener {
    TextView mVerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regarding);
        initView();
    }

    private void initView() {
        setStatusColor(Color.parseColor("#F5F5F6"), true);
        findViewById(R.id.user_agreement_btn).setOnClickListener(this);
        findViewById(R.id.privacy_policy_btn).setOnClickListener(this);
        findViewById(R.id.open_source_code_btn).setOnClickListener(this);
        findViewById(R.id.collect_personal_information_btn).setOnClickListener(this);
        findViewById(R.id.children_btn).setOnClickListener(this);
        findViewById(R.id.ver_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);

        mVerText = findViewById(R.id.ver_text);
        PackageManager pkManager = getPackageManager();
        try {
            // The version name is read from the package manager. If the package is not found, the
            // trace is printed and the version text stays as it is in the layout.
            PackageInfo packInfo = pkManager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            mVerText.setText(packInfo.versionName);
            if (SPUtil.getBoolean(SPKey.IS_DEBUG, false)) {
                mVerText.setText(mVerText.getText().toString() + "_debug");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    /**
     * Time of the last accepted click, used by the 1000 ms guard in onClick.
     */
    long clickTime;

    @Override
    public void onClick(View v) {
        // Clicks on other buttons within 1000 ms of the last accepted click are dropped. ver_btn
        // is exempt so its quick taps can be counted, but it still updates clickTime. A version
        // tap followed within 1 s by another button therefore drops that second click.
        if (System.currentTimeMillis() - clickTime < 1000 && v.getId() != R.id.ver_btn) {
            return;
        }
        clickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.user_agreement_btn:
                String userAgreementUrl = "file:///android_asset/web/privacy_policy_en.html";
                // When the language_btn string is "zh" or "zh-r", the Chinese asset is chosen.
                // Otherwise the default URL above is kept.
                if (getResources().getString(R.string.language_btn).equals("zh") || getResources().getString(R.string.language_btn).equals("zh-r")) {
                    userAgreementUrl = "file:///android_asset/web/user_agreement_zh.html";
                }
                PrivacyPolicyActivity.startPrivacyPolicyActivity(context, userAgreementUrl, getString(R.string.user_agreement));
                break;
            case R.id.privacy_policy_btn:
                String privacyPolicyUrl = "file:///android_asset/web/privacy_policy_en.html";
                if (getResources().getString(R.string.language_btn).equals("zh") || getResources().getString(R.string.language_btn).equals("zh-r")) {
                    privacyPolicyUrl = "file:///android_asset/web/privacy_policy_zh.html";
                }
                PrivacyPolicyActivity.startPrivacyPolicyActivity(context, privacyPolicyUrl, getString(R.string.privacy_policy));
                break;
            case R.id.open_source_code_btn:
                String openSourceCodeUrl = "file:///android_asset/web/open_source_code_agreement.html";
                PrivacyPolicyActivity.startPrivacyPolicyActivity(context, openSourceCodeUrl, getString(R.string.open_source_code_agreement));
                break;
            case R.id.collect_personal_information_btn:
                String collectPersonalInformationUrl = "file:///android_asset/web/personal_information_collection_checklist.html";
                PrivacyPolicyActivity.startPrivacyPolicyActivity(context, collectPersonalInformationUrl, getString(R.string.personal_information_collection_checklist));
                break;
            case R.id.children_btn:
                String childrenProtectionUrl = "file:///android_asset/web/childrens_privacy_protection_guidelines.html";
                PrivacyPolicyActivity.startPrivacyPolicyActivity(context, childrenProtectionUrl, getString(R.string.childrens_privacy_protection_guidelines));
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.ver_btn:
                // A tap more than 300 ms after the previous one starts a new chain at 1, and each
                // quicker tap adds 1. On the ninth tap of a chain the count exceeds 8, so the flag
                // flips and the count resets to 0. The next toggle then needs nine more quick
                // taps.
                if (System.currentTimeMillis() - verClickTime > 300) {
                    verClickTime = System.currentTimeMillis();
                    verClickCount = 1;
                } else {
                    verClickTime = System.currentTimeMillis();
                    verClickCount++;
                    if (verClickCount > 8) {
                        boolean isDebug = SPUtil.getBoolean(SPKey.IS_DEBUG, false);
                        SPUtil.putBoolean(SPKey.IS_DEBUG, !isDebug);
                        verClickCount = 0;
                        if (SPUtil.getBoolean(SPKey.IS_DEBUG, false)) {
                            mVerText.setText(mVerText.getText().toString() + "_debug");
                        } else {
                            // Turning debug off strips the suffix from the displayed text instead
                            // of re-reading the version name.
                            mVerText.setText(mVerText.getText().toString().replace("_debug", ""));
                        }
                    }
                }

                break;
        }
    }

    // Rapid taps on the version toggle debug mode
    int verClickCount;
    /**
     * Time of the previous version tap, compared against the 300 ms window.
     */
    long verClickTime;

    /**
     * Picks the pad or phone variant from the screen class at launch time.
     */
    public static void startRegardingActivity(Context context) {
        context.startActivity(new Intent(context, isPad() ? PadRegardingActivity.class : RegardingActivity.class));
    }
}
