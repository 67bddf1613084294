package com.lordalix.hinotes.been.netbeen;

/**
 * Body of ApiService.sendOldPhoneSms, sendNewPhoneGetSms and hadBeenRegistered: {"phone":"..."}.
 */
public class VerifyPhone {
    String phone;

    public VerifyPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
