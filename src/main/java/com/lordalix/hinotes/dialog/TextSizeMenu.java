/*
 * A bottom-anchored popup holding a text-size slider, with its seek area moved sideways to sit
 * under the view that opened it. The slider shows half the text size, and the owner supplies the
 * listener that turns slider values back into sizes. A tap anywhere on the popup's content closes
 * it.
 */
package com.lordalix.hinotes.dialog;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.widget.TextSizeSeekView;

public class TextSizeMenu extends BasePopupWindow{

    TextSizeSeekView mTextSizeSeekView;
    FrameLayout mSeekLayout;

    public TextSizeMenu(BaseActivity activity) {
        super(activity);
        // Uses the same width rule as the text toolbar, 370dp on a pad or full width elsewhere,
        // with a 100dp height.
        setScreen(MyApplication.isPad()?DimeUtil.getDpSize(activity,370):-1,DimeUtil.getDpSize(activity,100));
        setContentView(R.layout.dialog_text_size);
        setOutsideTouchable(false);
        // Made non-focusable only above API 29 (Q); on older versions the default focus setting
        // stays.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.Q){
            setFocusable(false);
        }
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        initView();

    }

    private void initView() {
        mTextSizeSeekView = getContentView().findViewById(R.id.text_size_pre);
        mSeekLayout = getContentView().findViewById(R.id.text_size_layout);

        mTextSizeSeekView.setMix(0.5f);
        // This listener does nothing until setOnProgressListener replaces it.
        mTextSizeSeekView.setOnProgressListener(new TextSizeSeekView.OnProgressListener() {
            @Override
            public void onProgress(float progress) {

            }
        });
        // A tap on any part of the content that the seek view does not consume closes the menu.
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnProgressListener(TextSizeSeekView.OnProgressListener onProgressListener){
        mTextSizeSeekView.setOnProgressListener(onProgressListener);
    }


    public void show(TextView parentView,int size){
        // Integer halving, e.g. size 37 gives slider 18, which TextFunctionMenu maps back to 36.
        mTextSizeSeekView.setProgress(size/2);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSeekLayout.getLayoutParams();
        // Puts the point 201dp into the seek layout under the anchor's horizontal centre, i.e. the
        // anchor's left + half its width - 201dp.
        params.leftMargin = parentView.getLeft()- DimeUtil.getDpSize(activity,201)+parentView.getWidth()/2;
        mSeekLayout.setLayoutParams(params);
        // Skips showing while the activity is finishing, so no window is added to a closing
        // activity.
        if (!activity.isFinishing()){
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT,0,0);
        }
    }
}
