// Stands in for the Baidu OAuth SDK's BdOauthDTO: an authorization request (its type and the caller's state value).
package com.baidu.oauth.sdk.dto;

public class BdOauthDTO {
    public int oauthType;
    public String state;
}
