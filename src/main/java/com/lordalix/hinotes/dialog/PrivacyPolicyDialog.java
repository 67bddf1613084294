/*
 * Bottom-anchored dialog that loads a policy page from the app's assets into a WebView. It loads
 * the Chinese user agreement for "zh" or "zh-r" language resources and the English page otherwise.
 * It closes from the close button or when the SlideTopLayout content reports its own dismiss.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;
import android.webkit.WebView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.widget.SlideTopLayout;

public class PrivacyPolicyDialog extends BaseDialog{

    SlideTopLayout mSlideTopLayout;
    WebView mWebView;

    private void bindView() {
        mWebView = findViewById(R.id.dlg_privacy_policy_web_view);
        mSlideTopLayout = findViewById(R.id.dlg_privacy_policy_content);
        mSlideTopLayout.setOnDismissListener(new SlideTopLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                PrivacyPolicyDialog.this.dismiss();
            }
        });

        // Uses the same language rule as PolicyDialog, checking the language string resource for
        // the two Chinese values.
        if (activity.getResources().getString(R.string.language).equals("zh")
                || activity.getResources().getString(R.string.language).equals("zh-r")) {
            //中文链接
            mWebView.loadUrl("file:///android_asset/web/user_agreement_zh.html");
        } else {
            //英文链接
            mWebView.loadUrl("file:///android_asset/web/privacy_policy_en.html");
        }

        findViewById(R.id.dlg_privacy_policy_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyPolicyDialog.this.dismiss();
            }
        });
    }


    public PrivacyPolicyDialog(BaseActivity activity) {
        super(activity);
        setContentView(R.layout.dlg_privacy_policy);
        setBottomOutStyle();
        // Height is the stored window height less 85 dp.
        setScreen(-1,(int) (WindowUtil.WINDOW_HEIGHT - DimeUtil.getDpSize(activity,85)));

        // Bound after setContentView so the view lookups find the layout's views.
        bindView();
    }
}
