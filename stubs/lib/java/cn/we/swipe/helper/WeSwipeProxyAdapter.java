// Stand-in for WeSwipe's WeSwipeProxyAdapter: a RecyclerView adapter that closes the open row before it redraws.
package cn.we.swipe.helper;

import androidx.recyclerview.widget.RecyclerView;

public abstract class WeSwipeProxyAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private WeSwipe mWeSwipe;

    public void setWeSwipe(WeSwipe weSwipe) {
        mWeSwipe = weSwipe;
    }

    public void proxyNotifyDataSetChanged() {
        if (mWeSwipe != null) {
            mWeSwipe.recoverAll();
        }
        notifyDataSetChanged();
    }
}
