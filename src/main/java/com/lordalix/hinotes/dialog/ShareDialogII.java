/*
 * Share sheet where the user picks a format and a page scope and then confirms. Only share_ok
 * reports the choice to OnShareListener, as the type code, isCurrentPage and the page switch
 * state. Each format row shows its own check image, hides the other three and sets mShareType.
 * Choosing video forces the current-page scope, and the all-pages row is ignored while video is
 * selected. Tablets get a fixed-size card and phones a full-width bottom sheet.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;
import android.widget.ImageView;

import com.github.iielse.switchbutton.SwitchView;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.widget.SlideTopLayout;

public class ShareDialogII extends BaseDialog implements View.OnClickListener {
    /**
     * Consecutive type codes 1 to 4, passed as the first onShare argument.
     */
    public static final int  SHARE_TYPE_PDF=1;
    public static final int  SHARE_TYPE_HN=SHARE_TYPE_PDF+1;
    public static final int  SHARE_TYPE_JPG=SHARE_TYPE_HN+1;
    public static final int  SHARE_TYPE_VIDEO=SHARE_TYPE_JPG+1;
    SlideTopLayout mSlideTopLayout;
    SwitchView mPageSwitch;
    ImageView mCurrentPageImg;
    ImageView mAllPageImg;
    ImageView mPdfImg;
    ImageView mHinoteImg;
    ImageView mJpgImg;
    ImageView mVideoImg;
    /**
     * Start as PDF and current page. show() resets only the page switch, so a reopened dialog
     * keeps the last format and scope.
     */
    int mShareType=1;
    boolean isCurrentPage=true;
    OnShareListener onShareListener;
    public ShareDialogII(BaseActivity context) {
        super(context);
        setContentView(R.layout.dialog_share_ii);
        initView();
        if(BaseActivity.isPad()) {
            setScreenBaseOnMM(523, 701);
            mSlideTopLayout.setBackgroundResource(R.drawable.bg_card_dialog);
        }else{
            setScreen((int) WindowUtil.WINDOW_WIDTH, DimeUtil.getDpSize(activity,538));
            setBottomOutStyle();
        }
    }
    private void initView(){
        mCurrentPageImg = findViewById(R.id.iv_current);
        mAllPageImg = findViewById(R.id.iv_all);
        mPdfImg = findViewById(R.id.iv_pdf);
        mHinoteImg = findViewById(R.id.iv_hn);
        mJpgImg = findViewById(R.id.iv_jpg);
        mVideoImg = findViewById(R.id.iv_video);
        mPageSwitch = findViewById(R.id.switch_button);
        mSlideTopLayout = findViewById(R.id.share_layout);
        findViewById(R.id.current_text).setOnClickListener(this);
        findViewById(R.id.all_layout).setOnClickListener(this);
        findViewById(R.id.pdf_layout_ii).setOnClickListener(this);
        findViewById(R.id.hinotes_layout_ii).setOnClickListener(this);
        findViewById(R.id.png_layout_ii).setOnClickListener(this);
        findViewById(R.id.video_layout).setOnClickListener(this);
        findViewById(R.id.cancel_ib).setOnClickListener(this);
        findViewById(R.id.share_ok).setOnClickListener(this);
        mPageSwitch.setOnClickListener(this);
        // When the top layout reports a dismiss, the dialog closes through the same dismiss() as
        // the cancel button.
        mSlideTopLayout.setOnDismissListener(new SlideTopLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        mPageSwitch.setOpened(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pdf_layout_ii:
                mPdfImg.setVisibility(View.VISIBLE);
                mHinoteImg.setVisibility(View.GONE);
                mJpgImg.setVisibility(View.GONE);
                mVideoImg.setVisibility(View.GONE);
                mShareType=SHARE_TYPE_PDF;
                break;
            case R.id.hinotes_layout_ii:
                mPdfImg.setVisibility(View.GONE);
                mHinoteImg.setVisibility(View.VISIBLE);
                mJpgImg.setVisibility(View.GONE);
                mVideoImg.setVisibility(View.GONE);
                mShareType=SHARE_TYPE_HN;
                break;
            case R.id.png_layout_ii:
                mPdfImg.setVisibility(View.GONE);
                mHinoteImg.setVisibility(View.GONE);
                mJpgImg.setVisibility(View.VISIBLE);
                mVideoImg.setVisibility(View.GONE);
                mShareType=SHARE_TYPE_JPG;
                break;
            case R.id.share_ok:
                if(onShareListener!=null)
                    onShareListener.onShare(mShareType,isCurrentPage,mPageSwitch.isOpened());
                break;
            case R.id.video_layout:
                mPdfImg.setVisibility(View.GONE);
                mHinoteImg.setVisibility(View.GONE);
                mJpgImg.setVisibility(View.GONE);
                mVideoImg.setVisibility(View.VISIBLE);
                mShareType=SHARE_TYPE_VIDEO;
                mCurrentPageImg.setImageResource(R.drawable.ic_audio_tag_unselect);
                mAllPageImg.setImageResource(R.drawable.ic_audio_tag_select);
                // Video allows only the current-page scope, so it is forced here and the
                // all_layout case refuses to change it.
                isCurrentPage=true;
                break;
            case R.id.current_text:
                mCurrentPageImg.setImageResource(R.drawable.ic_audio_tag_unselect);
                mAllPageImg.setImageResource(R.drawable.ic_audio_tag_select);
                isCurrentPage=true;
                break;
            case R.id.cancel_ib:
                dismiss();
                break;
            case R.id.all_layout:
                // Blocked while video is selected, otherwise switches to all pages. For example,
                // after choosing video, tapping all pages leaves isCurrentPage true.
                if(mShareType!=SHARE_TYPE_VIDEO) {
                    mCurrentPageImg.setImageResource(R.drawable.ic_audio_tag_select);
                    mAllPageImg.setImageResource(R.drawable.ic_audio_tag_unselect);
                    isCurrentPage = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        mPageSwitch.setOpened(true);
    }

    public void setOnShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }
    public interface OnShareListener{
        void onShare(int type,boolean isCurrentPage,boolean isShowPage);
    }
}
