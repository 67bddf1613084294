// Stands in for HMS Core's HuaweiIdAuthAPIManager: the scope of the basic HUAWEI ID profile.
package com.huawei.hms.support.hwid;

import com.huawei.hms.support.api.entity.auth.Scope;

public final class HuaweiIdAuthAPIManager {
    public static final Scope HUAWEIID_BASE_SCOPE = new Scope("https://www.huawei.com/auth/account/base.profile");

    private HuaweiIdAuthAPIManager() {
    }
}
