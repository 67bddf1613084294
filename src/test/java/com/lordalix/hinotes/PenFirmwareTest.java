/*
 * Checks the firmware check of the device dialog against the test AppServer. Each test connects,
 * declines the sync offer with left_text, opens the device dialog and taps tv_version_check; the
 * server's firmwareVersion decides what follows. With the server raised to 2, the app asks to
 * upgrade, shows SynProgressDialog, reports syn_finish in a toast, and leaves the pen disconnected
 * with auto-connect set. With the server left as it is, the app reports the latest version.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.lordalix.hinotes.dialog.SimpleMessageDialog;
import com.lordalix.hinotes.dialog.SynProgressDialog;
import com.lordalix.hinotes.server.AppServer;
import com.lordalix.hinotes.server.StandInPen;
import com.lordalix.hinotes.util.bluetooth.HiBluetoothManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The pen's firmware against the server's, and the update. */
@RunWith(RobolectricTestRunner.class)
public class PenFirmwareTest {

    private Host host;
    private AppServer server;
    private StandInPen pen;

    @Before
    public void setUp() throws Exception {
        server = TestServers.app();
        HiConfig.isForeign = false;
        host = new Host(null);
        pen = TestPen.switchOn();
        TestPen.startLoggedIn(host, server, "13800000009");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewerFirmwareIsDownloadedAndSentToThePen() {
        // Set before connecting, so the app compares against 2 from the start; the pen reports
        // 000001 in the device dialog.
        server.firmwareVersion = 2;
        TestPen.connect(host);
        TestPen.until(host, () -> TestPen.showing(SimpleMessageDialog.class) != null, 3000);
        host.tap("left_text");
        host.tap("main_device_btn");
        // The dialog reads the battery; the update needs at least 10%.
        TestPen.until(host, () -> "80%".equals(((TextView) host.find("tv_e")).getText().toString()), 4000);

        host.tap("tv_version_check");
        TestPen.until(host, () -> TestPen.showing(SimpleMessageDialog.class) != null, 3000);
        // The upgrade prompt is recognised by its title, because SimpleMessageDialog also carries
        // other messages.
        assertEquals(host.top().getString(R.string.hardware_upgrade),
                ((TextView) host.find("title_text")).getText().toString());
        // Confirms the upgrade; the test then allows up to 6 s for the download and transfer to
        // finish with the syn_finish toast.
        host.tap("right_text");
        TestPen.until(host, () -> host.top().getString(R.string.syn_finish).equals(Host.toast()), 6000);

        assertEquals(host.top().getString(R.string.syn_finish), Host.toast());
        // getShownDialogs lists every dialog shown in the test, including dismissed ones, so a
        // progress dialog that closed before the toast still counts.
        boolean progress = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progress |= dialog instanceof SynProgressDialog;
        }
        assertTrue(progress);
        // After the update the pen is no longer linked, yet IS_AUTO_CONNECT is set for the next
        // connection.
        assertFalse(pen.connected());
        assertTrue(HiBluetoothManager.IS_AUTO_CONNECT);
    }

    @Test
    public void theSameFirmwareIsTheLatest() {
        TestPen.connect(host);
        TestPen.until(host, () -> TestPen.showing(SimpleMessageDialog.class) != null, 3000);
        host.tap("left_text");
        host.tap("main_device_btn");
        host.tap("tv_version_check");
        TestPen.until(host, () -> TestPen.showing(SimpleMessageDialog.class) != null, 3000);
        SimpleMessageDialog message = TestPen.showing(SimpleMessageDialog.class);
        assertNotNull(message);
        assertEquals(host.top().getString(R.string.latest_version), message.getMsgText().getText().toString());
    }
}
