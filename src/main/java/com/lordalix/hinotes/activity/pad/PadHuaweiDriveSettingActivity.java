/*
 * Reuses the drive settings screen, changing only its background to a popup-window drawable and
 * setting the window size in dp once the parent's setup has run.
 */
package com.lordalix.hinotes.activity.pad;

import android.os.Bundle;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.DriveSettingActivity;

public class PadHuaweiDriveSettingActivity extends DriveSettingActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutBgRes(R.drawable.bg_pad_popup_window);
        initWindowBaseOnDp(523,701);
    }
}
