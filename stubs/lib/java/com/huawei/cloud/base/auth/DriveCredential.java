// Stands in for the Huawei Drive SDK's DriveCredential (com.huawei.hms:drive): the account (union id) and its access
// token; when the token is empty, the AccessMethod is asked for a new one.
package com.huawei.cloud.base.auth;

public class DriveCredential {
    private final String unionId;
    private final AccessMethod accessMethod;
    private String accessToken;

    public interface AccessMethod {
        String refreshToken();
    }

    DriveCredential(String unionId, AccessMethod accessMethod) {
        this.unionId = unionId;
        this.accessMethod = accessMethod;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public DriveCredential setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    /** Asks the AccessMethod for a token; true when one came back. */
    public boolean refreshToken() {
        if (accessMethod == null) {
            return false;
        }
        String token = accessMethod.refreshToken();
        if (token == null || token.isEmpty()) {
            return false;
        }
        accessToken = token;
        return true;
    }

    public static class Builder {
        private final String unionId;
        private final AccessMethod accessMethod;

        public Builder(String unionId, AccessMethod accessMethod) {
            this.unionId = unionId;
            this.accessMethod = accessMethod;
        }

        public DriveCredential build() {
            return new DriveCredential(unionId, accessMethod);
        }
    }
}
