package com.lordalix.hinotes.been.netbeen;

/**
 * Envelope of the account server (HiConfig.LOGIN_URL) and of OwnerApi.getHardwareVersion:
 * {"success":true,"errorCode":0,"message":"","data":...}.
 * Error codes read by the app: 1003 session expired, 1005 / 1009 wrong code, 1013 phone already
 * used, 2000 other refusal, 9999 treated as logged in by checkLoginStatus.
 */
public class NetResult<T> {
    boolean success;
    int errorCode;
    String message;
    T data;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
