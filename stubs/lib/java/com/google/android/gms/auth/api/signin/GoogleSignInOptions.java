// Stands in for Play services' GoogleSignInOptions: what a Google sign-in asks for. The stand-in sign-in grants
// every scope, so only the e-mail request is kept.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    final boolean requestEmail;

    private GoogleSignInOptions(boolean requestEmail) {
        this.requestEmail = requestEmail;
    }

    public static final class Builder {
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            requestEmail = options.requestEmail;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail);
        }
    }
}
