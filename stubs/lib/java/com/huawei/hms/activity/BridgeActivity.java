// Stands in for HMS Core's BridgeActivity, the HUAWEI ID sign-in screen. Plain sign-in stand-in: it signs in its one
// test account at once and finishes with RESULT_OK, a new access token when one was asked for.
package com.huawei.hms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class BridgeActivity extends Activity {
    public static final String TEST_UNION_ID = "stand-in-huawei-union-id";
    public static final String EXTRA_ACCESS_TOKEN_REQUESTED = "hwid.accessTokenRequested";
    public static final String EXTRA_UNION_ID = "hwid.unionId";
    public static final String EXTRA_ACCESS_TOKEN = "hwid.accessToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent().putExtra(EXTRA_UNION_ID, TEST_UNION_ID);
        if (getIntent().getBooleanExtra(EXTRA_ACCESS_TOKEN_REQUESTED, false)) {
            data.putExtra(EXTRA_ACCESS_TOKEN, "hw-token-" + UUID.randomUUID());
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
