/*
 * Collects an email and a password for a new account, checks both on the device, and passes them
 * to EmailRegisterPresenter.register. onCreate inflates the layout and then calls initView.
 * initView binds the views, sends the back, clear, show-password and submit clicks to onClick, and
 * adds watchers that show each field's side button only while that field has text. The password
 * field also checks MATCHES when it loses focus and shows or hides the tips text.
 * startEmailRegisterActivity opens this screen, or the pad variant, with request code 1111.
 * onActivityResult returns the typed email and password to the caller when a child started with
 * that code comes back with RESULT_OK.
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
import com.lordalix.hinotes.activity.pad.PadEmailRegisterActivity;
import com.lordalix.hinotes.dialog.SimpleProgressDialog;
import com.lordalix.hinotes.presenter.EmailRegisterPresenter;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.view.EmailRegisterView;
import com.lordalix.hinotes.widget.SimpleImageButton;

public class EmailRegisterActivity extends BaseActivity<EmailRegisterPresenter> implements EmailRegisterView, View.OnClickListener {


    /**
     * Password rule: the two lookaheads require at least one ASCII letter and one digit anywhere,
     * and .{8,16} limits the whole length to 8 to 16 characters. For example "abc12345" passes,
     * "abcdefgh" fails because it has no digit, and "ab1" fails on length. It is public and static
     * so EmailResetPwdActivity applies the same rule.
     */
    public static String MATCHES = "^(?=.*[a-zA-Z])(?=.*[0-9])^.{8,16}$";
    /**
     * mClearPwBtn is bound to the show_pwd_btn view, so it is the show/hide toggle for the
     * password; only mClearEmBtn empties a field.
     */
    SimpleImageButton mClearEmBtn, mClearPwBtn;
    EditText mEmEd, mPwEd;
    TextView mErrorPwdText;

    /**
     * True while the password shows as plain text. onClick reads it to choose the toggle branch
     * and then flips it. It starts false, matching the PasswordTransformationMethod that initView
     * sets.
     */
    boolean isShowPwd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initView, because every findViewById there needs the
        // inflated layout.
        setContentView(R.layout.activity_email_register);
        initView();
    }

    private void initView() {
        progressDialog = new SimpleProgressDialog(this);
        mEmEd = findViewById(R.id.email_login_email_ed);
        mPwEd = findViewById(R.id.email_login_pwd_ed);
        mClearEmBtn = findViewById(R.id.clear_btn);
        mClearPwBtn = findViewById(R.id.show_pwd_btn);
        mErrorPwdText = findViewById(R.id.email_register_pwd_tips);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.clear_btn).setOnClickListener(this);
        findViewById(R.id.show_pwd_btn).setOnClickListener(this);
        findViewById(R.id.sure_btn).setOnClickListener(this);

        mEmEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility changes only on a real transition: the button appears when the first
                // character is typed and hides when the field is emptied, including after the
                // clear button empties it.
                if (s.length() > 0) {
                    if (mClearEmBtn.getVisibility() == View.GONE) {
                        mClearEmBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mClearEmBtn.getVisibility() == View.VISIBLE) {
                        mClearEmBtn.setVisibility(View.GONE);
                    }
                }
            }
        });
        mPwEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    if (mClearPwBtn.getVisibility() == View.GONE) {
                        mClearPwBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mClearPwBtn.getVisibility() == View.VISIBLE) {
                        mClearPwBtn.setVisibility(View.GONE);
                    }
                }
            }
        });
        mPwEd.setTransformationMethod(new PasswordTransformationMethod());
        mPwEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks only when focus leaves the field. A nonempty trimmed value that matches
                // MATCHES hides the tips; INVISIBLE keeps their layout space, so nothing shifts. A
                // nonempty value that fails shows the tips, and an empty field leaves them as they
                // were.
                if (!hasFocus) {

                    boolean match = mPwEd.getText().toString().trim().matches(MATCHES);
                    if (mPwEd.getText().toString().length() > 0 && match) {
                        mErrorPwdText.setVisibility(View.INVISIBLE);
                    } else {
                        if (mPwEd.getText().toString().length() > 0) {
                            mErrorPwdText.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }
        });
    }


    @Override
    public EmailRegisterPresenter initPresenter() {
        return new EmailRegisterPresenter(this);
    }

    public static void startEmailRegisterActivity(BaseActivity activity) {
        // isPad() chooses the tablet class. In either case the caller gets the result under
        // request code 1111.
        Intent intent = new Intent(activity, isPad() ? PadEmailRegisterActivity.class : EmailRegisterActivity.class);
        activity.startActivityForResult(intent, 1111);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.clear_btn:
                mEmEd.setText("");
                break;
            case R.id.show_pwd_btn:
                if (!isShowPwd) {
                    // Changing the transformation method can move the cursor, so the caret
                    // position is saved first and restored afterwards. An index past the current
                    // text length falls back to 0.
                    int index = mPwEd.getSelectionStart();
                    mPwEd.setTransformationMethod(null);
                    mPwEd.setSelection(index > mPwEd.getText().length() ? 0 : index);
                    mClearPwBtn.setBackgroundResource(R.drawable.h_icon_login_show_pwd);
                    isShowPwd = true;
                } else {
                    int index = mPwEd.getSelectionStart();
                    mPwEd.setTransformationMethod(new PasswordTransformationMethod());
                    mPwEd.setSelection(index > mPwEd.getText().length() ? 0 : index);
                    mClearPwBtn.setBackgroundResource(R.drawable.h_icon_login_hide_pwd);
                    isShowPwd = false;
                }
                break;
            case R.id.sure_btn:
                // The checks run in order and stop at the first failure with a toast: empty email,
                // email format per EmailLoginActivity.EMAIL_MATCH, empty password, any space, then
                // MATCHES. The space check matters because '.' in MATCHES accepts spaces.
                if (mEmEd.getText().toString().trim().equals("")) {
                    showToast(getString(R.string.h_register_email_tips));
                    return;
                }
                if (!mEmEd.getText().toString().matches(EmailLoginActivity.EMAIL_MATCH)) {
                    showToast(getString(R.string.h_password_emailerror1));
                    return;
                }
                if (mPwEd.getText().toString().trim().equals("")) {
                    showToast(getString(R.string.h_register_pwd_tips));
                    return;
                }
                if (mPwEd.getText().toString().contains(" ")) {
                    showToast(getString(R.string.h_register_pwd_tips_and_appear));
                    return;
                }
                if (!mPwEd.getText().toString().matches(MATCHES)) {
                    showToast(getString(R.string.h_register_pwd_tips_and_appear));
                    return;
                }
                // Allows one request per 60 seconds, measured from the time stored under
                // SPKey.GET_SMS_TIME. With no stored value, the default 0 makes the elapsed time
                // equal the current epoch time, so the check passes. For example, 15,400 ms
                // elapsed gives 15,400/1000 = 15 by long division, so the toast shows 60 - 15 =
                // 45.
                if (System.currentTimeMillis() - SPUtil.getLong(SPKey.GET_SMS_TIME, 0) < 60 * 1000) {
                    int time = (int) (60 - (System.currentTimeMillis() - SPUtil.getLong(SPKey.GET_SMS_TIME, 0)) / 1000);
                    showToast(String.format(getString(R.string.h_sms_too_many_request), "" + time));
                    return;
                }
                // Reached only after every check above passes. The analytics event is logged
                // before register is called.
                HiUMEvent.event(HiUMEvent.KEY_REGISTER);
                presenter.register(mEmEd.getText().toString(), mPwEd.getText().toString());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the entered email and password back under the extras "email" and "pwd", then
        // closes, so a successful later step returns to the caller past this form.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("email", mEmEd.getText().toString());
            intent.putExtra("pwd", mPwEd.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
