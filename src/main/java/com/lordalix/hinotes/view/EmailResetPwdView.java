package com.lordalix.hinotes.view;

/**
 * View of the new-password screen; the presenter uses only BaseView.
 */
public interface EmailResetPwdView extends BaseView {
}
