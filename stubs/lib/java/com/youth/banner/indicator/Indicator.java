// Stand-in for Banner's Indicator: a view that shows how many pages a Banner has and which one is current.
package com.youth.banner.indicator;

import android.view.View;

public interface Indicator {
    View getIndicatorView();

    void onPageChanged(int count, int currentPosition);

    void onPageSelected(int position);
}
