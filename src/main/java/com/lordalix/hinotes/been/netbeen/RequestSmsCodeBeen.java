/*
 * Immutable request body: both values are set once in the constructor and serialized by Gson under
 * the keys phone and type.
 */
package com.lordalix.hinotes.been.netbeen;

/**
 * Body of ApiService.sendPhoneVerificationCode: {"phone":"...","type":"login"|"register"}.
 */
public class RequestSmsCodeBeen {
    String phone;
    String type;

    public RequestSmsCodeBeen(String phone, String type) {
        this.phone = phone;
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public String getType() {
        return type;
    }
}
