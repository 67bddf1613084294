package com.lordalix.hinotes.been.netbeen;

/**
 * Body of ApiService.register: {"phone":"...","code":"..."} with the SMS code.
 */
public class Register {
    String phone;
    String code;

    public Register(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }

    public String getPhone() {
        return phone;
    }

    public String getCode() {
        return code;
    }
}
