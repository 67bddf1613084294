// Stands in for the Baidu OAuth SDK's AuthInfo: the app's authorization settings (only the app key is checked).
package com.baidu.oauth.sdk.auth;

import android.content.Context;

public class AuthInfo {
    final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }
}
