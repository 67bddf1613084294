/*
 * Shows the user center as a 523×701 dp pad popup with its own background, set after the base
 * setup finishes in super.onCreate.
 */
package com.lordalix.hinotes.activity.pad;

import android.os.Bundle;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.UserCenterActivity;

public class PadUserCenterActivity extends UserCenterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowBaseOnDp(523,701);
        setContentLayoutBgRes(R.drawable.bg_pad_popup_window);
    }
}
