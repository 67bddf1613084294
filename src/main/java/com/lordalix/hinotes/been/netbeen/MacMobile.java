package com.lordalix.hinotes.been.netbeen;

/**
 * Data of OwnerApi.getMacMobile: the phone (or, in foreign builds, the email) the pen is bound
 * to. A null data means the pen is not bound.
 */
public class MacMobile {
    String mobile;

    public String getMobile() {
        return mobile;
    }
}
