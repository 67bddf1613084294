/*
 * Shows the code-entry step for sign-in, email registration and password reset, picking the flow
 * from HiConfig.isForeign and the type extra. In domestic mode every completed code goes to
 * presenter.login; on success the screen closes and posts a SimpleEvent with flag 4. In foreign
 * mode the type "forgetPwd" or "registerEmail" picks the presenter call. The screen is then
 * launched for a result with request code 1111, and outcomes go back through setResult. A
 * 60-second Timer countdown gates the resend tap, in the same way as the rebind code screen.
 */
package com.lordalix.hinotes.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lordalix.hinotes.HiConfig;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.pad.PadVerifySmsCodeActivity;
import com.lordalix.hinotes.been.SimpleEvent;
import com.lordalix.hinotes.dialog.SimpleProgressDialog;
import com.lordalix.hinotes.presenter.VerifySmsCodePresenter;
import com.lordalix.hinotes.util.InputUtil;
import com.lordalix.hinotes.view.VerifySmsCodeView;
import com.lordalix.hinotes.widget.SplitEditTextView;
import com.lordalix.hinotes.widget.itf.OnInputListener;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class VerifySmsCodeActivity extends BaseActivity<VerifySmsCodePresenter> implements
    VerifySmsCodeView, OnClickListener {

  SplitEditTextView mSmsCodeEd;
  TextView mPhoneTipText;
  TextView mReSendText;
  String phoneNum;
  /**
   * A string mode: in foreign mode it is matched against "forgetPwd" and "registerEmail", and in
   * domestic mode it is passed unchanged to login and getSmsCode.
   */
  String type;
  /**
   * Only registerEmail uses this value.
   */
  String pwd;
  Timer mTimer;
  int mCount = 60;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_verify_code);
    initView();
  }

  private void initView() {
    progressDialog = new SimpleProgressDialog(this);
    phoneNum = getIntent().getStringExtra("phone");
    type = getIntent().getStringExtra("type");
    pwd = getIntent().getStringExtra("pwd");
    mPhoneTipText = findViewById(R.id.login_phone_tip_text);
    mSmsCodeEd = findViewById(R.id.edit_sms_code);
    mReSendText = findViewById(R.id.re_send);
    findViewById(R.id.back_btn).setOnClickListener(this);
    findViewById(R.id.re_send).setOnClickListener(this);
    initTimer();
    if(HiConfig.isForeign) {
      // Foreign mode shows the full address or number; the domestic branch masks it and needs at
      // least 11 characters, so "13812345678" becomes "138****5678".
      mPhoneTipText.setText(String.format(getString(R.string.verify_code_got_hint), phoneNum));
    } else {
      mPhoneTipText.setText(String.format(getString(R.string.no_register_tip),
          phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, 11)));
    }
    mSmsCodeEd.setOnInputListener(new OnInputListener() {
      @Override
      public void onInputFinished(String text) {
        if(HiConfig.isForeign) {
          // Foreign types other than the two handled here make a completed code do nothing.
          if (type.equals("forgetPwd")) {
            presenter.forgetPwd(phoneNum, text);
          } else if (type.equals("registerEmail")) {
            presenter.registerEmail(phoneNum, pwd, text);
          }
        } else {
          presenter.login(phoneNum, type, text);
        }
      }
    });

    getWindow().getDecorView().post(new Runnable() {
      @Override
      public void run() {
        InputUtil.postShowSoftInput(context, mSmsCodeEd);
      }
    });
  }


  @Override
  public VerifySmsCodePresenter initPresenter() {
    return new VerifySmsCodePresenter(this);
  }

  public static void startVerifySmsCodeActivity(BaseActivity activity, String phone, String pwd,
      String type) {
    Intent intent = new Intent(activity,
        isPad() ? PadVerifySmsCodeActivity.class : VerifySmsCodeActivity.class);
    intent.putExtra("phone", phone);
    intent.putExtra("pwd", pwd);
    intent.putExtra("type", type);
    if(HiConfig.isForeign) {
      // Only foreign launches ask for a result. Domestic launches use startActivity, so the
      // setResult calls below reach no caller in that mode.
      activity.startActivityForResult(intent, 1111);
    } else {
      activity.startActivity(intent);
    }
  }


  // Counts down once per second until the code may be sent again
  public void initTimer() {
    if (mTimer != null) {
      mTimer.cancel();
    }
    mCount = 60;
    mTimer = new Timer();
    mTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        if (mCount >= 0) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mReSendText.setText(getString(R.string.get_again) + "(" + mCount + "s)");
              mReSendText.setTextColor(Color.parseColor("#858C96"));
              mCount--;
            }
          });
        } else {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mTimer.cancel();
              mReSendText.setText(getString(R.string.get_again));
              mReSendText.setTextColor(Color.parseColor("#3783F5"));
              mCount = 0;
            }
          });
        }
      }
    }, 0, 1000);
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_btn:
        finish();
        break;
      case R.id.re_send:
        if (mCount <= 0) {
          // The countdown restarts right after the request; getMsmResult restarts it again on
          // success, which resets it to 60.
          presenter.getSmsCode(phoneNum, type);
          initTimer();
        }
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mTimer != null) {
      mTimer.cancel();
    }
  }

  @Override
  public void loginResult(boolean success, String msg) {
    if (success) {
      finish();
      // finish() does not end this method, so the event is still posted once the activity is
      // marked to close.
      EventBus.getDefault().post(new SimpleEvent<>(4));
    } else {
      // A failed login clears the token and cookie stored in MyApplication; the toast is skipped
      // when msg is null.
      MyApplication.setTOKEN("");
      MyApplication.setCOOKIE("");
      if(msg != null) {
        showToast(msg);
      }
      mSmsCodeEd.setText("");
    }
  }

  @Override
  public void getMsmResult(boolean success, String msg) {
    if (success) {
      initTimer();
    } else {
      showToast(msg);
    }
  }

  @Override
  public void registerResult(boolean success) {
    if(success) {
      // Inside this branch success is true, so the caller always gets RESULT_OK from here.
      setResult(success ? RESULT_OK : RESULT_CANCELED);
      finish();
    } else {
      mSmsCodeEd.setText("");
    }
  }

  @Override
  public void forgetPwdResult(boolean success, String token) {
    if(success) {
      Intent intent = new Intent();
      // The caller reads the token from the "token" extra; RESULT_OK is reached through the
      // instance, but it is a static constant.
      intent.putExtra("token", token);
      setResult(context.RESULT_OK, intent);
      finish();
    } else {
      // A failed reset only clears the input and shows no message here.
      mSmsCodeEd.setText("");
    }
  }
}
