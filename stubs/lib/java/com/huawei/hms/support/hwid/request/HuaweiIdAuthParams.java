// Stands in for HMS Core's HuaweiIdAuthParams: what a HUAWEI ID sign-in asks for (here, whether an access token).
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams(false);

    private final boolean accessToken;

    HuaweiIdAuthParams(boolean accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isAccessTokenRequested() {
        return accessToken;
    }
}
