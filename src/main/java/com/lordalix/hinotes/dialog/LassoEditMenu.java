/*
 * A popup bar of lasso actions (adjust, cut, copy, delete) that reports taps to an
 * OnItemClickListener by index 0 to 3. Which layout is inflated depends on the language resource:
 * four listed values get the plain bar, and all others get a bar with a fold button that slides
 * the HorizontalSlideMenuLayout left or right. show places the popup centred on a tap point and
 * moves the small triangle so it points at that spot even when the tap is near a window edge.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.widget.HorizontalSlideMenuLayout;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

public class LassoEditMenu extends BasePopupWindow implements View.OnClickListener {
    View mTriangleBtn;
    HorizontalSlideMenuLayout mSlideMenuLayout;
    FrameLayout mFoldBtn;
    OnItemClickListener onItemClickListener;
    ImageView mFoldImg;
    private void bindView() {
        mTriangleBtn=getContentView().findViewById(R.id.triangle_view);
        mSlideMenuLayout = getContentView().findViewById(R.id.slide_menu_layout);
        getContentView().findViewById(R.id.adjust_btn).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.cut_btn).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.copy_btn).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.delete_btn).setOnClickListener(this::onClick);
        // The call is posted so the width is read after layout, when getWidth reports the laid-out
        // size.
        getContentView().post(new Runnable() {
            @Override
            public void run() {
                mSlideMenuLayout.setContentWidth((getContentView().getWidth()));
            }
        });
    }

    public LassoEditMenu(BaseActivity context) {
        super(context);
        // If the activity is null or finishing, no layout is set and no views are bound.
        if (initContentView()) {
            bindView();
        }
    }

    public void setAdjustmentEnable(boolean enable) {
        if (enable) {
            getContentView().findViewById(R.id.adjust_btn).setBackgroundResource(R.drawable.bg_area_edit_info_bar_icon_selected);
        } else {
            getContentView().findViewById(R.id.adjust_btn).setBackgroundResource(R.drawable.bg_area_edit_info_bar_icon_not_selected);
        }
        // Besides disabling clicks, this swaps the background so the disabled state is visible.
        getContentView().findViewById(R.id.adjust_btn).setEnabled(enable);
    }

    private boolean initContentView() {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // The resource value is compared exactly, so any value not listed here falls through to
        // the fold layout.
        switch (activity.getResources().getString(R.string.language)) {
            case "zh":
            case "zh-r":
            case "ko":
            case "th":
                initUnfoldView();
                break;
            default:
                initFoldView();
                break;
        }
        return true;
    }

    private void initFoldView() {
        setContentView(R.layout.pop_menu_lasso_edit_fold_bar);
        setScreenBaseOnMM(313, 42);
        mFoldBtn=getContentView().findViewById(R.id.fold_btn);
        mFoldImg=getContentView().findViewById(R.id.fold_arrow_img);
        mFoldBtn.setOnClickListener(this::onClick);
    }

    public void initUnfoldView() {
        setContentView(R.layout.pop_menu_lasso_edit_bar);
        setScreenBaseOnMM(265, 42);
    }

    public void show(View anchor,float x,float y) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTriangleBtn.getLayoutParams();
        // The triangle's margin is in the popup's own pixels, less 7 dp. For example, with a popup
        // width of 300 and a window of 1000: x=100 gives 100, x=950 gives 300-(1000-950)=250, and
        // x=500 gives 150, the centre, each minus 7 dp.
        if (x<getWidth()/2) {//x<该布局宽的一半
            layoutParams.leftMargin=((int)x)-DimeUtil.getDpSize(activity,7);//居左
        } else if (x>WindowUtil.WINDOW_WIDTH-getWidth()/2){//x>窗口宽-该布局宽的一半
            layoutParams.leftMargin=((int)(getWidth()-(WindowUtil.WINDOW_WIDTH-x)))-DimeUtil.getDpSize(activity,7);//居右
        } else {
            layoutParams.leftMargin=getWidth()/2-DimeUtil.getDpSize(activity,7);//居中
        }
        mTriangleBtn.setLayoutParams(layoutParams);
        // The x offset centres the popup on x. The y offset is y less 20 dp, both measured from
        // the anchor's bottom-left corner as showAsDropDown does.
        showAsDropDown(anchor,  ((int)x)-getWidth()/2,((int)y)-DimeUtil.getDpSize(activity,20));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adjust_btn:
                if (onItemClickListener != null) {
                    // Indices 0 to 3 stand for adjust, cut, copy and delete, and the other two
                    // arguments are always null.
                    onItemClickListener.onItemClick(0, null, null);
                }
                break;
            case R.id.cut_btn:
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(1, null, null);
                }
                break;
            case R.id.copy_btn:
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(2, null, null);
                }
                break;
            case R.id.delete_btn:
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(3, null, null);
                }
                break;
            case R.id.fold_btn:
                // A left edge of 0 is treated as the unfolded position. A tap then scrolls left
                // and shows the selected style; otherwise it scrolls right and shows the folded
                // style.
                if (mSlideMenuLayout.getLeft() == 0) {
                    mSlideMenuLayout.scrollToLeft();
                    mFoldBtn.setBackgroundResource(R.drawable.bg_area_edit_info_bar_icon_selected);
                    mFoldImg.setImageResource(R.drawable.ic_arrow_right_not_fold);
                } else {
                    mSlideMenuLayout.scrollToRight();
                    mFoldBtn.setBackgroundResource(R.drawable.bg_area_edit_info_bar_btn_folded);
                    mFoldImg.setImageResource(R.drawable.ic_arrow_left_fold);
                }
                break;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


}
