/*
 * Collects a new passcode in two rounds through one split-digit input field and passes it to a
 * listener once both entries match. The field's completion callback stores the first entry in pwd,
 * switches the tip and button labels to the confirm stage and clears the field. The second entry
 * goes to confirmPwd and is dropped with a toast when it differs. The OK button forwards
 * confirmPwd only when both entries are set and equal. The cancel button's current label decides
 * whether it steps back to the first stage or closes the dialog, and show(int) resets the mode,
 * the labels and both entries before opening.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;
import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.widget.SplitEditTextView;
import com.lordalix.hinotes.widget.itf.OnInputListener;

public class PwdSetDialog extends BaseDialog
        implements View.OnClickListener {
    /**
     * Mode values for show(int); they only choose which tip strings appear, and the two-round
     * entry flow is the same in both.
     */
    public static final int RESET_PWD = 2;
    public static final int FORGET_PWD = 1;
    SplitEditTextView mPwdEd;
    TextView mTipText;
    TextView mCancelText;
    TextView mOkText;
    String pwd;
    String confirmPwd;
    OnPwdInputListener onPwdInputListener;
    View.OnClickListener onUserCloseListener;
    /**
     * Stays RESET_PWD until show(int) overwrites it.
     */
    int type=RESET_PWD;

    public PwdSetDialog(BaseActivity context) {
        super(context);
        setContentView(R.layout.dialog_pwd_set);
        setScreenBaseOnMM(259, 195);
        initView();
    }

    public void initView() {
        mPwdEd = findViewById(R.id.ed_pwd);
        mTipText = findViewById(R.id.tip_text);
        mCancelText = findViewById(R.id.cancel_ib);
        mOkText = findViewById(R.id.btn_ok);
        // Back key and outside taps cannot close the dialog, so the user leaves through the cancel
        // button's Close label.
        setCancelable(false);
        mPwdEd.setOnInputListener(new OnInputListener() {
            @Override
            public void onInputFinished(String text) {
                // A null pwd marks the first stage: the entry becomes the candidate and the field
                // is cleared for the confirmation round.
                if (pwd == null) {
                    pwd = text;
                    if(type==RESET_PWD)
                        mTipText.setText(activity.getResources().getString(R.string.please_confirm_your_passcode));
                    else if(type==FORGET_PWD)
                        mTipText.setText(activity.getString(R.string.reset_decrypt_passcode_tip1));
                    // These labels are read back in onClick, where a Cancel label means the dialog
                    // is in the confirm stage.
                    mCancelText.setText(activity.getResources().getString(R.string.cancel));
                    mOkText.setText(activity.getResources().getString(R.string.ok));
                    mPwdEd.setText("");
                } else {
                    confirmPwd = text;
                    // On a mismatch only the confirmation is discarded; pwd stays set, so the next
                    // completed entry is compared with it again.
                    if (!pwd.equals(text)) {
                        confirmPwd = null;
                        mPwdEd.setText("");
                        activity.showToast(activity.getString(R.string.your_two_passcode_not_match));
                    }
                }
            }
        });
        mCancelText.setOnClickListener(this);
        mOkText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The button's label is the stage marker. Cancel rolls back to a fresh first stage,
            // and Close calls the close listener and dismisses.
            case R.id.cancel_ib:
                /*返回/取消*/
                if (mCancelText.getText().toString().equals(activity.getResources().getString(R.string.cancel))) {
                    pwd = null;
                    confirmPwd = null;
                    if (type == RESET_PWD)
                        mTipText.setText(activity.getResources().getString(R.string.please_create_your_passcode));
                    else if (type == FORGET_PWD) {
                        mTipText.setText(activity.getString(R.string.reset_decrypt_passcode_tip));
                    }
                    mCancelText.setText(activity.getResources().getString(R.string.close));
                    mOkText.setText(activity.getResources().getString(R.string.next));
                    mPwdEd.setText("");
                } else if (mCancelText.getText().toString().equals(activity.getResources().getString(R.string.close))) {
                    if (onUserCloseListener != null)
                        onUserCloseListener.onClick(v);
                    dismiss();
                }
                break;
            case R.id.btn_ok:
                // The listener fires only with a confirmed pair, so pressing OK in the first stage
                // or after a rejected confirmation does nothing.
                if (onPwdInputListener != null && confirmPwd != null && pwd != null && confirmPwd.equals(pwd))
                    onPwdInputListener.onPwdInput(confirmPwd);
                else if (confirmPwd != null && pwd != null && !confirmPwd.equals(pwd)) {
                    confirmPwd = null;
                    mPwdEd.setText("");
                    activity.showToast(activity.getString(R.string.your_two_passcode_not_match));
                }
                break;
        }

    }

    public void setOnPwdInputListener(OnPwdInputListener onPwdInputListener) {
        this.onPwdInputListener = onPwdInputListener;
    }

    public void setOnUserCloseListener(View.OnClickListener onUserCloseListener) {
        this.onUserCloseListener = onUserCloseListener;
    }

    /**
     * Resets the whole two-stage state before showing, so a reopened dialog keeps no entry from a
     * previous session. Any type other than RESET_PWD gets the decrypt tip.
     */
    public void show(int type) {
        this.type = type;
        mCancelText.setText(activity.getResources().getString(R.string.close));
        mOkText.setText(activity.getResources().getString(R.string.next));
        mPwdEd.setText("");
        pwd = null;
        confirmPwd = null;
        if (type == RESET_PWD)
            mTipText.setText(activity.getResources().getString(R.string.please_create_your_passcode));
        else
            mTipText.setText(activity.getString(R.string.reset_decrypt_passcode_tip));
        show();
    }

    public interface OnPwdInputListener {
        void onPwdInput(String pwd);
    }
}
