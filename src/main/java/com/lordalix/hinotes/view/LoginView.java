package com.lordalix.hinotes.view;

/**
 * View of the phone login screen.
 */
public interface LoginView extends BaseView {

    /**
     * The code was sent; identifyID is the SMS type, "register" for a new phone, "login" otherwise.
     */
    void getMsmSuccess(String phone, String identifyID);
}
