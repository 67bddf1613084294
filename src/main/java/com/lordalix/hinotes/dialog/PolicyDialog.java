/*
 * Consent dialog showing the policy text from string resources. The user-agreement and
 * privacy-policy titles in it are coloured and open a local HTML page in PrivacyPolicyActivity.
 * Agree stores SPKey.IS_AGREE_POLICY as true and closes the dialog; exit closes it and asks
 * ActivityManager to finish all activities.
 */
package com.lordalix.hinotes.dialog;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.PrivacyPolicyActivity;
import com.lordalix.hinotes.util.ActivityManager;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

public class PolicyDialog extends BaseDialog implements View.OnClickListener {

    TextView mContentText;
    String policyStr = "欢迎使用Huion Note！\n" +
            "\n" +
            "为了让您更好的使用Huion Note，请您认真阅读《用户协议》和《隐私条款》，点击“同意”按钮代表你已经同意前述协议及以下约定：\n" +
            "\n" +
            "1、为向您提供多媒体笔记创作功能，我们可能会申请摄像头、相册、麦克风权限，您也有权拒绝或取消授权。\n" +
            "\n" +
            "2、为给您提供笔记存储功能，我们可能会申请手机存储、读取存储、修改存储的权限。\n" +
            "\n" +
            "3、在设备连接中会需要请求蓝牙、位置权限。";

    String userPolicy = "《用户协议》";
    String priPolicy = "《隐私条款》";

    public PolicyDialog(BaseActivity activity) {
        super(activity);

        // Five resource paragraphs joined by blank lines. The link titles also come from resources
        // and must appear verbatim in this text to be found.
        policyStr = activity.getString(R.string.policy_str_1) + "\n\n"
                + activity.getString(R.string.policy_str_2) + "\n\n"
                + activity.getString(R.string.policy_str_3) + "\n\n"
                + activity.getString(R.string.policy_str_4) + "\n\n"
                + activity.getString(R.string.policy_str_5);
        userPolicy = activity.getString(R.string.disclaime);
        priPolicy = activity.getString(R.string.protocol3);

        setContentView(R.layout.dlg_policy);
        setScreenBaseOnMM(257.0f, 372.0f);

        // The dialog cannot be dismissed by back, Esc or an outside tap, so the user must pick exit
        // or agree.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Runs after setContentView because it looks up views in the inflated layout.
        bindView();
    }

    private void bindView() {
        mContentText = findViewById(R.id.app_policy_content);
        findViewById(R.id.exit_btn).setOnClickListener(this);
        findViewById(R.id.agree_btn).setOnClickListener(this);
        initContentText();
    }

    /**
     * Puts a blue colour span and a click span over the same range at each title's first
     * occurrence, both exclusive at both ends. A title that is not found (indexOf returns -1) gets
     * no spans.
     */
    private void initContentText() {

        SpannableString spannableString = new SpannableString(policyStr);

        int start = 0;

        start = policyStr.indexOf(userPolicy);
        if (start != -1) {
            ClickableSpan c = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String url = "";
                    // A language resource of "zh" or "zh-r" selects the Chinese page under the
                    // app's assets; any other value loads the English page. The title is passed
                    // along with the URL.
                    if (activity.getResources().getString(R.string.language).equals("zh")
                            || activity.getResources().getString(R.string.language).equals("zh-r")) {
                        //中文链接
                        url = "file:///android_asset/web/user_agreement_zh.html";
                    } else {
                        //英文链接
                        url = "file:///android_asset/web/privacy_policy_en.html";
                    }
                    PrivacyPolicyActivity.startPrivacyPolicyActivity(activity, url,userPolicy);
                }
            };

            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#3782F3")),
                    start,start + userPolicy.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(c, start, start + userPolicy.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        start = policyStr.indexOf(priPolicy);
        if (start != -1) {
            ClickableSpan c = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String url = "";
                    if (activity.getResources().getString(R.string.language).equals("zh")
                            || activity.getResources().getString(R.string.language).equals("zh-r")) {
                        //中文链接
                        url = "file:///android_asset/web/privacy_policy_zh.html";
                    } else {
                        //英文链接
                        url = "file:///android_asset/web/privacy_policy_en.html";
                    }
                    PrivacyPolicyActivity.startPrivacyPolicyActivity(activity, url,priPolicy);
                }
            };

            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#3782F3")),
                    start,start + priPolicy.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(c, start, start + priPolicy.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod makes the TextView pass taps to its ClickableSpans; without it
            // the spans are only coloured.
            mContentText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        mContentText.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        // Exit dismisses the dialog and then finishes all activities. Agree writes the consent
        // flag before dismissing, so the flag is already stored when the dialog closes.
        switch (v.getId()) {
            case R.id.exit_btn:
                dismiss();
                ActivityManager.getInstance().finishAllActivity();
                break;
            case R.id.agree_btn:
                SPUtil.putBoolean(SPKey.IS_AGREE_POLICY,true);
                dismiss();
                break;
        }
    }
}
