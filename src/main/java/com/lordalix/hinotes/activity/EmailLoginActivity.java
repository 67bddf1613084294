/*
 * Signs a user in with email and password. Every button routes through one onClick switch. The
 * agreement checkbox and the consent sentence both flip isAgree, and the eye button toggles
 * password masking. The login button runs a fixed chain of checks, then logs a HiUMEvent and calls
 * presenter.login with the field texts. initPPText turns the user-agreement and privacy-policy
 * phrases in the consent sentence into coloured links to local HTML pages. When a result with
 * request code 1111 carries credentials, onActivityResult fills the fields, ticks the agreement
 * and replays the login click.
 */
package com.lordalix.hinotes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.pad.PadEmailLoginActivity;
import com.lordalix.hinotes.dialog.SimpleProgressDialog;
import com.lordalix.hinotes.presenter.EmailLoginPresenter;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.util.InputUtil;
import com.lordalix.hinotes.view.BaseView;
import com.lordalix.hinotes.widget.SimpleImageButton;

public class EmailLoginActivity extends BaseActivity<EmailLoginPresenter> implements BaseView, View.OnClickListener {

    public static String EMAIL_MATCH = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
    EditText mEmEd;
    EditText mPwEd;
    TextView mPPText;
    SimpleImageButton mAgreeBtn;
    SimpleImageButton mClearEmBtn;
    SimpleImageButton mClearPwBtn;
    /**
     * Whether the agreement box is ticked. It starts false, so login is refused until the user
     * ticks the box or onActivityResult sets it.
     */
    boolean isAgree = false;
    /**
     * Whether the password is shown in plain text. It starts false, matching the
     * PasswordTransformationMethod set in initView.
     */
    boolean isShow = false;
    /**
     * The consent sentence and the two link phrases inside it all come from string resources;
     * initPPText finds the phrases by substring search.
     */
    String ppStr;
    String priPolicy;
    String userPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_loing);
        initView();
    }

    private void initView() {
        progressDialog = new SimpleProgressDialog(this);

        ppStr = getString(R.string.by_clicking_on_log_in_you_agree_to_the_user_agreement_and_privacy_policy);
        userPolicy = getString(R.string.user_agreement);
        priPolicy = getString(R.string.privacy_policy);
        mEmEd = findViewById(R.id.mEmEd);
        mPwEd = findViewById(R.id.mPwEd);
        mPPText = findViewById(R.id.mPPText);
        mAgreeBtn = findViewById(R.id.mAgreeBtn);
        mClearEmBtn = findViewById(R.id.mEmClearBtn);
        mClearPwBtn = findViewById(R.id.mPwClearBtn);

        // Runs after ppStr and both phrase strings are loaded, because initPPText searches ppStr
        // for them.
        initPPText();
        findViewById(R.id.mBack).setOnClickListener(this);
        // mPPText gets an ordinary click listener as well as its link spans; onClick treats it
        // like the agreement button.
        findViewById(R.id.mAgreeBtn).setOnClickListener(this);
        findViewById(R.id.mPPText).setOnClickListener(this);
        findViewById(R.id.mEmClearBtn).setOnClickListener(this);
        findViewById(R.id.mPwClearBtn).setOnClickListener(this);
        findViewById(R.id.mForgetBtn).setOnClickListener(this);
        findViewById(R.id.mLoginBtn).setOnClickListener(this);
        findViewById(R.id.mRegisterBtn).setOnClickListener(this);

        mEmEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the clear button only while the email field has text. The visibility check
                // skips setting a state that is already in place.
                if (editable.length() > 0) {
                    if (mClearEmBtn.getVisibility() == View.GONE)
                        mClearEmBtn.setVisibility(View.VISIBLE);
                } else {
                    if (mClearEmBtn.getVisibility() == View.VISIBLE)
                        mClearEmBtn.setVisibility(View.GONE);
                }
            }
        });

        // The password starts masked, which matches isShow being false. The eye button in onClick
        // switches between this method and none.
        mPwEd.setTransformationMethod(new PasswordTransformationMethod());
        mPwEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule for the password field's eye button: visible only while the field is
                // non-empty.
                if (editable.length() > 0) {
                    if (mClearPwBtn.getVisibility() == View.GONE)
                        mClearPwBtn.setVisibility(View.VISIBLE);
                } else {
                    if (mClearPwBtn.getVisibility() == View.VISIBLE)
                        mClearPwBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds the consent text as a SpannableString. Each phrase found in ppStr gets a blue colour
     * span and a ClickableSpan over the same range. A phrase that indexOf cannot find (-1) stays
     * plain text. For example, a phrase starting at 30 with length 14 is spanned over [30, 44).
     */
    private void initPPText() {
        SpannableString spannable = new SpannableString(ppStr);
        int index = ppStr.indexOf(userPolicy);
        if (index != -1) {
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    String url = "";
                    // An about_language value of "zh" or "zh-r" picks the Chinese asset page; any
                    // other value picks the English asset below.
                    if (getResources().getString(R.string.about_language).equals("zh") ||getResources().getString(R.string.about_language).equals("zh-r")) {
                        url = "file:///android_asset/web/user_agreement_zh.html";
                    } else {
                        url = "file:///android_asset/web/privacy_policy_en.html";
                    }

                    PrivacyPolicyActivity.startPrivacyPolicyActivity(context, url, userPolicy);
                    // After opening the page, the sentence is rebuilt. Any focused view then loses
                    // focus, and the soft keyboard is hidden through InputUtil.
                    initPPText();
                    View view1 = getWindow().getDecorView().findFocus();
                    if (view1 != null) {
                        view1.clearFocus();
                        InputUtil.showInputEnable(context, false, view1);
                    }
                }
            };
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#3782F3")), index, index + userPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(span, index, index + userPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int index1 = ppStr.indexOf(priPolicy);
        if (index1 != -1) {
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    String url = "";
                    if (context.getResources().getString(R.string.about_language).equals("zh") ||context.getResources().getString(R.string.about_language).equals("zh-r")) {
                        url = "file:///android_asset/web/privacy_policy_zh.html";
                    } else {
                        url = "file:///android_asset/web/privacy_policy_en.html";
                    }

                    PrivacyPolicyActivity.startPrivacyPolicyActivity(context, url, priPolicy);
                    initPPText();
                    View view1 = getWindow().getDecorView().findFocus();
                    if (view1 != null) {
                        view1.clearFocus();
                        InputUtil.showInputEnable(context, false, view1);
                    }
                }
            };
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#3782F3")), index1, index1 + priPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(span, index1, index1 + priPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mPPText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The text is set in every case, so the sentence appears even when neither phrase is
        // found.
        mPPText.setText(spannable);
    }

    @Override
    public EmailLoginPresenter initPresenter() {
        return new EmailLoginPresenter(this);
    }

    public static void startEmailLoginActivity(Context context) {
        // isPad() decides between the pad activity and this one.
        context.startActivity(new Intent(context, isPad() ? PadEmailLoginActivity.class : EmailLoginActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mForgetBtn:
                ForgetPwdActivity.startForgetActivity(this);
                break;
            case R.id.mRegisterBtn:
                EmailRegisterActivity.startEmailRegisterActivity(this);
                break;
            case R.id.mPwClearBtn:
                // Toggles password visibility, keeping the cursor position
                if (isShow) {
                    int index = mPwEd.getSelectionStart();
                    mPwEd.setTransformationMethod(new PasswordTransformationMethod());
                    // A saved position past the end of the text falls back to 0. For example,
                    // index 5 in an 8-character password stays 5.
                    mPwEd.setSelection(index > mPwEd.getText().length() ? 0 : index);
                    mClearPwBtn.setBackgroundResource(R.drawable.close_eye_icon);
                } else {
                    int index = mPwEd.getSelectionStart();
                    mPwEd.setTransformationMethod(null);
                    mPwEd.setSelection(index > mPwEd.getText().length() ? 0 : index);
                    mClearPwBtn.setBackgroundResource(R.drawable.open_eye_icon);
                }
                // Flipped after the swap, so isShow now describes what is displayed.
                isShow = !isShow;
                break;
            case R.id.mEmClearBtn:
                mEmEd.setText("");
                break;
            // Tapping the consent sentence toggles agreement just like the checkbox, because both
            // ids share this branch.
            case R.id.mPPText:
            case R.id.mAgreeBtn:
                if (isAgree) {
                    mAgreeBtn.setBackgroundResource(R.drawable.no_agree_icon);
                } else {
                    mAgreeBtn.setBackgroundResource(R.drawable.check_icon);
                }
                isAgree = !isAgree;
                break;
            case R.id.mLoginBtn:
                // The checks run in this order and stop at the first failure with a toast:
                // agreement, empty email, email format, empty password,
                // EmailRegisterActivity.MATCHES, then any space. The emptiness tests trim, so "
                // " counts as empty; the later tests use the untrimmed text.
                if (!isAgree) {
                    showToast(getString(R.string.please_agree_to_the_hinotes_user_agreement_and_hinotes_privacy_policy));
                    return;
                }
                if (mEmEd.getText().toString().trim().equals("")) {
                    showToast(getString(R.string.email_not_blank));
                    return;
                }

                if (!mEmEd.getText().toString().matches(EMAIL_MATCH)) {
                    showToast(getString(R.string.the_format_of_the_mailbox_is_incorrect));
                    return;
                }

                if (mPwEd.getText().toString().trim().equals("")) {
                    showToast(getString(R.string.password_cannot_be_empty));
                    return;
                }

                if (!mPwEd.getText().toString().matches(EmailRegisterActivity.MATCHES)) {
                    showToast(getString(R.string.incorrect_password_format));
                    return;
                }

                if (mPwEd.getText().toString().contains(" ")) {
                    showToast(getString(R.string.incorrect_password_format));
                    return;
                }
                // The analytics event is sent before the presenter starts the login, once for each
                // attempt that passed validation.
                HiUMEvent.event(HiUMEvent.KEY_LOGIN);
                presenter.login(mEmEd.getText().toString(), mPwEd.getText().toString());
                break;

            case R.id.mBack:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on request code 1111 with RESULT_OK and a non-null "email" extra; the password
        // is read from the "pwd" extra.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK && data.getStringExtra("email") != null) {
            mEmEd.setText(data.getStringExtra("email"));
            mPwEd.setText(data.getStringExtra("pwd"));
            // Ticks the agreement so the replayed login below passes its first check.
            if (!isAgree) {
                mAgreeBtn.setBackgroundResource(R.drawable.check_icon);
                isAgree = true;
            }

            // Replays the login click, so the filled credentials go through the same validation
            // chain before presenter.login.
            onClick(findViewById(R.id.mLoginBtn));
        }
    }
}
