// Stands in for HMS Core's Scope (com.huawei.hms:hwid): one permission asked of a HUAWEI ID sign-in.
package com.huawei.hms.support.api.entity.auth;

public class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    public String getScopeUri() {
        return scopeUri;
    }
}
