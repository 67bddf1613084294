/*
 * Shows a web document in a sliding window, with the URL and title taken from intent extras.
 * onCreate sizes the window for pad or phone before bindView finds the views, loads the URL into
 * the WebView and wires the back button and the top layout's dismiss to finish the screen.
 */
package com.lordalix.hinotes.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.presenter.BasePresenter;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.widget.SlideTopLayout;

/**
 * 用户协议，隐私策略
 * @ClassName: PrivacyPolicyActivity
 */
public class PrivacyPolicyActivity extends BaseActivity {
    WebView mWebView;
    String url = "";
    SlideTopLayout mSlideTopLayout;
    TextView mTitleText;

    private void bindView() {
        mWebView = findViewById(R.id.wb_privacy);
        mSlideTopLayout = findViewById(R.id.slide_top_policy);
        mSlideTopLayout.setOnDismissListener(new SlideTopLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        url = getIntent().getStringExtra("url");
        mTitleText = findViewById(R.id.tv_title);
        mWebView.loadUrl(url);
        // When no "title" extra is given, the title view keeps the text from its layout.
        if (getIntent().getStringExtra("title")!=null){
            mTitleText.setText(getIntent().getStringExtra("title"));
        }
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // On pads the window gets a background drawable and is sized with 523 and 701 through
        // initWindowBaseOnDp. On phones it takes full width and the window height less
        // DimeUtil.getDpSize(this, 85), with the bottom style applied.
        if(isPad()){
            setContentLayoutBgRes(R.drawable.pages_buttom);
            initWindowBaseOnDp(523, 701);
        }else {
            initWindow(WindowManager.LayoutParams.MATCH_PARENT, (int) (WindowUtil.WINDOW_HEIGHT- DimeUtil.getDpSize(this,85)));
            setBottomOutStyle();
        }
        // Runs after setContentView so the view lookups in bindView find the inflated layout.
        bindView();
    }

    @Override
    public BasePresenter initPresenter() {
        // No presenter: this screen only displays a page.
        return null;
    }

    /**
     * Puts the "url" and "title" extras that bindView reads.
     */
    public static void startPrivacyPolicyActivity(Context context, String url,String title){
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }

}
