/*
 * Previews a two-part split of a page in a dialog: the caller hands in the page's PageInfo and
 * sets up to two content bitmaps, and show() draws each bitmap over a page image and background
 * color taken from that PageInfo. Cancel only dismisses the dialog. The OK text is exposed through
 * a getter so the caller can attach its own action.
 */
package com.lordalix.hinotes.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.PageInfo;

public class SplitPreDialog extends BaseDialog{
    TextView mCancelText;
    TextView mOkText;
    ImageView mPage1;
    ImageView mContent1;
    ImageView mPage2;
    ImageView mContent2;
    Bitmap bm1;
    Bitmap bm2;
    PageInfo mPageInfo;
    public SplitPreDialog(BaseActivity activity, PageInfo pageInfo) {
        super(activity);
        setContentView(R.layout.dialog_part_preview);
        // Fixes the dialog size through the base class before the views are looked up.
        setScreenBaseOnMM(423,378);
        mPageInfo = pageInfo;
        initView();
    }

    private void initView() {
        mCancelText = findViewById(R.id.dialog_part_preview_cancel);
        mOkText = findViewById(R.id.dialog_part_preview_ok);
        mPage1 = findViewById(R.id.dialog_part_preview_page1);
        mContent1 = findViewById(R.id.dialog_part_preview_content1);
        mPage2 = findViewById(R.id.dialog_part_preview_page2);
        mContent2 = findViewById(R.id.dialog_part_preview_content2);
        mCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public TextView getCancelText() {
        return mCancelText;
    }

    public TextView getOkText() {
        return mOkText;
    }

    /**
     * Only stored here and applied in show(), so it must be set before the dialog is shown to take
     * effect.
     */
    public void setBm1(Bitmap bm1) {
        this.bm1 = bm1;
    }

    public void setBm2(Bitmap bm2) {
        this.bm2 = bm2;
    }

    @Override
    public void show() {
        super.show();
        // A null bitmap leaves that content view with whatever image it already had.
        if (bm1 !=null){
            mContent1.setImageBitmap(bm1);
        }
        if (bm2 !=null){
            mContent2.setImageBitmap(bm2);
        }
        // Both halves get the same small page resource and background color, so they look like one
        // page cut in two.
        mPage1.setImageResource(mPageInfo.takePageSmallResources());
        mPage1.setBackgroundColor(mPageInfo.getPageBgColor());
        mPage2.setImageResource(mPageInfo.takePageSmallResources());
        mPage2.setBackgroundColor(mPageInfo.getPageBgColor());
    }
}
