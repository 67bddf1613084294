/*
 * Shows a non-cancelable dialog where the user requests an SMS code and types it in, reporting
 * both actions through one OnItemClickListener. A click on the request label sends code 0 and a
 * confirm with non-empty input sends code 1 plus the typed text. startReciprocal then turns the
 * label into a countdown that blocks new requests until it ends. show() sets the title from
 * mCurrentType and clears the input, so setCurrentType must come before show().
 */
package com.lordalix.hinotes.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.Timer;
import java.util.TimerTask;

public class VerSmsDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Values for mCurrentType; show() picks the title from them, and any other value leaves the
     * title unchanged.
     */
    public static final int UNBOND_PHONE_PWD = 2;
    public static final int FORGET_PWD = 1;

    TextView mTitleText;
    TextView mGetSmsText;
    TextView mPhoneText;
    TextView mTipText;
    EditText mSmsEd;

    int mCurrentType;
    /**
     * Seconds left in the countdown; it is changed only inside the runnable posted to the UI
     * thread.
     */
    int mReciprocal = 0;

    OnItemClickListener onItemClickListener;
    Timer timer;

    public VerSmsDialog(BaseActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_ver_sms);
        setScreenBaseOnMM(259,193);
        initView();
    }

    public void initView(){
        setCancelable(false);
        mTitleText = findViewById(R.id.title_text);
        mGetSmsText = findViewById(R.id.get_sms_text);
        mPhoneText = findViewById(R.id.phone_text);
        mTipText = findViewById(R.id.tip_text);
        mSmsEd = findViewById(R.id.sms_ed);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        mGetSmsText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.get_sms_text:
                String s = mGetSmsText.getText().toString();
                // Requests count only while the label holds the request text; during a countdown
                // it reads like "42s", so clicks are ignored.
                if (s.equals(activity.getString(R.string.str_get_sm))){
                    mTipText.setVisibility(View.INVISIBLE);
                        onItemClickListener.onItemClick(0,null,null);
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                String sms = mSmsEd.getText().toString();
                // Empty input shows a toast and returns before the listener is called.
                if (sms.equals("")){
                    activity.showToast(activity.getString(R.string.str_str_check_number));
                    return;
                }
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(1,mSmsEd.getText().toString(),null);
                }
                break;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    // Counts down 60 seconds before another code can be requested
    public void startReciprocal() {
        // Cancelling a running timer first keeps two countdowns from decrementing mReciprocal at
        // once.
        if (timer != null){
            timer.cancel();
            timer = null;
            mGetSmsText.setText(activity.getString(R.string.str_get_sm));
            mGetSmsText.setTextColor(Color.parseColor("#FF3782F3"));
        }
        timer = new Timer();
        mReciprocal = 60;
        // First tick after one second, then every second: tick 1 shows "59s", tick 60 shows "0s",
        // and tick 61 drops below zero and restores the request label.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, so the views and the counter are only
                // touched inside runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mReciprocal --;
                        if (mReciprocal >= 0){
                            mGetSmsText.setText(mReciprocal+"s");
                            mGetSmsText.setTextColor(Color.parseColor("#858C96"));
                        }else {
                            // Clearing timer here lets the next startReciprocal or detach skip the
                            // cancel branch.
                            if (timer!=null){
                                timer.cancel();
                                timer = null;
                            }
                            mGetSmsText.setText(activity.getString(R.string.str_get_sm));
                            mGetSmsText.setTextColor(Color.parseColor("#FF3782F3"));
                        }

                    }
                });

            }

        },1000,1000);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown when the window goes away and restores the label, so the next show()
        // accepts a request at once.
        if(timer != null){
            timer.cancel();
            timer = null;
            mGetSmsText.setText(activity.getString(R.string.str_get_sm));
            mGetSmsText.setTextColor(Color.parseColor("#FF3782F3"));
        }
    }

    public TextView getTitleText() {
        return mTitleText;
    }

    public TextView getPhoneText() {
        return mPhoneText;
    }

    public TextView getTipText() {
        return mTipText;
    }

    public TextView getGetSsText() {
        return mGetSmsText;
    }

    public int getCurrentType() {
        return mCurrentType;
    }

    public void setCurrentType(int mCurrentType) {
        this.mCurrentType = mCurrentType;
    }

    public EditText getSmsEd() {
        return mSmsEd;
    }

    @Override
    public void show() {
        super.show();
        switch (mCurrentType){
            case FORGET_PWD:
                mTitleText.setText(activity.getString(R.string.str_reset_password));
                break;
            case UNBOND_PHONE_PWD:
                mTitleText.setText(activity.getString(R.string.str_unbound_phone_with_pwd));
                break;
        }
        // The old code and tip are cleared on each show, because the same dialog instance is
        // reused.
        mSmsEd.setText("");
        mTipText.setVisibility(View.INVISIBLE);
    }
}
