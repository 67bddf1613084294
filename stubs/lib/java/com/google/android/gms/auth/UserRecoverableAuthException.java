// Stands in for Play services' UserRecoverableAuthException (linked by GoogleAccountCredential; the stand-in
// GoogleAuthUtil never throws it): the user must act, through the intent.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
