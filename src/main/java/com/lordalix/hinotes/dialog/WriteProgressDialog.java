/*
 * Shows a looping Lottie writing animation in a fixed-size dialog as a HiProgressDialog.
 * showProgress starts the animation before showing the dialog, and any dismiss cancels it through
 * the dismiss listener.
 */
package com.lordalix.hinotes.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.widget.itf.HiProgressDialog;

public class WriteProgressDialog extends BaseDialog implements HiProgressDialog {

    LottieAnimationView mLottieAnimationView;
    TextView mTitleText;

    public WriteProgressDialog(BaseActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_write);
        this.mLottieAnimationView = getContentView().findViewById(R.id.lottie);
        this.mTitleText = getContentView().findViewById(R.id.title_text);
        // Image assets the animation refers to are looked up in the assets "images" folder.
        mLottieAnimationView.setImageAssetsFolder("images");
        mLottieAnimationView.setAnimation("write_anim.json");
        mLottieAnimationView.loop(true);
        // Cancelling on dismiss stops the looped animation running while hidden, whether
        // dismissProgress or another path closed the dialog.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mLottieAnimationView.cancelAnimation();
            }
        });

        // Tablets get a slightly larger box: 277 by 206 dp instead of 270 by 200.
        if(BaseActivity.isPad()){
            setScreen(DimeUtil.getDpSize(this.activity,277),DimeUtil.getDpSize(this.activity,206));
        }else{
            setScreen(DimeUtil.getDpSize(this.activity,270),DimeUtil.getDpSize(this.activity,200));
        }
    }

    @Override
    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    @Override
    public void showProgress() {
        mLottieAnimationView.playAnimation();
        show();
    }

    @Override
    public void dismissProgress() {
        // The isShowing check makes repeated dismissProgress calls harmless.
        if(isShowing()){
            dismiss();
        }
    }
}
