/*
 * Shows a non-cancelable status dialog for one connection attempt. show(boolean) sets a still
 * image and message for the connected or waiting state. It then runs a chain of delayed callbacks
 * posted on the image view: after 300 ms it plays an animation, after another 1000 ms it puts the
 * still image back, and after a further 300 ms the dialog dismisses itself. Window size and entry
 * style depend on whether the device is a pad.
 */
package com.lordalix.hinotes.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.WindowUtil;

public class ConnectAnimDialog extends BaseDialog {

    ImageView mCnnAnimImg;
    TextView mCnnText;

    public ConnectAnimDialog(BaseActivity activity) {
        super(activity);

        setContentView(R.layout.dialog_cnn_anim);

        mCnnAnimImg = findViewById(R.id.dialog_cnn_anim_img);
        mCnnText = findViewById(R.id.dialog_cnn_text);

        // Back key and outside touches cannot close it, so the timed chain started in
        // show(boolean) is what closes it.
        setCancelable(false);

        // Pads get a fixed millimetre-based window; phones get a full-width window 279 dp tall
        // that uses the bottom slide style.
        if (BaseActivity.isPad()) {
            setScreenBaseOnMM(523, 423);
        } else {
            setScreen((int) WindowUtil.WINDOW_WIDTH, DimeUtil.getDpSize(this.activity, 279));
            setBottomOutStyle();
        }

    }

    public void show(boolean isConnect) {
        // Returning early while visible stops a second timer chain from being queued on top of one
        // that is still running.
        if (isShowing()) return;
        if (isConnect) {
            mCnnAnimImg.setImageResource(R.mipmap.img_connect_success);
            mCnnText.setText(activity.getString(R.string.connectSuccessful));
        } else {
            mCnnText.setText(activity.getString(R.string.waitForConnect));
            mCnnAnimImg.setImageResource(R.mipmap.bluetooth_search);
        }
        // Play the state animation, swap to the final image, then close the dialog
        mCnnAnimImg.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fresh AnimationDrawable is fetched on each run, and start() is needed because
                // the drawable does not play on its own when set.
                if (!isConnect) {
                    AnimationDrawable drawable = (AnimationDrawable) activity.getDrawable(R.drawable.bluetooth_connect_error);
                    mCnnAnimImg.setImageDrawable(drawable);
                    drawable.start();
                } else {
                    AnimationDrawable drawable = (AnimationDrawable) activity.getDrawable(R.drawable.bluetooth_connect_success);
                    mCnnAnimImg.setImageDrawable(drawable);
                    drawable.start();
                }
                mCnnAnimImg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isConnect) {
                            mCnnAnimImg.setImageResource(R.mipmap.img_connect_success);
                        } else {
                            mCnnAnimImg.setImageResource(R.mipmap.bluetooth_search);
                        }
                        // From show to dismiss the chain takes 300 + 1000 + 300 = 1600 ms.
                        mCnnAnimImg.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Skips dismiss when the host activity is finishing, because its
                                // window may already be going away.
                                if (activity != null && !activity.isFinishing()) {
                                    dismiss();
                                }
                            }
                        }, 300);
                    }
                }, 1000);
            }
        }, 300);
        // The posted callbacks run later on the main thread, so the dialog becomes visible before
        // the first 300 ms delay ends.
        show();
    }

}
