/*
 * Builds one guide page from a GuiBeen: inflates the page layout, loads its image with Glide and
 * fills the title and content text. After layout it pushes the title block down by a margin
 * computed from the page's measured height.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.been.GuiBeen;
import com.lordalix.hinotes.util.DimeUtil;

/**
 * 引导页面，显示图片、标题和内容
 */
public class GuiLayout extends LinearLayout {

    LinearLayout mTitleLayout;
    TextView mTitleText;
    TextView mContentText;
    ImageView mGuiImg;
    GuiBeen guiBeen;

    public GuiLayout(Context context, GuiBeen guiBeen) {
        super(context);
        this.guiBeen = guiBeen;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.gui_layout, this, true);
        mTitleLayout = findViewById(R.id.titleLayout);
        mTitleText = findViewById(R.id.titleText);
        mContentText = findViewById(R.id.biaotiText);
        mGuiImg = findViewById(R.id.guiImg);

        // Boxing the value as Integer makes Glide treat it as a drawable resource id.
        Glide.with(getContext()).load(Integer.valueOf(guiBeen.getResources())).into(mGuiImg);
        mTitleText.setText(guiBeen.getTitle());
        mContentText.setText(guiBeen.getContent());
        // Posted so the margin is computed after layout; before that getHeight() returns 0.
        post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitleLayout.getLayoutParams();
                // Margin is 30% of the height left after 385dp: at density 2 and height 1000 px,
                // (1000 - 770) * 0.3 = 69; a shorter page gives a negative margin.
                params.topMargin = (int) ((getHeight() - DimeUtil.getDpSize(getContext(), 385)) * 0.3f);
                mTitleLayout.setLayoutParams(params);
            }
        });

    }
}
