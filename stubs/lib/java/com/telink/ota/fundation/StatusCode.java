// Stands in for the Telink OTA library's StatusCode: the outcome codes of an OTA run (0 success, 1 started).
package com.telink.ota.fundation;

public enum StatusCode {
    SUCCESS(0x00, "ota success"),
    STARTED(0x01, "ota started"),
    BUSY(0x04, "ota busy"),
    FAIL_PARAMS_ERR(0x10, "ota params err"),
    FAIL_CONNECTION_INTERRUPT(0x11, "connection interrupt"),
    FAIL_SERVICE_NOT_FOUND(0x13, "ota service not found");

    private final int code;
    private final String desc;

    StatusCode(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
