/*
 * Presenter of the launcher screen, adding nothing to BasePresenter's view and request handling.
 */
package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.view.LauncherView;

public class LauncherPresenter extends BasePresenter<LauncherView> {

    public LauncherPresenter(BaseActivity context) {
        super(context);
    }
}
