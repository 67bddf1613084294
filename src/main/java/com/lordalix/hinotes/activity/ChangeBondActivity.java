/*
 * Screen for moving the account's bound phone number in two verification rounds. In old-phone mode
 * it sends a code to the existing number; when that code is verified, the same screen switches in
 * place to new-number entry. In new-phone mode it checks that the typed number is non-empty and 11
 * characters long before asking for a code. The presenter reports each send through
 * sendOldSmsResult or sendNewSmsResult, which opens the code verification screen. A verified new
 * number posts SimpleEvent(4) and closes the screen.
 */
package com.lordalix.hinotes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.pad.PadChangeBondActivity;
import com.lordalix.hinotes.been.SimpleEvent;
import com.lordalix.hinotes.dialog.SimpleProgressDialog;
import com.lordalix.hinotes.presenter.ChangeBondPresenter;
import com.lordalix.hinotes.view.ChangeBondView;
import com.lordalix.hinotes.widget.SimpleImageButton;

import org.greenrobot.eventbus.EventBus;

public class ChangeBondActivity extends BaseActivity<ChangeBondPresenter> implements ChangeBondView, View.OnClickListener {

    /**
     * Request code used when another screen opens this one through
     * startChangeBondActivityForResult.
     */
    public static final int REQUEST_CODE = 20220414;
    EditText mPhoneEd;
    String mPhoneNum;
    int mType; //VERIFY_TYPE_OLD_PHONE 旧手机    VERIFY_TYPE_NEW_PHONE  新手机
    SimpleImageButton mClearPhoneBtn;
    LinearLayout mContentLayout;
    TextView mVerifyText;
    /**
     * These type values also serve as request codes for the verification screen, which
     * onActivityResult switches on.
     */
    public static final int VERIFY_TYPE_OLD_PHONE = 202204141;
    public static final int VERIFY_TYPE_NEW_PHONE = 202204142;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_bond);
        initView();
    }

    private void initView() {
        // Replaces the WriteProgressDialog built in BaseActivity.init, which has already run
        // inside super.onCreate.
        progressDialog = new SimpleProgressDialog(this);
        mPhoneNum = getIntent().getStringExtra("phone");
        if (mPhoneNum == null || mPhoneNum.equals("")) {
            finish();
        }
        // A missing type extra gives 0, which the checks below treat like new-phone mode.
        mType = getIntent().getIntExtra("type", 0);
        mClearPhoneBtn = findViewById(R.id.imb_clear_phone);
        mPhoneEd = findViewById(R.id.et_phone);
        mVerifyText = findViewById(R.id.tv_verification_tips);
        mContentLayout = findViewById(R.id.ll_content);
        if (isPad()) {
            mContentLayout.setBackgroundResource(R.drawable.shape_bg_white_r10);
        }
        if (mType == VERIFY_TYPE_OLD_PHONE) {
            mVerifyText.setVisibility(View.GONE);
            // In old-phone mode the number is fixed and shown read-only.
            mPhoneEd.setEnabled(false);
        } else {
            mVerifyText.setVisibility(View.VISIBLE);
        }
        mPhoneEd.setText(mPhoneNum);
        findViewById(R.id.bt_close).setOnClickListener(this);
        mClearPhoneBtn.setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        // The clear button is visible only while the field holds text.
        mPhoneEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mClearPhoneBtn.setVisibility(View.VISIBLE);
                } else {
                    mClearPhoneBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public ChangeBondPresenter initPresenter() {
        return new ChangeBondPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_close:
                finish();
                break;
            case R.id.btn_next:
                if (mType == VERIFY_TYPE_OLD_PHONE) {
                    // Old-phone mode sends the code to the number passed in the intent, not to the
                    // field's text.
                    presenter.sendOldPhoneVerifyCode(mPhoneNum);
                } else {
                    if (mPhoneEd.getText().toString().trim().equals("")) {
                        showToast(getString(R.string.please_enter_phone_number));
                        return;
                    }
                    // Length is checked on the trimmed text, so a 10-character entry is rejected
                    // with the error toast.
                    if (mPhoneEd.getText().toString().trim().length() != 11) {
                        showToast(getString(R.string.phone_number_error));
                        return;
                    }
                    presenter.sendNewPhoneVerifyCode(mPhoneEd.getText().toString().trim());
                }
                break;
            case R.id.imb_clear_phone:
                // Clearing only applies in new-phone mode, where the field is editable.
                if (mType == VERIFY_TYPE_NEW_PHONE) {
                    mPhoneEd.setText("");
                }
                break;
        }
    }

    public static void startChangeBondActivityForResult(BaseActivity activity, int type, String phone) {
        // Pads get PadChangeBondActivity; both are handed the type and phone extras.
        Intent intent = new Intent(activity, isPad() ? PadChangeBondActivity.class : ChangeBondActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("phone", phone);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void sendOldSmsResult(boolean success, String msg) {
        if (success) {
            VerifyChangBondSmsCodeActivity.startVerifyChangBondSmsCodeActivityForResult(this, mPhoneNum, VERIFY_TYPE_OLD_PHONE);
        } else {
            showToast(msg);
        }
    }

    @Override
    public void sendNewSmsResult(boolean success, String msg) {
        if (success) {
            VerifyChangBondSmsCodeActivity.startVerifyChangBondSmsCodeActivityForResult(this, mPhoneEd.getText().toString().trim(), VERIFY_TYPE_NEW_PHONE);
        } else {
            showToast(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case VERIFY_TYPE_OLD_PHONE:
                // Once the old number is verified, this screen switches in place to new-number
                // entry.
                if (resultCode == RESULT_OK) {
                    mType = VERIFY_TYPE_NEW_PHONE;
                    mVerifyText.setVisibility(View.VISIBLE);
                    mPhoneEd.setEnabled(true);
                    mPhoneEd.setText("");
                }
                break;
            // Once the new number is verified, other screens are notified through EventBus and
            // this screen closes; a cancelled verification leaves the screen as it is.
            case VERIFY_TYPE_NEW_PHONE:
                if (resultCode == RESULT_OK) {
                    EventBus.getDefault().post(new SimpleEvent(4));
                    finish();
                }
                break;
        }
    }
}
