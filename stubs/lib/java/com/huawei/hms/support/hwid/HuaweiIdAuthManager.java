// Stands in for HMS Core's HuaweiIdAuthManager. Plain sign-in stand-in: the sign-in intent opens the stand-in HUAWEI ID
// screen (com.huawei.hms.activity.BridgeActivity), which signs in its one test account; its result intent is parsed
// back into that account.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.activity.BridgeActivity;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public final class HuaweiIdAuthManager {

    private HuaweiIdAuthManager() {
    }

    public static HuaweiIdAuthService getService(final Activity activity, final HuaweiIdAuthParams params) {
        return () -> new Intent(activity, BridgeActivity.class)
                .putExtra(BridgeActivity.EXTRA_ACCESS_TOKEN_REQUESTED, params.isAccessTokenRequested());
    }

    /**
     * A missing or canceled result fails with a plain Exception whose message holds the code. HMS
     * Core fails with an ApiException whose status code is read through getStatusCode().
     */
    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(BridgeActivity.EXTRA_UNION_ID) == null) {
            return new Result(null, new Exception("2012: the HUAWEI ID sign-in was canceled"));
        }
        return new Result(new AuthHuaweiId(data.getStringExtra(BridgeActivity.EXTRA_UNION_ID),
                data.getStringExtra(BridgeActivity.EXTRA_ACCESS_TOKEN)), null);
    }

    private static final class Result extends Task<AuthHuaweiId> {
        private final AuthHuaweiId account;
        private final Exception exception;

        Result(AuthHuaweiId account, Exception exception) {
            this.account = account;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public AuthHuaweiId getResult() {
            return account;
        }

        @Override
        public Exception getException() {
            return exception;
        }
    }
}
