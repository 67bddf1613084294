// Stands in for Play services' GoogleSignInAccount: the signed-in Google account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /** Null when the e-mail was not asked for, as in Play services. */
    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }
}
