// Stand-in for WeSwipe's WeSwipeHelper: only its callback, through which a row's ViewHolder names the view that slides and how far.
package cn.we.swipe.helper;

import android.view.View;

public class WeSwipeHelper {
    public interface SwipeLayoutTypeCallBack {
        float getSwipeWidth();

        View needSwipeLayout();

        View onScreenView();
    }
}
