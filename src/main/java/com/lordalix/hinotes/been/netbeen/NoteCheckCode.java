package com.lordalix.hinotes.been.netbeen;

/**
 * Body of ApiService.noteCheckCode: the phone bound to the pen and the code sent to it.
 */
public class NoteCheckCode {
    String phone;
    String code;

    public NoteCheckCode(String phone, String code) {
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
