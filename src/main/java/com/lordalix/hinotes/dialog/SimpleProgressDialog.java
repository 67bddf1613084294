/*
 * Adapts the base dialog to HiProgressDialog: a fixed-size dialog holding a title text, where
 * showProgress and dismissProgress just show and dismiss it.
 */
package com.lordalix.hinotes.dialog;

import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.widget.itf.HiProgressDialog;

public class SimpleProgressDialog extends BaseDialog implements HiProgressDialog {

    TextView mTitleText;

    public SimpleProgressDialog(BaseActivity a) {
        super(a);
        setContentView(R.layout.dialog_simple_progress);
        setScreenBaseOnMM(145, 150);
        mTitleText = findViewById(R.id.title_text);
    }

    @Override
    public void setTitle(String text) {
        mTitleText.setText(text);
    }

    @Override
    public void showProgress() {
        show();
    }

    @Override
    public void dismissProgress() {
        dismiss();
    }
}
