/*
 * Collects an email address for password recovery, validates it, and asks ForgetPwdPresenter to
 * send a code, allowing at most one send per 60 seconds through a stored timestamp. A successful
 * send saves the time and opens the verification screen in forgetPwd mode. Results returned with
 * codes 1111 and 220711 open the reset screen with a token or close this screen.
 */
package com.lordalix.hinotes.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.pad.PadForgetPwdActivity;
import com.lordalix.hinotes.presenter.ForgetPwdPresenter;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.view.ForgetPwdView;
import com.lordalix.hinotes.widget.SimpleImageButton;

public class ForgetPwdActivity extends BaseActivity<ForgetPwdPresenter> implements ForgetPwdView, View.OnClickListener {

    EditText mEmEd;
    SimpleImageButton mClearBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_pwd);
        initView();
    }

    private void initView() {
        mEmEd = findViewById(R.id.forget_em_ed);
        mClearBtn = findViewById(R.id.forget_em_clear_btn);
        findViewById(R.id.forget_close).setOnClickListener(this);
        findViewById(R.id.forget_next).setOnClickListener(this);
        findViewById(R.id.forget_em_clear_btn).setOnClickListener(this);
        mEmEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes the clear button's visibility only when it must change: visible for any
                // text, gone when the field is empty.
                if (s.length() > 0) {
                    if (mClearBtn.getVisibility() == View.GONE) {
                        mClearBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mClearBtn.getVisibility() == View.VISIBLE) {
                        mClearBtn.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    @Override
    public ForgetPwdPresenter initPresenter() {
        return new ForgetPwdPresenter(this);
    }

    public static void startForgetActivity(Context context) {
        // A pad opens PadForgetPwdActivity instead of this class.
        context.startActivity(new Intent(context, isPad() ? PadForgetPwdActivity.class : ForgetPwdActivity.class));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.forget_close:
                finish();
                break;
            case R.id.forget_em_clear_btn:
                mEmEd.setText("");
                break;
            case R.id.forget_next:
                // Blank input, checked after trimming, is rejected first. EmailLoginActivity's
                // pattern is then applied to the untrimmed text, and String.matches requires the
                // whole text to match.
                if (mEmEd.getText().toString().trim().equals("")) {
                    showToast(getString(R.string.email_null_tips));
                    return;
                }
                if (!mEmEd.getText().toString().matches(EmailLoginActivity.EMAIL_MATCH)) {
                    showToast(getString(R.string.input_right_email));
                    return;
                }
                // Allows one send per 60 s, measured from the time saved on success; an unset time
                // of 0 never blocks. For example, 15.5 s after a send the tip shows 60 - 15500 /
                // 1000 = 60 - 15 = 45 seconds.
                if (System.currentTimeMillis() - SPUtil.getLong(SPKey.GET_SMS_TIME, 0L) < 60 * 1000L) {
                    int time = (int) (60L - (System.currentTimeMillis() - SPUtil.getLong(SPKey.GET_SMS_TIME, 0L)) / 1000L);
                    showToast(String.format(getString(R.string.wait_tips), "" + time));
                    return;
                }
                presenter.sendForgetPwdCode(mEmEd.getText().toString());
                break;
        }
    }

    @Override
    public void sendForgetPwdCodeResult(boolean success, String msg) {
        if (success) {
            // The time is stored only after a successful send, so a failed send does not start the
            // wait.
            SPUtil.putLong(SPKey.GET_SMS_TIME, System.currentTimeMillis());
            VerifySmsCodeActivity.startVerifySmsCodeActivity(this,mEmEd.getText().toString(), "", "forgetPwd");

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1111:
                if (resultCode == RESULT_OK) {
                    // A successful 1111 result passes its token extra to the reset-password
                    // screen.
                    EmailResetPwdActivity.startEmailResetPwdActivity(this, data.getStringExtra("token"));
                }

                break;
            case 220711:
                if (resultCode == RESULT_OK) {
                    // A successful 220711 result closes this screen.
                    finish();
                }
                break;
        }
    }
}
