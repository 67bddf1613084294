package com.lordalix.hinotes.dialog;

import android.view.View;
import android.view.ViewGroup;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;

/**
 * "Import complete" notice after PDF pages became a note. It cannot be cancelled; its one button
 * runs the listener given to setOnFinishListener.
 */
public class CompleteImpPdfDialog extends BaseDialog {

    View mFinishBtn;

    public CompleteImpPdfDialog(BaseActivity context) {
        super(context);
        setContentView(R.layout.dialog_complete_imp_pdf);
        setCancelable(false);
        mFinishBtn = findViewById(R.id.finish_btn);
        if (BaseActivity.isPad()) {
            setScreen(DimeUtil.getDpSize(context, 220), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            setScreen(DimeUtil.getDpSize(context, 259), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnFinishListener(View.OnClickListener listener) {
        mFinishBtn.setOnClickListener(listener);
    }
}
