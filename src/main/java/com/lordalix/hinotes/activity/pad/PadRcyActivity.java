/*
 * Pad version of RcyActivity: after the inherited setup it sets the pad popup background, then
 * passes 523 and 701 to initWindowBaseOnDp.
 */
package com.lordalix.hinotes.activity.pad;

import android.os.Bundle;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.RcyActivity;

public class PadRcyActivity extends RcyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutBgRes(R.drawable.bg_pad_popup_window);
        initWindowBaseOnDp(523,701);
    }
}
