/*
 * Runs phone-number login with a registration check. The user must tick the agreement toggle,
 * enter an 11-digit number and wait out a 60-second cooldown before getSmsCode passes the number
 * to the presenter. Once the code is sent, getMsmSuccess records the send time and opens the
 * code-verification screen. The agreement sentence is a SpannableString with two clickable ranges,
 * each opening a bundled HTML page chosen by the language resource. The screen registers on the
 * default EventBus in initView and unregisters in onDestroy. startLoginActivity sends foreign
 * builds to email login and other builds to the pad or phone variant.
 */
package com.lordalix.hinotes.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.hinotes.HiConfig;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.pad.PadLoginActivity;
import com.lordalix.hinotes.been.SimpleEvent;
import com.lordalix.hinotes.dialog.SimpleProgressDialog;
import com.lordalix.hinotes.presenter.LoginPresenter;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.util.InputUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.view.LoginView;
import com.lordalix.hinotes.widget.SimpleImageButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity<LoginPresenter> implements LoginView, View.OnClickListener {
    TextView mPPText;
    SimpleImageButton mAgreeBtn;
    EditText mPhoneEd;
    SimpleImageButton mClearPhoneBtn;
    /**
     * Starts false on every creation, so the user must opt in again each time; getSmsCode refuses
     * to continue while it is false.
     */
    boolean isAgree = false;
    /**
     * Full agreement sentence; userPolicy and priPolicy are searched for inside it, and a link is
     * only built for a substring that is actually contained.
     */
    String ppStr;
    String userPolicy;//用户协议
    String priPolicy;//隐私协议

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        ppStr = getString(R.string.privacy_policy);
        userPolicy = getString(R.string.user_policy);
        priPolicy = getString(R.string.pri_policy);
        progressDialog = new SimpleProgressDialog(this);
        findViewById(R.id.vClearPhone).setOnClickListener(this);
        findViewById(R.id.vClose).setOnClickListener(this);
        findViewById(R.id.vGetSms).setOnClickListener(this);
        findViewById(R.id.vAgree).setOnClickListener(this);
        mPhoneEd = findViewById(R.id.vPhone);
        mAgreeBtn = findViewById(R.id.vAgree);
        mPPText = findViewById(R.id.vAgreeText);
        mPPText.setOnClickListener(this);
        mClearPhoneBtn = findViewById(R.id.vClearPhone);
        // Paired with the unregister in onDestroy; without it EventBus would keep delivering to,
        // and referencing, a destroyed activity.
        EventBus.getDefault().register(this);

        // Must run after mPPText and the three strings above are set, since initPPText reads all
        // of them.
        initPPText();
        mPhoneEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field has text, so deleting the last
                // digit hides it again.
                if (s.length() > 0) {
                    mClearPhoneBtn.setVisibility(View.VISIBLE);
                } else {
                    mClearPhoneBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initPPText() {
        //xxx【用户协议】和【隐私协议】
        SpannableString ss = new SpannableString(ppStr);

        // indexOf finds the first occurrence only; for example, a match at index 10 with a
        // 6-character policy name colors and links characters 10 to 15.
        int targetIndex = ppStr.indexOf(userPolicy);
        if (targetIndex != -1) {
            ClickableSpan userPolicySpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The default path is kept unless the language resource is exactly "zh" or
                    // "zh-r", in which case the Chinese user agreement page is used.
                    String urlPath = "file:///android_asset/web/privacy_policy_en.html";
                    if (getResources().getString(R.string.language).equals("zh") || getResources().getString(R.string.language).equals("zh-r")) {
                        urlPath = "file:///android_asset/web/user_agreement_zh.html";
                    }
                    PrivacyPolicyActivity.startPrivacyPolicyActivity(context, urlPath, userPolicy);
                    // Rebuilds the sentence with fresh spans and sets it on mPPText again after
                    // opening the page.
                    initPPText();
                    // Only when some view in the window holds focus is focus cleared and
                    // InputUtil.showInputEnable called with false for mPhoneEd.
                    if (getWindow().getDecorView().findFocus() != null) {
                        getWindow().getDecorView().clearFocus();
                        InputUtil.showInputEnable(context, false, mPhoneEd);
                    }
                }
            };
            // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the end of the range would join the
            // span, but text inserted at its start would not; color and click share the same
            // range.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#3782F3")), targetIndex, targetIndex + userPolicy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ss.setSpan(userPolicySpan, targetIndex, targetIndex + userPolicy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        targetIndex = ppStr.indexOf(priPolicy);
        if (targetIndex != -1) {
            ClickableSpan policySpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String urlPath = "file:///android_asset/web/privacy_policy_en.html";
                    if (context.getResources().getString(R.string.language).equals("zh") || context.getResources().getString(R.string.language).equals("zh-r")) {
                        urlPath = "file:///android_asset/web/privacy_policy_zh.html";
                    }
                    PrivacyPolicyActivity.startPrivacyPolicyActivity(context, urlPath, priPolicy);
                    initPPText();
                    if (getWindow().getDecorView().findFocus() != null) {
                        getWindow().getDecorView().clearFocus();
                        InputUtil.showInputEnable(context, false, mPhoneEd);
                    }
                }
            };
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#3782F3")), targetIndex, targetIndex + priPolicy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ss.setSpan(policySpan, targetIndex, targetIndex + priPolicy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; here it
            // is set inside the priPolicy branch.
            mPPText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Replaces any earlier spanned text, so repeated calls do not stack spans.
        mPPText.setText(ss);
    }

    @Override
    public LoginPresenter initPresenter() {
        return new LoginPresenter(this);
    }

    public static void startLoginActivity(Context context) {
        // Foreign builds skip phone login entirely; otherwise isPad picks the tablet layout class.
        if (HiConfig.isForeign) {
            EmailLoginActivity.startEmailLoginActivity(context);
        } else {
            Intent intent = new Intent(context, isPad() ? PadLoginActivity.class : LoginActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vClearPhone:
                mPhoneEd.setText("");
                break;
            case R.id.vClose:
                finish();
                break;
            case R.id.vGetSms:
                getSmsCode();
                break;
            // The toggle and its text label share one handler, so tapping either flips the same
            // state.
            case R.id.vAgree:
            case R.id.vAgreeText:
                // The background image and isAgree are changed together so the picture always
                // matches the flag.
                if (isAgree) {
                    mAgreeBtn.setBackgroundResource(R.mipmap.agree_msg);
                    isAgree = false;
                } else {
                    mAgreeBtn.setBackgroundResource(R.mipmap.agreed_import);
                    isAgree = true;
                }
                break;
        }
    }

    public void getSmsCode() {
        // Checks run in order: agreement, empty input, exact length 11 after trimming, then the
        // resend cooldown; the first failing one shows its toast and stops.
        if (!isAgree) {
            showToast(getString(R.string.agree_msg));
            return;
        }
        if (mPhoneEd.getText().toString().trim().equals("")) {
            showToast(getString(R.string.input_phone_number));
            return;
        }

        if (mPhoneEd.getText().toString().trim().length() != 11) {
            showToast(getString(R.string.alert_right_phone));
            return;
        }
        // A missing timestamp reads as 0, so the first request always passes. Example: sent 15 500
        // ms ago gives 60 - 15500/1000 = 60 - 15 = 45 seconds left, since integer division
        // truncates.
        if (System.currentTimeMillis() - SPUtil.getLong(SPKey.GET_SMS_TIME, 0) < 60000) {
            int time = (int) (60 - ((System.currentTimeMillis() - SPUtil.getLong(SPKey.GET_SMS_TIME, 0)) / 1000));
            showToast(String.format(getString(R.string.get_sms_time_alert), time + ""));
            return;
        }

        HiUMEvent.event(HiUMEvent.KEY_SEND_SMS);
        // The cooldown timestamp is written only in getMsmSuccess, not here before the presenter
        // call.
        presenter.hadBeenRegistered(mPhoneEd.getText().toString().trim());
    }


    @Override
    public void getMsmSuccess(String phone, String identifyID) {
        // Feeds the 60-second check in getSmsCode; the verification screen gets the phone, an
        // empty string and the identifier from the presenter.
        SPUtil.putLong(SPKey.GET_SMS_TIME, System.currentTimeMillis());
        VerifySmsCodeActivity.startVerifySmsCodeActivity(this, phone, "", identifyID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers on the UI thread, so finish is called there; only a SimpleEvent
     * whose flag is 4 closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(SimpleEvent simpleEvent) {
        if (simpleEvent.getFlag() == 4) {
            finish();
        }
    }
}
