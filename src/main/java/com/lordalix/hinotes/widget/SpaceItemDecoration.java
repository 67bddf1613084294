/*
 * Adds spacing to grid items: a left offset that grows by column and a 10dp top gap for every item
 * past the first row. Example: space 30 with 3 columns gives a step of 30/2 - 30/3 = 5, so the
 * left offsets are 0, 5 and 10 px.
 */
package com.lordalix.hinotes.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalix.hinotes.util.DimeUtil;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private Activity mContext;
    private int mColumnCount;

    public SpaceItemDecoration(int space, Activity context,int columnCount){
        this.space=space;
        mContext=context;
        mColumnCount=columnCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int columnPosition = parent.getChildAdapterPosition(view) % mColumnCount;
        // Integer division is applied before subtracting; mColumnCount must be at least 2, because
        // 1 makes mColumnCount - 1 zero.
        outRect.left = columnPosition * (space / (mColumnCount - 1) - space / mColumnCount);
        int rowPosition=parent.getChildAdapterPosition(view);
        // Adapter positions below mColumnCount are the first row and get no top gap.
        if(rowPosition>=mColumnCount){
            outRect.top = DimeUtil.dip2px(mContext,10);
        }else{
            outRect.top =0;
        }
    }

}
