package com.lordalix.hinotes.been.netbeen;

/**
 * Envelope of the owner server (HiConfig.OWNER_URL): {"code":0,"msg":"","data":...}. Code 0 is
 * success; 1 or 3005 from getUser means the profile does not exist yet, 2008 from getMacMobile
 * means no phone is bound to the pen.
 */
public class ONetResult<T> {
    int code;
    String msg;
    T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
