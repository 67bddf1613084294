package com.lordalix.hinotes.view;

/**
 * View of the user centre; logout and account deletion both report here.
 */
public interface UserCenterView extends BaseView {

    void logoutResult(boolean success, String msg);
}
