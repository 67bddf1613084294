package com.lordalix.hinotes.view;

/**
 * View of the e-mail sign-up screen; the presenter uses only BaseView.
 */
public interface EmailRegisterView extends BaseView {
}
