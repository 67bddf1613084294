/*
 * Runs a three-screen tutorial inside one activity. Each tap on the bottom text raises a step
 * counter, which swaps the picture and the message and moves the progress card from its layout
 * position to the centre and then to the right edge. A third tap, or any tap on the confirm
 * button, finishes the activity. initPresenter returns null, so nothing here may use a presenter.
 */
package com.lordalix.hinotes.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.presenter.BasePresenter;

/**
 * The tutorial, opened from the settings: the same three steps as the main screen's first-use
 * guide. "Next" goes through the steps and closes after the last; the skip button closes at once.
 */
public class TutorActivity extends BaseActivity implements View.OnClickListener {

    ImageView mShowImage;
    TextView mMsgText;
    CardView mProgressCard;
    TextView mBottomText;
    /**
     * Taps on "next" so far.
     */
    int step = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_main);
        mShowImage = findViewById(R.id.showImage);
        mMsgText = findViewById(R.id.msgText);
        mProgressCard = findViewById(R.id.progressCard);
        mBottomText = findViewById(R.id.bottomText);
        // Both views share this activity as their listener, and onClick tells them apart by view
        // id.
        mBottomText.setOnClickListener(this);
        findViewById(R.id.confirmBtn).setOnClickListener(this);
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // The confirm button closes at once without touching step, so skipping never changes the
        // screen before it closes.
        if (v.getId() == R.id.confirmBtn) {
            finish();
            return;
        }
        // Incremented before the branch, so the first tap shows screen two (step 1), the second
        // tap shows screen three (step 2), and the third tap reaches step 3 and falls through to
        // finish.
        step++;
        // The cast requires the card's parent to be a FrameLayout. The gravity is edited on this
        // object and written back below.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mProgressCard.getLayoutParams();
        if (step == 1) {
            mShowImage.setImageResource(R.drawable.gif_howtodiscovernotebooks);
            mMsgText.setText(getString(R.string.help_sync_success));
            params.gravity = Gravity.CENTER_HORIZONTAL;
        } else if (step == 2) {
            mShowImage.setImageResource(R.drawable.gif_search);
            mMsgText.setText(getString(R.string.help_guide_2));
            params.gravity = Gravity.RIGHT;
            mBottomText.setText(R.string.done);
        } else {
            finish();
            return;
        }
        // Reached only for steps 1 and 2. Setting the params again is what makes the card move to
        // the new gravity.
        mProgressCard.setLayoutParams(params);
    }

    public static void startTutorActivity(Context context) {
        context.startActivity(new Intent(context, TutorActivity.class));
    }
}
