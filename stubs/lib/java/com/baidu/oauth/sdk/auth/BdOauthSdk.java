// Stands in for the Baidu OAuth SDK's BdOauthSdk: holds the app's AuthInfo. Plain stand-in: no login page is
// shown, so there are no web cookies to clear.
package com.baidu.oauth.sdk.auth;

import android.content.Context;

public final class BdOauthSdk {
    static AuthInfo authInfo;

    private BdOauthSdk() {
    }

    public static void init(AuthInfo info) {
        authInfo = info;
    }

    public static void clearCookies(Context context) {
    }
}
