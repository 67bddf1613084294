// Stands in for the Baidu OAuth SDK's BdOauthResult: the authorization code (null on failure).
package com.baidu.oauth.sdk.result;

public class BdOauthResult {
    private final String code;

    public BdOauthResult(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
