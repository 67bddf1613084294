package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.view.SettingView;

/**
 * Presenter of the settings menu; the screen does its work itself.
 */
public class SettingPresenter extends BasePresenter<SettingView> {

    public SettingPresenter(BaseActivity activity) {
        super(activity);
    }
}
