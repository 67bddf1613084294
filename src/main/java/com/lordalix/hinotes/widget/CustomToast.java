/*
 * A single enum instance keeps one Toast with a custom layout. It is built on the first showToast
 * call and reused for later messages, which only change its text. cancelToast drops it, so the
 * next call rebuilds it with that call's context.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalix.hinotes.HiConfig;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.util.DimeUtil;

//自定义控件提示框
public enum CustomToast {
    INSTANCE;

    private TextView mTvToast;
    private Toast mToast;

    /**
     * 展示toast
     * @param title 提示语
     */
    public void showToast(Context context, String title) {
        // The context from the first call stays in use until cancelToast clears the toast.
        if (mToast == null) {
            mToast = new Toast(context);
            // Shown 69dp above the bottom edge, and shown longer in debug builds.
            mToast.setGravity(Gravity.BOTTOM, 0, DimeUtil.getDpSize(context,69));
            mToast.setDuration(HiConfig.isDebug ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            View toastView = LayoutInflater.from(context).inflate(R.layout.toast_custom, null);
            mTvToast = toastView.findViewById(R.id.tv_custom_toast);
            mToast.setView(toastView);
        }

        mTvToast.setText(title);
        mToast.show();
    }

    /**
     * 取消提示
     */
    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
            mTvToast = null;
        }
    }

}
