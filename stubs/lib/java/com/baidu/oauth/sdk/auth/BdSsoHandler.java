// Stands in for the Baidu OAuth SDK's BdSsoHandler. Plain sign-in stand-in: authorize() authorizes its one test
// account at once (on the main thread, after the call returns) and hands back the authorization code
// TEST_AUTH_CODE; it fails when BdOauthSdk.init was not called or no app key is set. No
// activity is started, so authorizeCallBack has nothing to receive.
package com.baidu.oauth.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.baidu.oauth.sdk.callback.BdOauthCallback;
import com.baidu.oauth.sdk.dto.BdOauthDTO;
import com.baidu.oauth.sdk.result.BdOauthResult;

public class BdSsoHandler {
    public static final String TEST_AUTH_CODE = "stand-in-baidu-auth-code";

    public BdSsoHandler(Activity activity) {
    }

    public void authorize(final BdOauthDTO dto, final BdOauthCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AuthInfo info = BdOauthSdk.authInfo;
            if (info == null || info.appKey == null || info.appKey.isEmpty()) {
                callback.onFailure(new BdOauthResult(null));
            } else {
                callback.onSuccess(new BdOauthResult(TEST_AUTH_CODE));
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
