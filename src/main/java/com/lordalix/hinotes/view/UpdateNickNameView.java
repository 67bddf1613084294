package com.lordalix.hinotes.view;

/**
 * View of the nickname screen.
 */
public interface UpdateNickNameView extends BaseView {

    void setUserInfoResult(boolean success, String msg);
}
