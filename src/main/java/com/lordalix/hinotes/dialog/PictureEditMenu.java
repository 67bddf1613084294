/*
 * Popup offering copy and delete for a picture. Copy reports position 0 and delete reports
 * position 1 to the OnItemClickListener, with null for the other arguments. Clicks do nothing
 * while no listener is set.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

/**
 *图片编辑菜单
 */
public class PictureEditMenu extends BasePopupWindow {

    private OnItemClickListener onItemClickListener;


    public PictureEditMenu(BaseActivity activity) {
        super(activity);

        setContentView(R.layout.pop_picture_edit);

        setScreenBaseOnMM(120.0f, 42.0f);

        getContentView().findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(0,null,null);
                }
            }
        });

        getContentView().findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(1,null,null);
                }
            }
        });
    }

    /**
     * x and y are offsets from the anchor. The popup's centre lands x to the right of the anchor's
     * centre, and its bottom edge lands y below the anchor's top, because the offsets cancel the
     * anchor height and add the popup height.
     */
    public void show(View view, float x, float y) {


        showAsDropDown(view,
                (int) x - ((getWidth() / 2) - (view.getWidth() / 2)),(int) y - (view.getHeight()+getHeight()));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
