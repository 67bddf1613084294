/*
 * Menu dialog with four cells that report fixed indices to one OnItemClickListener: render 0,
 * config 1, share 2, delete 3, each with null for the other two arguments. On a pad it is a
 * fixed-size window with a dark background. On a phone it is full width, 428dp high and uses the
 * bottom style. Sliding the top layout away dismisses the dialog.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;
import android.view.ViewGroup;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.widget.SlideTopLayout;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

public class NoteMoreDialog extends BaseDialog {

    public NoteMoreDialog(BaseActivity activity) {
        super(activity);
        setContentView(R.layout.layout_dialog_6);
        // initView must run before the size branch, because the pad branch uses mSlideTopLayout,
        // which initView assigns.
        initView();
        if (BaseActivity.isPad()){
            setScreenBaseOnMM(523f,701f);
            mSlideTopLayout.setBackgroundResource(R.drawable.ic_bottom_dialog_bg_dark);
        }else {
            setScreen(ViewGroup.LayoutParams.MATCH_PARENT, DimeUtil.getDpSize(this.activity, 428));
            setBottomOutStyle();
        }
    }

    private void initView(){
        findViewById(R.id.cell_render).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a listener is set.
                if (onItemClickListener!=null){
                    onItemClickListener.onItemClick(0,null,null);
                }
            }
        });
        findViewById(R.id.cell_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener!=null){
                    onItemClickListener.onItemClick(1,null,null);
                }
            }
        });
        mSlideTopLayout=findViewById(R.id.slide_top_layout);
        // Sliding the top layout away closes the whole dialog.
        mSlideTopLayout.setOnDismissListener(new SlideTopLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        findViewById(R.id.cell_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener!=null){
                    onItemClickListener.onItemClick(2,null,null);
                }
            }
        });
        findViewById(R.id.cell_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener!=null){
                    onItemClickListener.onItemClick(3,null,null);
                }
            }
        });
    }

    /**
     * One receiver serves all four cells, and the caller tells the actions apart by index only.
     */
    OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    SlideTopLayout mSlideTopLayout;
}
