package com.lordalix.hinotes.been.netbeen;

/**
 * Body of ApiService.verifyNewPhoneCode: the new phone and the code sent to it. The presenter
 * names its arguments (smsCode, phone), but VerifyChangBondSmsCodeActivity passes (phone, code),
 * so the values arrive in this order.
 */
public class VerifyNewCode {
    String phone;
    String code;

    public VerifyNewCode(String phone, String code) {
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
