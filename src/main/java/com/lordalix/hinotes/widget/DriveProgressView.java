/*
 * A rounded card with a ring progress bar, a percentage label and a task line that the user can
 * hide or show by tapping the ring. recovery resets the ring, the label and the task line to zero
 * and empty. It runs at construction and can be called again to reuse the card for a new task.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.util.DimeUtil;

public class DriveProgressView extends CardView {

    RingProgressBar mProgressBar;
    TextView mProgressText;
    TextView mTaskText;

    public DriveProgressView(Context context) {
        super(context);
        initView();
    }

    public DriveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DriveProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        // A corner radius of 20dp, converted to pixels, and an elevation of 5 passed unconverted.
        setRadius(DimeUtil.getDpSize(20));
        setCardElevation(5);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_drive_progress, this, true);
        mProgressBar = findViewById(R.id.progress_bar);
        mProgressText = findViewById(R.id.progress_text);
        mTaskText = findViewById(R.id.task_text);
        mProgressBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTaskText.getVisibility() == VISIBLE) {
                    mTaskText.setVisibility(GONE);
                } else {
                    mTaskText.setVisibility(VISIBLE);
                }
            }
        });
        // Called last because it needs the views bound above.
        recovery();
    }

    public void recovery() {
        // Both the current and target values are zeroed so that no earlier progress carries over.
        mProgressBar.setProgress(0);
        mProgressBar.setTargetProgress(0);
        mProgressText.setText("0%");
        mTaskText.setText("");
    }

    public void setProgress(int progress) {
        // Only the target value is set, and the label shows it at once: 40 gives "40%". invalidate
        // asks the ring to redraw.
        mProgressBar.setTargetProgress(progress);
        mProgressText.setText(progress + "%");
        mProgressBar.invalidate();
    }

    public void setTask(String task) {
        mTaskText.setText(task);
    }
}
