/*
 * Full-screen tutorial overlay that steps through hints. Clicks on the bottom text advance a
 * counter that swaps the image, message and progress-card position. The third such click, or the
 * confirm button, calls close. close logs how long the tutorial stayed open and replaces this view
 * in its parent with a DriveGuiLayout, passing along the activity set through setActivity, so
 * setActivity must run before close for the next guide to receive it.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.util.HiUMEvent;

public class MainGuiLayout extends FrameLayout implements View.OnClickListener {

    ImageView mShowImage;
    TextView mMsgText;
    CardView mProgressCard;
    TextView mBottomText;
    MainActivity activity;
    /**
     * Set in initView, so the logged duration runs from construction until close.
     */
    long beginTime=0L;
    /**
     * Counts bottom-text clicks: 1 and 2 change the step, 3 closes, and values above 3 match no
     * case and do nothing.
     */
    int count=0;

    public MainGuiLayout(Context context) {
        super(context);
        initView();
    }

    public MainGuiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MainGuiLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        beginTime=System.currentTimeMillis();

        LayoutInflater.from(getContext()).inflate(R.layout.activity_tutorial_main, this, true);
        mShowImage = findViewById(R.id.showImage);
        mMsgText = findViewById(R.id.msgText);
        mProgressCard = findViewById(R.id.progressCard);
        mBottomText = findViewById(R.id.bottomText);

        findViewById(R.id.confirmBtn).setOnClickListener(this);
        findViewById(R.id.bottomText).setOnClickListener(this);
        // The overlay listens to its own clicks so touches don't reach the screen below; they land
        // in the default branch and are ignored.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirmBtn:
                close();
                break;
            case R.id.bottomText:
                count++;
                // Only the card's gravity changes, so its existing params are reused rather than
                // replaced.
                FrameLayout.LayoutParams params = (LayoutParams) mProgressCard.getLayoutParams();
                switch (count) {
                    case 1:
                        mShowImage.setImageResource(R.drawable.gif_howtodiscovernotebooks);
                        mMsgText.setText(getContext().getString(R.string.help_sync_success));
                        // The card's horizontal position marks the step: centre for step 2, right
                        // for step 3.
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        mProgressCard.setLayoutParams(params);
                        break;
                    case 2:
                        mShowImage.setImageResource(R.drawable.gif_search);
                        mMsgText.setText(getContext().getString(R.string.help_guide_2));
                        params.gravity = Gravity.RIGHT;
                        mProgressCard.setLayoutParams(params);
                        mBottomText.setText(R.string.done);
                        break;
                    case 3:
                        close();
                        break;
                }
                break;
            default:
                break;
        }
    }
    public void setActivity(MainActivity activity){
        this.activity=activity;
    }

    public void close(){
        ViewGroup parent = (ViewGroup) getParent();
        // Elapsed time is reported in whole seconds, e.g. 7500 ms gives 7.
        HiUMEvent.event(HiUMEvent.KEY_CNN_GUI_TIME,(System.currentTimeMillis()-beginTime)/1000+"秒");
        // Integer division means 5999 ms counts as 5 and does not trigger this event; 6000 ms
        // does.
        if((System.currentTimeMillis()-beginTime)/1000>5){
            HiUMEvent.event(HiUMEvent.KEY_TUTOR_5S);
        }
        // When detached, the timing events are still logged but no follow-up guide is shown.
        if(parent!=null){
            parent.removeView(this);
            DriveGuiLayout driveGuiLayout = new DriveGuiLayout(getContext());
            driveGuiLayout.setActivity(activity);
            parent.addView(driveGuiLayout);
            // Read after addView so the parent has assigned params; the cast needs that parent to
            // produce FrameLayout.LayoutParams.
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) driveGuiLayout.getLayoutParams();
            params1.width= ViewGroup.LayoutParams.MATCH_PARENT;
            params1.height=ViewGroup.LayoutParams.MATCH_PARENT;
            driveGuiLayout.setLayoutParams(params1);
        }

    }

}
