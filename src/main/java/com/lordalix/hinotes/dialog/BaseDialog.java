/*
 * Base dialog that sizes its window, tracks itself in the owning activity while attached, and
 * forwards key presses to the hot-key utility. A size is first set through setScreen or
 * setScreenBaseOnMM, which records it in mW and mH. show() then compares that recorded size with
 * WindowUtil's window size and switches any oversized side to -1 (match parent). It then registers
 * the dialog with activity.getBds() before showing, and detaching from the window removes that
 * registration again.
 */
package com.lordalix.hinotes.dialog;

import android.app.Dialog;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.LogUtil;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.util.hotkey.LordalixHotKeyUtil;

public class BaseDialog extends Dialog {
    BaseActivity activity;
    float mW, mH;

    public BaseDialog(BaseActivity context) {
        super(context);
        // A transparent window background leaves only the content layout's own background visible.
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        activity = context;
    }

    /**
     * Both values are cast to int before DimeUtil.getDpSize, so 523.7 is treated as 523.
     */
    public void setScreenBaseOnMM(float w, float h) {
        float wPx = DimeUtil.getDpSize(activity, (int) w),
                hPx = DimeUtil.getDpSize(activity, (int) h);
        // Only the first nonzero size is kept: once mW and mH are set, later calls, including
        // those from show(), change the window layout but not the recorded size.
        if (mH == 0 || mW == 0) {
            mW = wPx;
            mH = hPx;
        }

        getWindow().setLayout((int) (wPx), (int) (hPx));
    }

    public void setScreen(int w, int h) {
        if (mH == 0 || mW == 0) {
            mW = w;
            mH = h;
        }
        getWindow().setLayout(w, h);

    }

    public void setBottomOutStyle() {
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialogAnimation);
    }

    public View getContentView() {
        return getWindow().getDecorView();
    }

    @Override
    public void show() {
        // Example: with a recorded width above WINDOW_WIDTH and a height below WINDOW_HEIGHT, the
        // window becomes match-parent wide and keeps the recorded height.
        if (mW > WindowUtil.WINDOW_WIDTH && mH > WindowUtil.WINDOW_HEIGHT) {
            setScreen(-1, -1);
        } else if (mW > WindowUtil.WINDOW_WIDTH) {
            setScreen(-1, (int) mH);
        } else if (mH > WindowUtil.WINDOW_HEIGHT) {
            setScreen((int) mW, -1);
        } else {
            setScreen((int) mW, (int) mH);
        }
        if (activity != null)
            activity.getBds().add(this);
        super.show();
    }

    @Override
    public void onDetachedFromWindow() {
        if (activity != null)
            activity.getBds().remove(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LordalixHotKeyUtil.onKeyDow(this, keyCode);
        LogUtil.e("keyCode", keyCode + "");
        // The key is passed on after the hot-key call, so default dialog key handling still runs.
        return super.onKeyDown(keyCode, event);
    }

    protected void setStatusTextColor(boolean dark) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (dark) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    public BaseActivity getActivity() {
        return activity;
    }
}
