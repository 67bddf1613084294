// Stands in for Play services' SignInHubActivity, the Google sign-in screen. Plain sign-in stand-in: it signs in its
// one test account at once and finishes with RESULT_OK (with the e-mail when it was asked for).
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    public static final String TEST_EMAIL = "stand-in.user@gmail.com";
    public static final String EXTRA_REQUEST_EMAIL = "signin.requestEmail";
    public static final String EXTRA_SIGNED_IN = "signin.signedIn";
    public static final String EXTRA_EMAIL = "signin.email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent().putExtra(EXTRA_SIGNED_IN, true);
        if (getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
            data.putExtra(EXTRA_EMAIL, TEST_EMAIL);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
