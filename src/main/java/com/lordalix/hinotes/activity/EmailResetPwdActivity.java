/*
 * Sets a new account password from two matching entries and a token, then passes them to
 * EmailResetPwdPresenter.resetPwd. initView reads the token from the launching intent's "token"
 * extra and binds both password fields. Each field gets a show/hide button that appears only while
 * it has text. When either field loses focus with a nonempty value that fails
 * EmailRegisterActivity.MATCHES, a toast shows the rule. onClick handles back, the two toggles and
 * submit, which checks both entries again before sending. startEmailResetPwdActivity launches this
 * screen, or the pad variant, with the token and request code 220711.
 */
package com.lordalix.hinotes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.pad.PadEmailResetPwdActivity;
import com.lordalix.hinotes.dialog.SimpleProgressDialog;
import com.lordalix.hinotes.presenter.EmailResetPwdPresenter;
import com.lordalix.hinotes.view.EmailResetPwdView;
import com.lordalix.hinotes.widget.SimpleImageButton;

public class EmailResetPwdActivity extends BaseActivity<EmailResetPwdPresenter> implements EmailResetPwdView, View.OnClickListener {

    EditText mPwd1Ed, mPwd2Ed;
    TextView mErrorPwdText;

    SimpleImageButton mShowPwd1Btn, mShowPwd2Btn;
    /**
     * Each flag is true while its own field shows plain text. The two toggles are independent, so
     * one field can be visible while the other stays masked.
     */
    boolean isShowPwd1 = false, isShowPwd2 = false;
    /**
     * Token taken from the "token" extra. getStringExtra returns null when the extra is absent,
     * and that value reaches resetPwd unchanged.
     */
    String mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView looks up its views.
        setContentView(R.layout.activity_email_reset);
        initView();
    }


    private void initView() {
        // Read once at setup, before any click can reach reset_pwd_btn, which sends it.
        mToken = getIntent().getStringExtra("token");
        progressDialog = new SimpleProgressDialog(this);
        mPwd1Ed = findViewById(R.id.email_login_pwd1_ed);
        mPwd2Ed = findViewById(R.id.email_login_pwd2_ed);
        mShowPwd1Btn = findViewById(R.id.show_pwd_1_btn);
        mShowPwd2Btn = findViewById(R.id.show_pwd_2_btn);
        mErrorPwdText = findViewById(R.id.email_register_pwd_tips);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.show_pwd_1_btn).setOnClickListener(this);
        findViewById(R.id.show_pwd_2_btn).setOnClickListener(this);
        findViewById(R.id.reset_pwd_btn).setOnClickListener(this);

        mPwd1Ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The toggle button shows only once the first field has text and hides again when
                // it is emptied. A change is applied only when visibility actually differs.
                if (s.length() > 0) {
                    if (mShowPwd1Btn.getVisibility() == View.GONE) {
                        mShowPwd1Btn.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mShowPwd1Btn.getVisibility() == View.VISIBLE) {
                        mShowPwd1Btn.setVisibility(View.GONE);
                    }
                }
            }
        });
        mPwd2Ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same show/hide rule for the second field's toggle button.
                if (s.length() > 0) {
                    if (mShowPwd2Btn.getVisibility() == View.GONE) {
                        mShowPwd2Btn.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mShowPwd2Btn.getVisibility() == View.VISIBLE) {
                        mShowPwd2Btn.setVisibility(View.GONE);
                    }
                }
            }
        });
        mPwd1Ed.setTransformationMethod(new PasswordTransformationMethod());
        mPwd1Ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss, a nonempty value that fails MATCHES after trimming raises a
                // toast. A matching value does nothing, and an empty field stays silent.
                if (!hasFocus) {

                    boolean match = mPwd1Ed.getText().toString().trim().matches(EmailRegisterActivity.MATCHES);
                    if (mPwd1Ed.getText().toString().length() > 0 && match) {
                    } else {
                        if (mPwd1Ed.getText().toString().length() > 0) {
                            showToast(getString(R.string.h_register_pwd_tips_and_appear));
                        }
                    }
                }
            }
        });

        // The confirmation entry gets the same masking and the same focus check as the first
        // field.
        mPwd2Ed.setTransformationMethod(new PasswordTransformationMethod());
        mPwd2Ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    boolean match = mPwd2Ed.getText().toString().trim().matches(EmailRegisterActivity.MATCHES);
                    if (mPwd2Ed.getText().toString().length() > 0 && match) {
                    } else {
                        if (mPwd2Ed.getText().toString().length() > 0) {
                            showToast(getString(R.string.h_register_pwd_tips_and_appear));
                        }
                    }
                }
            }
        });
    }

    @Override
    public EmailResetPwdPresenter initPresenter() {
        return new EmailResetPwdPresenter(this);
    }

    /**
     * The token must be put on this intent, because initView reads it back from there. Results
     * come back to the caller under request code 220711.
     */
    public static void startEmailResetPwdActivity(BaseActivity activity, String token) {
        Intent intent = new Intent(activity, isPad() ? PadEmailResetPwdActivity.class : EmailResetPwdActivity.class);
        intent.putExtra("token", token);
        activity.startActivityForResult(intent, 220711);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.show_pwd_1_btn:
                if (!isShowPwd1) {
                    // Swapping the transformation method can move the caret, so its position is
                    // saved and restored; an index past the text length becomes 0.
                    int index = mPwd1Ed.getSelectionStart();
                    mPwd1Ed.setTransformationMethod(null);
                    mPwd1Ed.setSelection(index > mPwd1Ed.getText().length() ? 0 : index);
                    mShowPwd1Btn.setBackgroundResource(R.drawable.h_icon_login_show_pwd);
                    isShowPwd1 = true;
                } else {
                    int index = mPwd1Ed.getSelectionStart();
                    mPwd1Ed.setTransformationMethod(new PasswordTransformationMethod());
                    mPwd1Ed.setSelection(index > mPwd1Ed.getText().length() ? 0 : index);
                    mShowPwd1Btn.setBackgroundResource(R.drawable.h_icon_login_hide_pwd);
                    isShowPwd1 = false;
                }
                break;
            case R.id.show_pwd_2_btn:
                // Same toggle as the first field, driven by isShowPwd2 and its own button, so each
                // field keeps its own visibility state.
                if (!isShowPwd2) {
                    int index = mPwd2Ed.getSelectionStart();
                    mPwd2Ed.setTransformationMethod(null);
                    mPwd2Ed.setSelection(index > mPwd2Ed.getText().length() ? 0 : index);
                    mShowPwd2Btn.setBackgroundResource(R.drawable.h_icon_login_show_pwd);
                    isShowPwd2 = true;
                } else {
                    int index = mPwd2Ed.getSelectionStart();
                    mPwd2Ed.setTransformationMethod(new PasswordTransformationMethod());
                    mPwd2Ed.setSelection(index > mPwd2Ed.getText().length() ? 0 : index);
                    mShowPwd2Btn.setBackgroundResource(R.drawable.h_icon_login_hide_pwd);
                    isShowPwd2 = false;
                }
                break;
            case R.id.reset_pwd_btn:
                // Submit checks stop at the first failure: the first entry must fit MATCHES, then
                // the second, then the two must be equal. Unlike the focus check, these test
                // untrimmed text. There is no separate space test as on the register screen, so
                // spaces inside a password that fits the pattern pass here.
                if (!mPwd1Ed.getText().toString().matches(EmailRegisterActivity.MATCHES)) {
                    showToast(getString(R.string.h_register_pwd_tips_and_appear));
                    return;
                }
                if (!mPwd2Ed.getText().toString().matches(EmailRegisterActivity.MATCHES)) {
                    showToast(getString(R.string.h_register_pwd_tips_and_appear));
                    return;
                }
                // The equality check compares untrimmed text, so entries that differ only by leading
                // or trailing spaces do not count as the same. The first field's untrimmed text is the
                // one sent.
                if (!mPwd1Ed.getText().toString().equals(mPwd2Ed.getText().toString())) {
                    showToast(getString(R.string.h_register_pwd_not_same));
                    return;
                }
                presenter.resetPwd(mToken, mPwd1Ed.getText().toString());
                break;
        }
    }
}
