/*
 * Lets the logged-in user edit their nickname. The field is pre-filled from the application's
 * current UserInfo. On save, a non-blank trimmed name goes to the presenter together with that
 * UserInfo, and the answer comes back through setUserInfoResult. Success sets RESULT_OK and
 * closes, so a caller started through startUpdateActivityForResult can react in onActivityResult.
 * A failure only shows its message. With no logged-in user, the screen closes both on opening and
 * on save.
 */
package com.lordalix.hinotes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.been.UserInfo;
import com.lordalix.hinotes.dialog.SimpleProgressDialog;
import com.lordalix.hinotes.presenter.UpdateNickNamePresenter;
import com.lordalix.hinotes.view.UpdateNickNameView;

/**
 * Edits the nickname of the logged-in user. A saved name returns RESULT_OK under REQUEST_CODE,
 * which makes UserCenterActivity refresh.
 */
public class UpdateNickNameActivity extends BaseActivity<UpdateNickNamePresenter> implements UpdateNickNameView, View.OnClickListener {

    /**
     * The caller's onActivityResult must compare against this same constant to recognise the
     * result.
     */
    public static final int REQUEST_CODE = 20220411;
    EditText mNickNameEd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nick_name);
        initView();
    }

    private void initView() {
        progressDialog = new SimpleProgressDialog(this);
        mNickNameEd = findViewById(R.id.et_nick_name);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        UserInfo userInfo = MyApplication.getUSERINFO();
        // finish() only schedules the close. The return keeps the field empty instead of reading
        // from a null user.
        if (userInfo == null) {
            finish();
            return;
        }
        if (userInfo.getNickName() != null) {
            mNickNameEd.setText(userInfo.getNickName());
            // Moves the cursor after the last character, so typing continues the existing name.
            mNickNameEd.setSelection(mNickNameEd.getText().length());
        }
    }

    @Override
    public UpdateNickNamePresenter initPresenter() {
        return new UpdateNickNamePresenter(this);
    }

    public static void startUpdateActivityForResult(BaseActivity activity) {
        Intent intent = new Intent(activity, UpdateNickNameActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_save:
                // Trimmed, so a name of only spaces counts as blank and surrounding spaces are
                // never saved.
                String name = mNickNameEd.getText().toString().trim();
                if (name.equals("")) {
                    showToast(getString(R.string.nick_name_not_blank));
                    return;
                }
                // Read again rather than kept from initView, so the save uses whoever is logged in
                // at that moment.
                UserInfo userInfo = MyApplication.getUSERINFO();
                if (userInfo == null) {
                    finish();
                    return;
                }
                presenter.setDefUserInfo(userInfo, name);
                break;
        }
    }

    @Override
    public void setUserInfoResult(boolean success, String msg) {
        if (success) {
            setResult(RESULT_OK);
            finish();
        } else if (msg != null) {
            showToast(msg);
        }
    }
}
