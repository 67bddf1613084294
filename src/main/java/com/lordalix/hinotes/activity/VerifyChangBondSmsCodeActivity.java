/*
 * Collects the SMS code during a phone-number rebinding. The caller passes the phone number and a
 * type, and the type serves as both the request code and the mode: 202204141 verifies the code for
 * the current number, and 202204142 verifies a code for the new number. When the split input
 * reports a full code, the matching presenter call runs. Its result callbacks either return
 * RESULT_OK with the type to the caller or clear the input and show a toast. A one-second Timer
 * drives the resend countdown, and onClick checks it before resendSmsCode.
 */
package com.lordalix.hinotes.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.pad.PadVerifyChangBondSmsCodeActivity;
import com.lordalix.hinotes.dialog.SimpleProgressDialog;
import com.lordalix.hinotes.presenter.VerifyChangBondSmsCodePresenter;
import com.lordalix.hinotes.util.InputUtil;
import com.lordalix.hinotes.view.VerifyChangBondSmsCodeView;
import com.lordalix.hinotes.widget.SplitEditTextView;
import com.lordalix.hinotes.widget.itf.OnInputListener;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyChangBondSmsCodeActivity extends BaseActivity<VerifyChangBondSmsCodePresenter>
    implements VerifyChangBondSmsCodeView, OnClickListener {

  SplitEditTextView mSmsCodeEd;
  TextView mPhoneTipText;
  TextView mReSendText;
  String phoneNum;

  Timer mTimer;
  int type;
  /**
   * Seconds left before a resend is allowed; at 0 or below the resend tap goes through.
   */
  int mCount = 60;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_verify_change_bond_code);
    initView();
  }

  private void initView() {
    progressDialog = new SimpleProgressDialog(this);
    phoneNum = getIntent().getStringExtra("phone");
    type = getIntent().getIntExtra("type", 0);
    mPhoneTipText = findViewById(R.id.login_phone_tip_text);
    mSmsCodeEd = findViewById(R.id.edit_sms_code);
    mReSendText = findViewById(R.id.re_send);
    findViewById(R.id.back_btn).setOnClickListener(this);
    findViewById(R.id.re_send).setOnClickListener(this);
    // The countdown starts as soon as the screen opens, so resend stays blocked for the first 60
    // seconds.
    initTimer();
    mPhoneTipText.setText(String.format(getString(R.string.no_register_tip),
        phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, 11)));
    mSmsCodeEd.setOnInputListener(new OnInputListener() {
      @Override
      public void onInputFinished(String text) {
        // Any other type value means a completed code triggers no request.
        if (type == 202204141) {
          presenter.verifyOldSmsCode(text);
        } else if (type == 202204142) {
          presenter.verifyNewSmsCode(phoneNum, text);
        }
      }
    });

    // Posting to the decor view delays the keyboard request until current main-thread work,
    // including the window setup, has run.
    getWindow().getDecorView().post(new Runnable() {
      @Override
      public void run() {
        InputUtil.postShowSoftInput(context, mSmsCodeEd);
      }
    });
  }


  // Counts down once per second until the code may be sent again
  public void initTimer() {
    // Cancelling the old timer stops two timers from both decrementing mCount after a resend.
    if (mTimer != null) {
      mTimer.cancel();
    }
    mCount = 60;
    mTimer = new Timer();
    mTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // This check runs on the timer thread, but the label update and the decrement run on the
        // UI thread. Ticks start at once and show 60s down to 0s; the tick after mCount reaches -1
        // takes the else branch.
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
              // Resetting to 0 from -1 leaves the counter in the range the onClick check accepts.
              mCount = 0;
            }
          });
        }
      }
    }, 0, 1000);
  }

  @Override
  public VerifyChangBondSmsCodePresenter initPresenter() {
    return new VerifyChangBondSmsCodePresenter(this);
  }

  public static void startVerifyChangBondSmsCodeActivityForResult(BaseActivity activity,
      String phone, int type) {
    Intent intent = new Intent(activity,
        isPad() ? PadVerifyChangBondSmsCodeActivity.class : VerifyChangBondSmsCodeActivity.class);
    intent.putExtra("phone", phone);
    intent.putExtra("type", type);
    // The type is also the request code, so the caller tells the two verification steps apart by
    // requestCode.
    activity.startActivityForResult(intent, type);
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_btn:
        finish();
        break;
      case R.id.re_send:
        if (mCount <= 0) {
          // The countdown is not restarted here; resendSmsCodeResult restarts it only when the
          // presenter reports success.
          presenter.resendSmsCode(phoneNum, type);
        }
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mTimer != null) {
      // Stopping the timer keeps ticks from posting UI updates to a destroyed activity.
      mTimer.cancel();
    }
  }

  @Override
  public void verifyOldSmsCodeResult(boolean success, String msg) {
    if (success) {
      Intent resultIntent = new Intent();
      resultIntent.putExtra("type", type);
      setResult(RESULT_OK, resultIntent);
      finish();
    } else {
      // The input is cleared so the user can type a new code, which fires onInputFinished again.
      mSmsCodeEd.setText("");
      showToast(msg);
    }
  }

  @Override
  public void verifyNewSmsCodeResult(boolean success, String msg) {
    if (success) {
      Intent resultIntent = new Intent();
      resultIntent.putExtra("type", type);
      setResult(RESULT_OK, resultIntent);
      finish();
    } else {
      mSmsCodeEd.setText("");
      showToast(msg);
    }
  }

  @Override
  public void resendSmsCodeResult(boolean success, String msg) {
    if (success) {
      initTimer();
    } else {
      showToast(msg);
    }
  }
}
