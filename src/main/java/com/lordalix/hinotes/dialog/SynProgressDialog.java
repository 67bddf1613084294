/*
 * Shows a modal progress dialog for a file sync or compare. A progress bar and an "n of m" message
 * are updated from outside through the setters, and the tip text is exposed for the caller to fill
 * in.
 */
package com.lordalix.hinotes.dialog;

import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.widget.SynProgressView;

public class SynProgressDialog extends BaseDialog {
    TextView mProgressText;
    SynProgressView mSynProgressView;
    TextView mSynTipText;

    public SynProgressDialog(BaseActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_syn_progress);
        setScreenBaseOnMM(259,130);
        bindView();
        // Back press and outside taps cannot close it, so the owner must dismiss it when the work
        // ends.
        setCancelable(false);
    }

    private void bindView() {
        mProgressText = findViewById(R.id.dialog_syn_progress_msg);
        mSynProgressView = findViewById(R.id.dialog_syn_progress_progress);
        mSynTipText = findViewById(R.id.dialog_syn_progress_tip);
    }

    public void setProgressText(int progress,int count){
        // Both numbers are turned into strings before formatting, e.g. progress 3 and count 10
        // fill the resource's two placeholders with "3" and "10".
        mProgressText.setText(String.format(activity.getResources().getString(R.string.compar_files_progress_2),progress+"",count+""));
    }

    public void setProgress(float progress){
        mSynProgressView.setProgress(progress);
    }

    @Override
    public void show() {
        super.show();
        // Resets the bar on every show, so a reused dialog never opens with the previous run's
        // progress.
        mSynProgressView.setProgress(0);
    }

    public TextView getSynTipText() {
        return mSynTipText;
    }

    public TextView getProgressText() {
        return mProgressText;
    }
}
