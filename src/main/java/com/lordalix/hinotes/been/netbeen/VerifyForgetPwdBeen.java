package com.lordalix.hinotes.been.netbeen;

/**
 * Data of ForeignApi.verifyForgetPwdCode: the one-time token that ForeignApi.resetPwd takes.
 */
public class VerifyForgetPwdBeen {
    String token;

    public String getToken() {
        return token;
    }
}
