/*
 * Exercises the pen's private mode, where a password held by both the pen and the server gates the
 * connection. Both appMode, read through MainActivity's binder, and the pen's mode() are 2 when
 * private and 1 when public in these tests. ownersPrivatePen gives pen and server the same
 * password before logging in as OWNER. smsCode completes the SMS check that both the
 * forgotten-password path and the unbind path go through. The helpers assume MainActivity is on
 * top when they are called.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.dialog.PwdSetDialog;
import com.lordalix.hinotes.dialog.PwdVerifyDialog;
import com.lordalix.hinotes.dialog.SimpleMessageDialog;
import com.lordalix.hinotes.dialog.VerSmsDialog;
import com.lordalix.hinotes.server.AppServer;
import com.lordalix.hinotes.server.StandInPen;
import com.lordalix.hinotes.util.bluetooth.HiBluetoothManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pen's private mode: its password, the account it is bound to, and the way back. */
@RunWith(RobolectricTestRunner.class)
public class PenPrivateModeTest {

    /**
     * Both the account the pen is bound to and the phone number VerSmsDialog is expected to show.
     */
    private static final String OWNER = "13800000007";
    private Host host;
    private AppServer server;
    private StandInPen pen;

    @Before
    public void setUp() throws Exception {
        server = TestServers.app();
        HiConfig.isForeign = false;
        host = new Host(null);
        pen = TestPen.switchOn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Connects and leaves the offered sync for later. */
    private void connect() {
        TestPen.connect(host);
        TestPen.until(host, () -> TestPen.showing(SimpleMessageDialog.class) != null, 3000);
        host.tap("left_text");
    }

    private int appMode() {
        // Throws ClassCastException if another activity is on top.
        return ((MainActivity) host.top()).getBinder().getMode();
    }

    /** The owner's pen in private mode, the owner logged in and connected, the device dialog open. */
    private void ownersPrivatePen() throws Exception {
        // Pen and server get the same password so the app finds a consistent private pen.
        pen.privateMode("135790");
        TestPen.ownedBy(server, OWNER, "135790");
        TestPen.startLoggedIn(host, server, OWNER);
        connect();
        // 2 shows the app took the pen as private straight after connecting.
        assertEquals(2, appMode());
        host.tap("main_device_btn");
    }

    /** Asks for the SMS code to the owner's phone and types it. */
    private void smsCode() {
        TestPen.until(host, () -> TestPen.showing(VerSmsDialog.class) != null, 3000);
        assertEquals(OWNER, ((TextView) host.find("phone_text")).getText().toString());
        host.tap("get_sms_text");
        // server.code supplies the code issued for this number after get_sms_text, so the test can
        // type it directly.
        host.type("sms_ed", server.code(OWNER));
        host.tap("confirm");
    }

    @Test
    public void setAPasswordThenPublicModeAgain() {
        TestPen.startLoggedIn(host, server, OWNER);
        connect();
        host.tap("main_device_btn");
        // On a public pen, cb_encode opens PwdSetDialog.
        host.tap("cb_encode");
        TestPen.until(host, () -> TestPen.showing(PwdSetDialog.class) != null, 3000);
        // The set dialog takes the password twice in ed_pwd before btn_ok.
        host.type("ed_pwd", "246810");
        host.type("ed_pwd", "246810");
        host.tap("btn_ok");
        // Waits up to 12 s until both hold: the mode is 2 and the link is up.
        TestPen.until(host, () -> appMode() == 2 && HiBluetoothManager.IS_CONNECT, 12000);

        assertEquals("246810", pen.password());
        assertEquals(2, pen.mode());
        // bound to the account: the server knows the pen
        assertFalse(MyApplication.getInstance().getDeviceManager().getDevice(StandInPen.ADDRESS).isLocate());

        // The same toggle on a private pen asks for the current password instead.
        host.tap("cb_encode");
        TestPen.until(host, () -> TestPen.showing(PwdVerifyDialog.class) != null, 3000);
        host.type("ed_pwd", "246810");
        // No button is tapped; typing the full password is enough for the dialog to act.
        TestPen.until(host, () -> appMode() == 1 && HiBluetoothManager.IS_CONNECT, 12000);
        assertEquals(1, pen.mode());
    }

    @Test
    public void anotherAccountsPenAsksForItsPasswordAndRefusesAWrongOne() throws Exception {
        pen.privateMode("135790");
        TestPen.ownedBy(server, OWNER, "135790");
        // A different account, so the app has to ask for the pen's password while connecting.
        TestPen.startLoggedIn(host, server, "13800000008");
        TestPen.openGuide(host);
        host.tap("dialog_connect_guide_bluetooth");
        TestPen.until(host, () -> host.find("hsl_device_connect_item") != null, 3000);
        host.tap("hsl_device_connect_item");
        TestPen.until(host, () -> TestPen.showing(PwdVerifyDialog.class) != null, 8000);

        // A wrong password keeps the link down and puts an error string into tip_text.
        host.type("ed_pwd", "000000");
        host.run(1500);
        assertFalse(HiBluetoothManager.IS_CONNECT);
        assertEquals(host.top().getString(2131886871), ((TextView) host.find("tip_text")).getText().toString());

        // Typing the right password into the same field connects without another tap.
        host.type("ed_pwd", "135790");
        TestPen.until(host, () -> HiBluetoothManager.IS_CONNECT, 5000);
        assertEquals(2, appMode());
        assertEquals("135790", pen.password());
    }

    @Test
    public void aForgottenPasswordIsSetAgainWithAnSmsCode() throws Exception {
        ownersPrivatePen();
        host.tap("cb_encode");
        TestPen.until(host, () -> TestPen.showing(PwdVerifyDialog.class) != null, 3000);
        // forget_text leads through the SMS check to PwdSetDialog, so the old password is not
        // needed.
        host.tap("forget_text");
        smsCode();
        TestPen.until(host, () -> TestPen.showing(PwdSetDialog.class) != null, 3000);
        host.type("ed_pwd", "864200");
        host.type("ed_pwd", "864200");
        host.tap("btn_ok");
        host.run(1500);
        assertEquals("864200", pen.password());
    }

    @Test
    public void unbindThePhone() throws Exception {
        ownersPrivatePen();
        // tv_update_device starts the unbind, which is also confirmed by SMS code.
        host.tap("tv_update_device");
        smsCode();
        TestPen.until(host, () -> !pen.connected(), 6000);

        // Unbinding clears the pen's password and returns it to mode 1.
        assertNull(pen.password());
        assertEquals(1, pen.mode());
        assertEquals(host.top().getString(R.string.unbind_success), Host.toast());
    }
}
