// Stands in for HMS Core's HuaweiIdAuthService: gives the intent of the HUAWEI ID sign-in screen.
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

public interface HuaweiIdAuthService {

    Intent getSignInIntent();
}
