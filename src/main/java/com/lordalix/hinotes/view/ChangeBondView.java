package com.lordalix.hinotes.view;

/**
 * View of the first step of changing the bound phone.
 */
public interface ChangeBondView extends BaseView {

    void sendOldSmsResult(boolean success, String msg);

    void sendNewSmsResult(boolean success, String msg);
}
