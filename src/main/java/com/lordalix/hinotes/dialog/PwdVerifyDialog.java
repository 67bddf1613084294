/*
 * Passcode entry dialog that leaves the checking to the caller: it exposes the split input field,
 * tip and forget text through getters and handles only its own close button. show() clears the
 * field, waits 800 ms on a background thread, and then focuses the field and asks the input method
 * to open the keyboard on the UI thread.
 */
package com.lordalix.hinotes.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.widget.SimpleImageButton;
import com.lordalix.hinotes.widget.SplitEditTextView;

public class PwdVerifyDialog extends BaseDialog
        implements View.OnClickListener {

    SplitEditTextView mPwdEd;
    TextView mTipText;
    SimpleImageButton mCloseBtn;
    TextView mTitleText;
    TextView mForgetText;
    View.OnClickListener onUserCloseListener;

    public PwdVerifyDialog(BaseActivity context) {
        super(context);
        setContentView(R.layout.dialog_pwd_verify);
        setScreenBaseOnMM(259,119);
        // Not cancelable, so closing goes through ib_close, which also notifies the close
        // listener.
        setCancelable(false);
        initView();

    }

    private void initView() {
        mPwdEd = getContentView().findViewById(R.id.ed_pwd);
        mTipText = findViewById(R.id.tip_text);
        mTitleText = findViewById(R.id.title_text);
        mForgetText = findViewById(R.id.forget_text);
        getContentView().findViewById(R.id.ib_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_close:
                // Dismisses first, so the listener runs after the dialog has already started
                // closing.
                dismiss();
                if (onUserCloseListener != null)
                    onUserCloseListener.onClick(v);
                break;
            default:
        }
    }

    public SplitEditTextView getPwdEd() {
        return mPwdEd;
    }

    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    @Override
    public void show() {
        // Does not show the dialog while the activity is finishing, so no window is attached to an
        // activity that is closing.
        if(activity.isFinishing())
            return;
        super.show();
        mPwdEd.setText("");
        // The sleep runs off the UI thread so the interface is not blocked. The focus and keyboard
        // calls are posted back with runOnUiThread because views must be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPwdEd.setFocusable(true);
                        mPwdEd.requestFocus();
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mPwdEd, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        }).start();
    }

    public TextView getTipText() {
        return mTipText;
    }

    /**
     * Set the tip text to one of two fixed colours; callers choose which one.
     */
    public void setGrayTipText(){
        mTipText.setTextColor(Color.parseColor("#59606A"));
    }

    public void setRedTipText(){
        mTipText.setTextColor(Color.parseColor("#FF596A"));
    }
    public void setOnUserCloseListener(View.OnClickListener onUserCloseListener) {
        this.onUserCloseListener = onUserCloseListener;
    }

    public TextView getForgetText() {
        return mForgetText;
    }
}
