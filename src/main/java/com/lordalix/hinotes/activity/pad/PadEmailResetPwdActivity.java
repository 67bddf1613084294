/*
 * Pad version of the email reset-password screen: after the inherited setup it passes 523 and 701
 * to initWindowBaseOnDp and sets the pad popup background.
 */
package com.lordalix.hinotes.activity.pad;

import android.os.Bundle;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.EmailResetPwdActivity;

public class PadEmailResetPwdActivity extends EmailResetPwdActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowBaseOnDp(523,701);
        setContentLayoutBgRes(R.drawable.bg_pad_popup_window);
    }
}
