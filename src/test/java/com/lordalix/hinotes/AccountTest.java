/*
 * Robolectric tests that drive the account screens through Host, tapping and typing into views by
 * their id names. An AppServer from TestServers answers the app's calls and reports the SMS code
 * it issued for each phone. setUp starts the server, sets HiConfig.isForeign to false, clears the
 * first-start flag and waits for MainActivity, so each test starts there. tearDown stops the
 * server. The tests cover SMS sign-up and log-in, a wrong code, the phone-length and cooldown
 * checks, changing the bound phone, an expired session and the tablet variants of these screens.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lordalix.hinotes.activity.ChangeBondActivity;
import com.lordalix.hinotes.activity.LoginActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.UserCenterActivity;
import com.lordalix.hinotes.activity.VerifyChangBondSmsCodeActivity;
import com.lordalix.hinotes.activity.VerifySmsCodeActivity;
import com.lordalix.hinotes.activity.pad.PadChangeBondActivity;
import com.lordalix.hinotes.activity.pad.PadLoginActivity;
import com.lordalix.hinotes.activity.pad.PadSettingActivity;
import com.lordalix.hinotes.activity.pad.PadUserCenterActivity;
import com.lordalix.hinotes.activity.pad.PadVerifyChangBondSmsCodeActivity;
import com.lordalix.hinotes.activity.pad.PadVerifySmsCodeActivity;
import com.lordalix.hinotes.server.AppServer;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Phone accounts against the stand-in server, from the main screen as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * An 11-digit number. The second log-in first types a 10-digit one to hit the phone-number
     * check.
     */
    private static final String PHONE = "13800000001";
    private Host host;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServers.app();
        HiConfig.isForeign = false;
        host = new Host(null);
        // Written before the launch, so the launched activities see it.
        SPUtil.putBoolean(SPKey.IS_FIRST_START, false);
        host.launch(Host.launcherIntent());
        host.runUntil(MainActivity.class, 6000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void askCode() {
        host.tap("main_login_tip_layout");
        assertTrue(host.top() instanceof LoginActivity);
        host.type("vPhone", PHONE);
        host.tap("vAgree");
        host.tap("vGetSms");
        host.runUntil(VerifySmsCodeActivity.class, 5000);
    }

    private void signUp() {
        TestServers.logIn(host, server, PHONE);
        host.run(1000);
    }

    @Test
    public void signUpThenLogInWithSmsCodes() {
        askCode();
        assertTrue(host.top() instanceof VerifySmsCodeActivity);
        // Types a code that always differs from the issued one: 111111 if the server's code is
        // 000000, otherwise 000000. The screen must then stay on VerifySmsCodeActivity.
        host.type("edit_sms_code", "000000".equals(server.code(PHONE)) ? "111111" : "000000");
        host.run(1000);
        assertTrue(host.top() instanceof VerifySmsCodeActivity);
        host.type("edit_sms_code", server.code(PHONE));
        host.runUntil(MainActivity.class, 5000);
        // Extra run time lets pending work finish before the user info is read.
        host.run(2000);

        assertEquals(PHONE, MyApplication.getUSERINFO().getPhone());
        // The nickname expected for a newly signed-up account.
        assertEquals("Sketch Pad", MyApplication.getUSERINFO().getNickName());
        assertEquals(View.GONE, host.find("main_login_tip_layout").getVisibility());

        // The same phone again, once logged out: a short number and the cooldown are refused,
        // then it logs in.
        MyApplication.clearLogCache();
        host.tap("main_login_tip_layout");
        host.type("vPhone", "1380000000");
        host.tap("vAgree");
        host.tap("vGetSms");
        // Host.toast() returns the latest toast text, which is compared with the string resource.
        assertEquals(text(R.string.alert_right_phone), Host.toast());
        host.type("vPhone", PHONE);
        host.tap("vGetSms");
        // The code request made a moment ago still blocks this one.
        assertTrue(Host.toast().startsWith("Please try again in 5"));
        // Zeroing the stored request time lifts the cooldown, so the next tap reaches the code
        // screen.
        SPUtil.putLong(SPKey.GET_SMS_TIME, 0L);
        host.tap("vGetSms");
        host.runUntil(VerifySmsCodeActivity.class, 5000);
        host.type("edit_sms_code", server.code(PHONE));
        host.runUntil(MainActivity.class, 5000);
        host.run(1000);
        assertNotNull(MyApplication.getUSERINFO());
        assertTrue(MyApplication.getToken().length() > 0);
    }

    @Test
    public void changeTheBoundPhoneWithCodesToTheOldAndTheNewPhone() {
        signUp();
        host.tap("main_setting_btn");
        host.tap("ac_home_leftview_status_layout");
        host.tap("menu_phone");
        // The first code is read for the current phone and the second for the new one. Both go
        // through VerifyChangBondSmsCodeActivity.
        host.tap("btn_next");
        host.runUntil(VerifyChangBondSmsCodeActivity.class, 5000);
        host.type("edit_sms_code", server.code(PHONE));
        host.runUntil(ChangeBondActivity.class, 5000);
        host.type("et_phone", "13900000002");
        host.tap("btn_next");
        host.runUntil(VerifyChangBondSmsCodeActivity.class, 5000);
        host.type("edit_sms_code", server.code("13900000002"));
        host.runUntil(UserCenterActivity.class, 5000);
        host.run(2000);

        assertEquals("13900000002", MyApplication.getUSERINFO().getPhone());
    }

    @Test
    public void anExpiredSessionAsksToLogInAgain() {
        signUp();
        // Invalidates every session on the server. The relaunch must then clear the user info and
        // show the re-login message, whose right button opens LoginActivity.
        server.expireSessions();
        host.launch(Host.launcherIntent());
        host.runUntil(MainActivity.class, 6000);
        host.run(1000);

        assertNull(MyApplication.getUSERINFO());
        assertEquals(text(R.string.re_login_to_continue), ((TextView) host.find("message_text")).getText().toString());
        host.tap("right_text");
        assertTrue(host.top() instanceof LoginActivity);
    }

    /**
     * The qualifiers give a large landscape screen, so the same taps must open the Pad activities
     * instead.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void padsOpenThePadScreens() {
        host.tap("main_login_tip_layout");
        assertTrue(host.top() instanceof PadLoginActivity);
        host.type("vPhone", PHONE);
        host.tap("vAgree");
        host.tap("vGetSms");
        // runUntil returns the activity it reached, which is checked for its type.
        assertTrue(host.runUntil(PadVerifySmsCodeActivity.class, 5000) instanceof PadVerifySmsCodeActivity);
        host.type("edit_sms_code", server.code(PHONE));
        host.runUntil(MainActivity.class, 5000);
        host.run(2000);
        host.tap("main_setting_btn");
        assertTrue(host.top() instanceof PadSettingActivity);
        host.tap("ac_home_leftview_status_layout");
        assertTrue(host.top() instanceof PadUserCenterActivity);
        host.tap("menu_phone");
        assertTrue(host.top() instanceof PadChangeBondActivity);
        host.tap("btn_next");
        assertTrue(host.runUntil(PadVerifyChangBondSmsCodeActivity.class, 5000) instanceof PadVerifyChangBondSmsCodeActivity);
    }
}
