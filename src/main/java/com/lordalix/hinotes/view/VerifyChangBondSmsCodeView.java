package com.lordalix.hinotes.view;

/**
 * View of the code screen of the phone change.
 */
public interface VerifyChangBondSmsCodeView extends BaseView {

    void verifyOldSmsCodeResult(boolean success, String msg);

    void verifyNewSmsCodeResult(boolean success, String msg);

    void resendSmsCodeResult(boolean success, String msg);
}
