/*
 * Checks that, with Drive backup on and set to "google", each new MainActivity asks for the Google
 * sign-in, and that a cancelled answer does not stop the next one. The activities are built
 * directly with Robolectric, so the sign-in intent is only recorded, never started.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.util.icloud.GoogleDrive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** With backup on, the main screen opens the Google sign-in each time it is made, also after a cancelled one. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    @Test
    public void theSignInOpensAgainAfterACancelledOne() {
        // Made only for its side effects: it clears the stored preferences and open activities
        // left by earlier tests.
        new Host(null);
        SPUtil.putBoolean(SPKey.IS_OPEN_DRIVE, true);
        SPUtil.putString(SPKey.DRIVE_NAME, "google");
        // initDrive runs after both preferences are stored, so it sees backup on with Google
        // chosen.
        MyApplication.getInstance().initDrive();

        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(GoogleDrive.REQUEST_CODE, signIn.requestCode);
        // Delivers a cancelled result with the intent and request code that were asked for.
        shadowOf(first).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second MainActivity must start a sign-in request again.
        assertNotNull(shadowOf(second).getNextStartedActivityForResult());
    }
}
