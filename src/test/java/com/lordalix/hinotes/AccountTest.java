package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lordalix.hinotes.activity.LoginActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.VerifySmsCodeActivity;
import com.lordalix.hinotes.server.AppServer;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Phone accounts against the stand-in server, from the main screen as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String PHONE = "13800000001";
    private Host host;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServers.app();
        HiConfig.isForeign = false;
        host = new Host(null);
        SPUtil.putBoolean(SPKey.IS_FIRST_START, false);
        host.launch(Host.launcherIntent());
        host.runUntil(MainActivity.class, 6000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void askCode() {
        host.tap("main_login_tip_layout");
        assertTrue(host.top() instanceof LoginActivity);
        host.type("vPhone", PHONE);
        host.tap("vAgree");
        host.tap("vGetSms");
        host.runUntil(VerifySmsCodeActivity.class, 5000);
    }

    @Test
    public void signUpThenLogInWithSmsCodes() {
        askCode();
        assertTrue(host.top() instanceof VerifySmsCodeActivity);
        host.type("edit_sms_code", "000000".equals(server.code(PHONE)) ? "111111" : "000000");
        host.run(1000);
        assertTrue(host.top() instanceof VerifySmsCodeActivity);
        host.type("edit_sms_code", server.code(PHONE));
        host.runUntil(MainActivity.class, 5000);
        host.run(2000);

        assertEquals(PHONE, MyApplication.getUSERINFO().getPhone());
        assertEquals("Sketch Pad", MyApplication.getUSERINFO().getNickName());
        assertEquals(View.GONE, host.find("main_login_tip_layout").getVisibility());

        // The same phone again, once logged out and past the cooldown, logs in.
        MyApplication.clearLogCache();
        SPUtil.putLong(SPKey.GET_SMS_TIME, 0L);
        askCode();
        host.type("edit_sms_code", server.code(PHONE));
        host.runUntil(MainActivity.class, 5000);
        host.run(1000);
        assertNotNull(MyApplication.getUSERINFO());
        assertTrue(MyApplication.getToken().length() > 0);
    }
}
