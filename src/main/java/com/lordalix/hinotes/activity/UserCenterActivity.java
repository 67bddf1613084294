/*
 * Shows the signed-in user's account screen. It reads the user record from MyApplication, fills in
 * the name and phone fields, and sends taps on the menu rows to nickname editing, phone rebinding,
 * logout or account deletion through the presenter. The same refresh of name and phone runs in
 * three places: at creation, after a result with request code 20220411, and on an EventBus event
 * with flag 7. The EventBus registration made in initView is undone in onDestroy. The presenter
 * answers through logoutResult, which closes the screen only when logout succeeds.
 */
package com.lordalix.hinotes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordalix.hinotes.HiConfig;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.pad.PadUserCenterActivity;
import com.lordalix.hinotes.been.SimpleEvent;
import com.lordalix.hinotes.been.UserInfo;
import com.lordalix.hinotes.dialog.SimpleMessageDialog;
import com.lordalix.hinotes.dialog.SimpleProgressDialog;
import com.lordalix.hinotes.presenter.UserCenterPresenter;
import com.lordalix.hinotes.view.UserCenterView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterActivity extends BaseActivity<UserCenterPresenter> implements
    UserCenterView, OnClickListener {

  FrameLayout mDestroyBtn;
  TextView mUserNameText;
  TextView mPhoneText;
  TextView mAccountTypeText;
  UserInfo mUserInfo;
  LinearLayout mContentLayout;
  FrameLayout mPhoneBtn;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_center);
    initView();
  }

  private void initView() {
    progressDialog = new SimpleProgressDialog(this);
    mContentLayout = findViewById(R.id.content_layout);
    mDestroyBtn = findViewById(R.id.menu_destroy);
    mPhoneBtn = findViewById(R.id.menu_phone);
    // On tablets the content block gets a rounded background; the rest of the setup is the same
    // for both layouts.
    if (isPad()) {
      mContentLayout.setBackgroundResource(R.drawable.radius_solid_f4f5_f5_24);
    }
    // Registering here is what lets onReceiveMsg get events; onDestroy must unregister, or the bus
    // keeps a reference to the finished activity.
    EventBus.getDefault().register(this);
    setStatusColor(Color.parseColor("#F5F5F6"), true);
    mUserNameText = findViewById(R.id.tv_username);
    mPhoneText = findViewById(R.id.tv_phone);
    mAccountTypeText = findViewById(R.id.tv_account_type);
    findViewById(R.id.menu_user_name).setOnClickListener(this);
    findViewById(R.id.back_btn).setOnClickListener(this);
    findViewById(R.id.menu_phone).setOnClickListener(this);
    findViewById(R.id.menu_logout).setOnClickListener(this);
    findViewById(R.id.menu_destroy).setOnClickListener(this);
    mUserInfo = MyApplication.getUSERINFO();
    // Both branches make the delete row visible and give the phone row the same clickable
    // background; only the foreign branch also changes the account type label.
    if (HiConfig.isForeign) {
      mAccountTypeText.setText(getString(R.string.email_account_type));
      mDestroyBtn.setVisibility(View.VISIBLE);
      mPhoneBtn.setBackgroundResource(R.drawable.btn_menu_clickable);
    } else {
      mDestroyBtn.setVisibility(View.VISIBLE);
      mPhoneBtn.setBackgroundResource(R.drawable.btn_menu_clickable);
    }
    if (mUserInfo != null) {
      // The nickname is shown only when an email is present; with no email the name field keeps
      // its layout text.
      if (mUserInfo.getEmail() != null) {
        mUserNameText.setText(mUserInfo.getNickName());
      }
      if (mUserInfo.getPhone() != null) {
        if (HiConfig.isForeign) {
          mPhoneText.setText(mUserInfo.getPhone());
          // Foreign accounts store the value in the field but hide it from view.
          mPhoneText.setVisibility(View.GONE);
        } else {
          // Mask the middle digits of the phone number
          if (mUserInfo.getPhone().length() > 10) {
            // The length check above guarantees substring(7, 11) is in range; "13812345678"
            // becomes "138****5678", and any characters after the eleventh are dropped.
            mPhoneText.setText(
                mUserInfo.getPhone().substring(0, 3) + "****" + mUserInfo.getPhone()
                    .substring(7, 11));
          } else {
            mPhoneText.setText(mUserInfo.getPhone());
          }
        }
      }
    }
  }

  @Override
  public UserCenterPresenter initPresenter() {
    return new UserCenterPresenter(this);
  }

  public static void startUserCenterActivity(Context context) {
    Intent intent = new Intent(context,
        isPad() ? PadUserCenterActivity.class : UserCenterActivity.class);
    context.startActivity(intent);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_btn:
        finish();
        break;
      case R.id.menu_user_name:
        UpdateNickNameActivity.startUpdateActivityForResult(context);
        break;
      case R.id.menu_destroy:
        // The confirm dialog runs destroyAccount only when its right-hand text is tapped; that
        // text uses the cancel_destroy string and is then dismissed.
        final SimpleMessageDialog messageDialog = new SimpleMessageDialog(context);
        messageDialog.getTitleText().setText(getString(R.string.destroy_title));
        messageDialog.getMsgText().setText(getString(R.string.destroy_msg));
        messageDialog.getRightText().setTextColor(Color.parseColor("#3782F3"));
        messageDialog.getRightText().setText(getString(R.string.cancel_destroy));
        messageDialog.getRightText().setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            presenter.destroyAccount();
            messageDialog.dismiss();
          }
        });
        messageDialog.show();
        break;
      case R.id.menu_phone:
        // Foreign accounts get no action from this row. The value 202204141 is the same one
        // VerifyChangBondSmsCodeActivity tests before calling verifyOldSmsCode.
        if (!HiConfig.isForeign) {
          ChangeBondActivity.startChangeBondActivityForResult(context, 202204141,
              mUserInfo.getPhone());
        }
        break;
      case R.id.menu_logout:
        SimpleMessageDialog simpleMessageDialog = new SimpleMessageDialog(context);
        simpleMessageDialog.getTitleText().setText(getString(R.string.logout_title));
        simpleMessageDialog.getMsgText().setText(getString(R.string.logout_msg));
        simpleMessageDialog.getRightText().setTextColor(Color.parseColor("#3782F3"));
        simpleMessageDialog.getRightText().setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            presenter.logout();
            simpleMessageDialog.dismiss();
          }
        });
        simpleMessageDialog.show();
        break;
    }
  }

  @Override
  public void logoutResult(boolean success, String msg) {
    // A failed logout leaves the screen open, and msg is not shown.
    if (success) {
      finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful result under this request code refreshes the fields. Unlike initView, the
    // foreign branch below does not hide the phone text.
    if (requestCode == 20220411 && resultCode == Activity.RESULT_OK) {
      mUserInfo = MyApplication.getUSERINFO();
      if (mUserInfo != null) {
        if (mUserInfo.getEmail() != null) {
          mUserNameText.setText(mUserInfo.getNickName());
        }
        if (mUserInfo.getPhone() != null) {
          if (HiConfig.isForeign) {
            mPhoneText.setText(mUserInfo.getPhone());
          } else {
            if (mUserInfo.getPhone().length() > 10) {
              mPhoneText.setText(
                  mUserInfo.getPhone().substring(0, 3) + "****" + mUserInfo.getPhone()
                      .substring(7, 11));
            } else {
              mPhoneText.setText(mUserInfo.getPhone());
            }
          }
        }
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * ThreadMode.MAIN delivers the event on the UI thread, so the handler can update views directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveMsg(SimpleEvent event) {
    if (event.getFlag() == 7) {
      mUserInfo = MyApplication.getUSERINFO();
      if (mUserInfo != null) {
        if (mUserInfo.getEmail() != null) {
          mUserNameText.setText(mUserInfo.getNickName());
        }
        if (HiConfig.isForeign) {
          // In foreign mode the phone is written without the null check used in the other branch.
          mPhoneText.setText(mUserInfo.getPhone());
        } else if (mUserInfo.getPhone() != null) {
          if (mUserInfo.getPhone().length() > 10) {
            mPhoneText.setText(
                mUserInfo.getPhone().substring(0, 3) + "****" + mUserInfo.getPhone()
                    .substring(7, 11));
          } else {
            mPhoneText.setText(mUserInfo.getPhone());
          }
        }
      }
    }
  }
}
