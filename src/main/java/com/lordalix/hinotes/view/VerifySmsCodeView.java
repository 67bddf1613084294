package com.lordalix.hinotes.view;

/**
 * View of the code screen of login, sign-up and password reset.
 */
public interface VerifySmsCodeView extends BaseView {

    void loginResult(boolean success, String msg);

    void getMsmResult(boolean success, String msg);

    void registerResult(boolean success);

    /**
     * @param tokenOrMsg the reset token on success, otherwise the message
     */
    void forgetPwdResult(boolean success, String tokenOrMsg);
}
