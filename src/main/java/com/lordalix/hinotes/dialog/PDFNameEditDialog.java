/*
 * Name-entry dialog with a 100-character limit, a live "n/100" counter and a clear button shown
 * only when there is text. Cancel and clear are handled here. The OK button is wired only through
 * setOkListener, so what OK does belongs entirely to the caller, which reads the text through
 * getNameEd. When the activity is an ImpActivity reporting a keyboard height above zero, tapping
 * the background, cancelling or dismissing hides the keyboard and drops focus from the field.
 */
package com.lordalix.hinotes.dialog;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.ImpActivity;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.InputUtil;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.widget.SimpleImageButton;

public class PDFNameEditDialog extends BaseDialog implements View.OnClickListener {

    EditText mNameEd;
    SimpleImageButton mClearBtn;
    TextView mCountText;

    public PDFNameEditDialog(BaseActivity activity) {
        super(activity);
        setContentView(R.layout.layout_rename_1);
        // On a pad: dark background and a fixed mm-based size. On a phone: full width, window
        // height minus 80dp, and the bottom style.
        if (MyApplication.isPad()){
            getContentView().setBackgroundResource(R.drawable.ic_bottom_dialog_bg_dark);
            setScreenBaseOnMM(523f,701f);
        }else {
            setScreen(ViewGroup.LayoutParams.MATCH_PARENT, (int) (WindowUtil.WINDOW_HEIGHT - DimeUtil.getDpSize(80)));
            setBottomOutStyle();
        }
        initView();
        findViewById(R.id.layout_name_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A keyboard height above zero counts as the keyboard being open. For any other
                // activity type the tap does nothing.
                if (activity instanceof ImpActivity && (((ImpActivity) activity).getKeyHeight() > 0)) {
                    InputUtil.showInputEnable(activity, false, null);
                    mNameEd.clearFocus();
                }
            }
        });
    }



    private void initView() {
        mNameEd = findViewById(R.id.edit_name);
        mClearBtn = findViewById(R.id.btn_clear);
        mCountText = findViewById(R.id.text_count);
        // Setting the truncated text calls this watcher again; the nested call sees exactly 100
        // characters and takes the else branch.
        mNameEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 100) {//超过100个字符时截断
                    // Example: pasting 120 characters keeps the first 100, moves the cursor to the
                    // end and shows "100/100".
                    mNameEd.setText(editable.toString().substring(0,100));
                    mNameEd.setSelection(mNameEd.getText().toString().length());
                    mCountText.setText(mNameEd.getText().toString().length()+"/100");
                } else {
                    mCountText.setText(mNameEd.getText().toString().length()+"/100");
                }
                // The clear button appears only while the text is non-empty.
                if (editable.length() == 0) {
                    mClearBtn.setVisibility(View.GONE);
                } else {
                    mClearBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        mClearBtn.setOnClickListener(this);
        findViewById(R.id.text_cancel).setOnClickListener(this);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (activity instanceof ImpActivity && (((ImpActivity) activity).getKeyHeight() > 0)) {
                    // Unlike the background tap, this passes the field itself to InputUtil.
                    InputUtil.showInputEnable(activity, false, mNameEd);
                    mNameEd.clearFocus();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cancel:
                if (activity instanceof ImpActivity && (((ImpActivity) activity).getKeyHeight() > 0)) {
                    InputUtil.showInputEnable(activity, false, mNameEd);
                    mNameEd.clearFocus();
                }
                // Cancel hides the keyboard first, then dismisses; the dismiss listener repeats
                // the same check.
                dismiss();
                break;
            case R.id.btn_clear:
                // Emptying the text fires the watcher, which hides the clear button and shows
                // "0/100".
                mNameEd.setText("");
                break;
        }
    }

    /**
     * Nothing here dismisses the dialog or reads the name on OK; the caller's listener decides
     * both.
     */
    public void setOkListener(View.OnClickListener onClickListener) {
        findViewById(R.id.text_ok).setOnClickListener(onClickListener);
    }

    /**
     * Gives callers the field so they can prefill it and read the entered name.
     */
    public EditText getNameEd() {
        return mNameEd;
    }

}
