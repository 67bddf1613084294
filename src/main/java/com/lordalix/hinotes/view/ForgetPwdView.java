package com.lordalix.hinotes.view;

/**
 * View of the forgotten-password screen.
 */
public interface ForgetPwdView extends BaseView {

    void sendForgetPwdCodeResult(boolean success, String msg);
}
