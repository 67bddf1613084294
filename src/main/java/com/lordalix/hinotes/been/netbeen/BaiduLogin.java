/*
 * Gson holder for the tokens from an authorization-code exchange; the refresh_token it carries is
 * the value later sent with grant_type=refresh_token, whose reply BaiduRefreshToken parses.
 */
package com.lordalix.hinotes.been.netbeen;

/**
 * Reply of Baidu's OAuth token endpoint for grant_type=authorization_code. Field names are the
 * JSON keys.
 */
public class BaiduLogin {

    private String access_token;
    private String refresh_token;
    /**
     * Lifetime of access_token in seconds, counted from when the reply arrives, not an absolute
     * time.
     */
    private long expires_in;
    private String scope;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
