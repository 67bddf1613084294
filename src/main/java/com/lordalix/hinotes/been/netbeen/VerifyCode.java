package com.lordalix.hinotes.been.netbeen;

/**
 * Body of ApiService.verifyOldPhoneCode: {"code":"..."}; the server knows the old phone from the session.
 */
public class VerifyCode {
    String code;

    public VerifyCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
