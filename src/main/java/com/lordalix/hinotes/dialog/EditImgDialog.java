/*
 * Shows a picture-cutting dialog built around a CutOutPictureView. The caller passes a photo with
 * setPhotoBeen. Two cards switch the view between free and rectangular cutting, and the submit
 * button hands the view's current bitmap to the callback set with setOnBitmapCallback. On a pad
 * the dialog is a fixed-size window; otherwise it fills the width and most of the height and
 * slides in from the bottom. Closing goes through the close button or the SlideTopLayout's dismiss
 * listener.
 */
package com.lordalix.hinotes.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.PhotoBeen;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.widget.CutOutPictureView;
import com.lordalix.hinotes.widget.SlideTopLayout;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;

public class EditImgDialog extends BaseDialog implements View.OnClickListener {
    CutOutPictureView mCoView;
    CardView mFreeCard;
    CardView mRectCard;
    TextView mFreeText;
    TextView mRectText;
    SlideTopLayout mSlideTopLayout;
    OnDataCallBack onBitmapCallback;
    public EditImgDialog(BaseActivity context) {
        super(context);
        setContentView(R.layout.dialog_edit_img);
        if (BaseActivity.isPad()){
            setScreenBaseOnMM(523, 701);
            getContentView().setBackgroundResource(R.drawable.background_match_parent_top);
        }else {
            // Height is the stored window height minus 10 dp, and the cast drops any fraction of a
            // pixel.
            setScreen(ViewGroup.LayoutParams.MATCH_PARENT, (int) (WindowUtil.WINDOW_HEIGHT-DimeUtil.getDpSize(activity,10)));
            setBottomOutStyle();
        }
        // initView must run after setContentView, because every findViewById lookup resolves
        // against that layout.
        initView();
    }

    private void initView() {
        mFreeCard = findViewById(R.id.free_card);
        mRectCard = findViewById(R.id.rect_card);
        mFreeText = findViewById(R.id.edit_free_text);
        mRectText = findViewById(R.id.edit_rect_text);
        mCoView = findViewById(R.id.cutOutPictureView);
        findViewById(R.id.close_btn).setOnClickListener(this::onClick);
        findViewById(R.id.submit_btn).setOnClickListener(this::onClick);
        mRectCard.setOnClickListener(this::onClick);
        mFreeCard.setOnClickListener(this::onClick);
        mSlideTopLayout=findViewById(R.id.slide_top_layout);
        mSlideTopLayout.setOnDismissListener(new SlideTopLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });

    }
    /**
     * Call this after construction and before the user submits; it only forwards the photo to the
     * cutting view.
     */
    public void setPhotoBeen(PhotoBeen photoBeen) {
        mCoView.setPhotoBeen(photoBeen);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                dismiss();
                break;
            case R.id.submit_btn:
                //结束编辑，将裁剪的图片通过回调返回。
                Bitmap bitmap = mCoView.getBitmap();
                // Submit does not dismiss the dialog. If no callback is set, the cut bitmap is
                // dropped and the dialog stays open.
                if (onBitmapCallback != null) {
                    onBitmapCallback.onCallBack(bitmap);
                }
                break;
            case R.id.free_card:
                // Each card click restyles both cards, so after it the tapped one is white with
                // blue text and the other is grey, and then the view's cutting mode is switched.
                mFreeCard.setCardBackgroundColor(Color.WHITE);
                mFreeText.setTextColor(Color.parseColor("#ff3783f5"));
                mRectCard.setCardBackgroundColor(Color.parseColor("#F7F7F8"));
                mRectText.setTextColor(Color.parseColor("#ff59606a"));
                mCoView.setEdMode(CutOutPictureView.MODE_FREE);
                break;
            case R.id.rect_card:
                mFreeCard.setCardBackgroundColor(Color.parseColor("#F7F7F8"));
                mFreeText.setTextColor(Color.parseColor("#ff59606a"));
                mRectCard.setCardBackgroundColor(Color.WHITE);
                mRectText.setTextColor(Color.parseColor("#ff3783f5"));
                mCoView.setEdMode(CutOutPictureView.MODE_RECT);
                break;
        }
    }


    public void setOnBitmapCallback(OnDataCallBack onBitmapCallback) {
        this.onBitmapCallback = onBitmapCallback;
    }
}
