package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.view.DriveSettingView;

/**
 * Presenter of the cloud-drive settings screen. The drives run their own requests through
 * addDisposable of whichever activity they are attached to.
 */
public class DriveSettingPresenter extends BasePresenter<DriveSettingView> {
    public DriveSettingPresenter(BaseActivity context) {
        super(context);
    }
}
