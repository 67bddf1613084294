/*
 * A small popup with three text actions (enter, delete, edit) that forwards each tap to a listener
 * as index 0, 1 or 2, with no view or data passed. show() centres the popup on a touch point and
 * moves its triangle pointer so it stays under that point when the popup is pushed against a
 * screen edge.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;
import android.widget.FrameLayout;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

public class TextEditMenu extends BasePopupWindow implements View.OnClickListener {

    View mTriangleBtn;
    OnItemClickListener onItemClickListener;

    public TextEditMenu(BaseActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_text_edit);
        // -2 is WRAP_CONTENT for the width; the height is fixed at 42dp.
        setScreen(-2,DimeUtil.getDpSize(activity,42));
        initView();
    }

    private void initView() {
        mTriangleBtn = getContentView().findViewById(R.id.text_edit_triangle);
        getContentView().findViewById(R.id.text_edit_enter).setOnClickListener(this);
        getContentView().findViewById(R.id.text_edit_delete).setOnClickListener(this);
        getContentView().findViewById(R.id.text_edit_edit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_edit_enter:{
                if (onItemClickListener !=null){
                    onItemClickListener.onItemClick(0,null,null);
                }
                break;
            }
            case R.id.text_edit_delete:{
                if (onItemClickListener !=null){
                    onItemClickListener.onItemClick(1,null,null);
                }
                break;
            }
            case R.id.text_edit_edit:{
                if (onItemClickListener !=null){
                    onItemClickListener.onItemClick(2,null,null);
                }
                break;
            }
        }
    }

    public void show(View parentView, float x, float y){
        int cw;
        // Before the first layout the content width is 0, so an assumed width of 265dp stands in
        // for it.
        if (getContentView().getWidth()==0){
            cw = DimeUtil.getDpSize(activity,265);
        }else{
            cw = getContentView().getWidth();
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTriangleBtn.getLayoutParams();
        int half = cw/2;
        float v = WindowUtil.WINDOW_WIDTH - half;
        // Near the left edge the popup is treated as starting at x = 0, so the pointer goes at x
        // itself, moved 7dp left to centre its own width.
        if (x<half){
            params.leftMargin = ((int)x)-DimeUtil.getDpSize(activity,7);
        }else if (x>v){
            int vv = (int) (cw-(WindowUtil.WINDOW_WIDTH -x));
            params.leftMargin = vv - DimeUtil.getDpSize(activity,7);
        }else{
            // Otherwise the popup is centred on x, so the pointer sits in the middle of the popup.
            params.leftMargin = half - DimeUtil.getDpSize(activity,7);
        }

        mTriangleBtn.setLayoutParams(params);
        // The offset x - half centres the popup on x, and y is raised by 20dp.
        showAsDropDown(parentView, ((int)x)-half, ((int)y)-DimeUtil.getDpSize(activity,20));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
}
