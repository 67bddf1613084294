package com.lordalix.hinotes.been.netbeen;

/**
 * Data of ForeignApi.register: {"verified":true} once the code matched and the account exists.
 */
public class EmailRegisterBeen {
    boolean verified;

    public boolean isVerified() {
        return verified;
    }
}
