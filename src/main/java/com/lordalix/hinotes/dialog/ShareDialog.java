/*
 * Share sheet offering PDF, hinotes and PNG targets and a page switch. Clicks on those rows are
 * passed straight to the listener set with setOnItemClickListener, which can read the switch
 * through getPageIsSelect. On tablets it is a fixed-size card, on phones a full-width bottom
 * sheet, and the top layout's dismiss callback closes it.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;

import com.github.iielse.switchbutton.SwitchView;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.widget.SlideTopLayout;

public class ShareDialog extends BaseDialog implements View.OnClickListener {

    SwitchView mPageSwitch;
    View.OnClickListener onClickListener;
    SlideTopLayout mSlideTopLayout;
    public ShareDialog(BaseActivity context) {
        super(context);
        setContentView(R.layout.dialog_share);
        findViewById(R.id.pdf_layout).setOnClickListener(this);
        findViewById(R.id.hinotes_layout).setOnClickListener(this);
        findViewById(R.id.png_layout).setOnClickListener(this);
        mPageSwitch =findViewById(R.id.switch_button);
        mPageSwitch.setOnClickListener(this);
        mSlideTopLayout=findViewById(R.id.share_layout);
        mSlideTopLayout.setOnDismissListener(new SlideTopLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        // The switch starts open, and show() opens it again, so the page choice never carries over
        // between showings.
        mPageSwitch.setOpened(true);
        if(BaseActivity.isPad()) {
            setScreenBaseOnMM(305, 260);
            mSlideTopLayout.setBackgroundResource(R.drawable.bg_card_dialog);
        }else{
            setScreen((int) WindowUtil.WINDOW_WIDTH, DimeUtil.getDpSize(activity,428));
            setBottomOutStyle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pdf_layout:
            case R.id.hinotes_layout:
            // Only these three rows are forwarded; the listener gets the clicked view and can tell
            // the rows apart by its id.
            case R.id.png_layout:
                if(onClickListener!=null)
                    onClickListener.onClick(v);

                break;
        }
    }
    public void setOnItemClickListener( View.OnClickListener listener){
        onClickListener=listener;
    }

    @Override
    public void show() {
        super.show();
        mPageSwitch.setOpened(true);
    }
    public boolean getPageIsSelect(){
        return mPageSwitch.isOpened();
    }
}
