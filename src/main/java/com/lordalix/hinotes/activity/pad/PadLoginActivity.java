/*
 * Pad version of the login screen: after the inherited setup it sets the global-login popup
 * background, then passes 523 and 701 to initWindowBaseOnDp.
 */
package com.lordalix.hinotes.activity.pad;

import android.os.Bundle;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.LoginActivity;

public class PadLoginActivity extends LoginActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutBgRes(R.drawable.bg_pad_popup_window_global_login);
        initWindowBaseOnDp(523,701);
    }
}
