/*
 * Runs the e-mail account screens with HiConfig.isForeign on, against a test server whose codes
 * the tests read back: sign-up with a code, login errors, password reset and the user centre.
 * signUp() walks the whole sign-up, after which the app is logged in. logIn() only fills in and
 * submits the login form, so callers tick the agreement first where needed. Each test ends with
 * the static flag reset and the server stopped.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lordalix.hinotes.activity.EmailLoginActivity;
import com.lordalix.hinotes.activity.EmailResetPwdActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.UserCenterActivity;
import com.lordalix.hinotes.activity.VerifySmsCodeActivity;
import com.lordalix.hinotes.server.AppServer;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** E-mail accounts against the stand-in server (HiConfig.isForeign), as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest {

    private static final String EMAIL = "ann@example.com";
    private Host host;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started before the app launches, so the first requests already reach it.
        server = TestServers.app();
        // This is a static field, and Robolectric keeps static fields from one test to the next,
        // so tearDown sets it back.
        HiConfig.isForeign = true;
        host = new Host(null);
        SPUtil.putBoolean(SPKey.IS_FIRST_START, false);
        host.launch(Host.launcherIntent());
        // Waits up to 6 s for the launcher screen to hand over to MainActivity.
        host.runUntil(MainActivity.class, 6000);
    }

    @After
    public void tearDown() {
        HiConfig.isForeign = false;
        server.stop();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Signs up from the login screen; the app then logs in with the new account by itself. */
    private void signUp(String password) {
        host.tap("main_login_tip_layout");
        host.tap("mRegisterBtn");
        host.type("email_login_email_ed", EMAIL);
        host.type("email_login_pwd_ed", password);
        host.tap("sure_btn");
        host.runUntil(VerifySmsCodeActivity.class, 5000);
        // The code is taken from the server, which issued it for this address.
        host.type("edit_sms_code", server.code(EMAIL));
        host.runUntil(MainActivity.class, 5000);
        // Gives the automatic login after sign-up time to fill in the user info.
        host.run(2000);
    }

    private void logIn(String password) {
        host.type("mEmEd", EMAIL);
        host.type("mPwEd", password);
        host.tap("mLoginBtn");
        host.run(1000);
    }

    @Test
    public void signUpWithACodeThenLogInWithThePassword() {
        signUp("secret123");
        assertEquals(EMAIL, MyApplication.getUSERINFO().getEmail());
        // A new account gets "Sketch Pad" as its nickname.
        assertEquals("Sketch Pad", MyApplication.getUSERINFO().getNickName());

        MyApplication.clearLogCache();
        host.tap("main_login_tip_layout");
        assertTrue(host.top() instanceof EmailLoginActivity);
        // Without the agreement ticked, even the right password only brings up the agreement
        // toast.
        logIn("secret123");
        assertEquals(text(R.string.please_agree_to_the_hinotes_user_agreement_and_hinotes_privacy_policy), Host.toast());
        host.tap("mAgreeBtn");
        logIn("secretabc");
        // "secretabc" is answered with the format toast. "secret124" is answered with the
        // wrong-email-or-password toast, and the login screen stays on top.
        assertEquals(text(R.string.incorrect_password_format), Host.toast());
        logIn("secret124");
        assertEquals(text(R.string.wrong_email_or_password), Host.toast());
        assertTrue(host.top() instanceof EmailLoginActivity);
        logIn("secret123");
        assertTrue(host.runUntil(MainActivity.class, 5000) instanceof MainActivity);
        host.run(1000);
        assertEquals(EMAIL, MyApplication.getUSERINFO().getEmail());
    }

    @Test
    public void forgottenPasswordIsResetWithAnEmailCode() {
        signUp("secret123");
        MyApplication.clearLogCache();
        // Sets the saved code-request time back to 0 before a second code is asked for, the
        // sign-up having asked for one already.
        SPUtil.putLong(SPKey.GET_SMS_TIME, 0L);
        host.tap("main_login_tip_layout");
        host.tap("mForgetBtn");
        host.type("forget_em_ed", EMAIL);
        host.tap("forget_next");
        host.runUntil(VerifySmsCodeActivity.class, 5000);
        host.type("edit_sms_code", server.code(EMAIL));
        // The correct code leads to the reset screen. Both password fields must hold the new
        // password.
        host.runUntil(EmailResetPwdActivity.class, 5000);
        host.type("email_login_pwd1_ed", "newpass456");
        host.type("email_login_pwd2_ed", "newpass456");
        host.tap("reset_pwd_btn");
        host.runUntil(EmailLoginActivity.class, 5000);

        host.tap("mAgreeBtn");
        // Only the new password is tried, and it must lead to the main screen.
        logIn("newpass456");
        assertTrue(host.runUntil(MainActivity.class, 5000) instanceof MainActivity);
        host.run(1000);
        assertEquals(EMAIL, MyApplication.getUSERINFO().getEmail());
    }

    @Test
    public void userCentreRenamesLogsOutAndDeletesTheAccount() {
        signUp("secret123");
        host.tap("main_setting_btn");
        host.tap("ac_home_leftview_status_layout");
        assertTrue(host.top() instanceof UserCenterActivity);
        host.tap("menu_user_name");
        host.type("et_nick_name", "Ann");
        host.tap("btn_save");
        host.runUntil(UserCenterActivity.class, 5000);
        host.run(500);
        assertEquals("Ann", ((TextView) host.find("tv_username")).getText().toString());

        host.tap("menu_logout");
        host.tap("right_text");
        host.run(1000);
        assertNull(MyApplication.getUSERINFO());
        // After logout the user info is null and the token is empty.
        assertEquals("", MyApplication.getToken());

        SPUtil.putLong(SPKey.GET_SMS_TIME, 0L);
        host.tap("ac_home_leftview_status_layout");
        host.tap("mAgreeBtn");
        logIn("secret123");
        host.run(2000);
        // The nickname "Ann" comes back with the next login, so it was kept by the server, not
        // only on the phone.
        assertEquals("Ann", MyApplication.getUSERINFO().getNickName());
        host.tap("ac_home_leftview_status_layout");
        host.tap("menu_destroy");
        host.tap("right_text");
        host.run(1000);
        assertNull(MyApplication.getUSERINFO());
        host.tap("ac_home_leftview_status_layout");
        host.tap("mAgreeBtn");
        logIn("secret123");
        // Once the account is deleted, its old password no longer gets past the login screen.
        assertTrue(host.top() instanceof EmailLoginActivity);
    }
}
