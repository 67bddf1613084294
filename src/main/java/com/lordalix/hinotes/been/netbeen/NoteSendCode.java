package com.lordalix.hinotes.been.netbeen;

/**
 * Body of ApiService.noteSendCode: {"phone":"..."}, the phone bound to the pen.
 */
public class NoteSendCode {
    String phone;

    public NoteSendCode(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
