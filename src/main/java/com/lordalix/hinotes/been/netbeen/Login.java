package com.lordalix.hinotes.been.netbeen;

/**
 * Body of ApiService.login: {"phone":"...","code":"..."} with the SMS code.
 */
public class Login {
    String phone;
    String code;

    public Login(String phone, String code) {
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
