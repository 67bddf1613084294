// Stands in for Play services' GoogleAuthUtil, which the real GoogleAccountCredential (google-api-client-android)
// calls. Plain stand-in: the token of the test account (signin.internal.SignInHubActivity.TEST_EMAIL) is
// "stand-in-google-token:" followed by the account name, whatever the scope; other accounts are unknown.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String TOKEN_PREFIX = "stand-in-google-token:";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (!SignInHubActivity.TEST_EMAIL.equals(accountName)) {
            throw new GoogleAuthException("BadUsername");
        }
        return TOKEN_PREFIX + accountName;
    }

    /** Tokens are derived from the account, not cached, so there is nothing to clear. */
    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }
}
