// Stands in for the Baidu OAuth SDK's BdOauthCallback: the outcome of an authorization.
package com.baidu.oauth.sdk.callback;

import com.baidu.oauth.sdk.result.BdOauthResult;

public interface BdOauthCallback {

    void onSuccess(BdOauthResult result);

    void onFailure(BdOauthResult result);
}
