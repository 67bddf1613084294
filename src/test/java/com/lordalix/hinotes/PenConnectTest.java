/*
 * Drives pen connection through the main screen against a StandInPen and a test AppServer, with
 * the pen switched on and the user logged in before each test. The tests reach a link in different
 * ways: the Bluetooth device list, the retry button of CnnFailDialog, or a scanned QR image. Each
 * checks both sides of the link, the app's HiBluetoothManager.IS_CONNECT flag and the pen's own
 * connected(). One test also checks that a link dropping with no screen open is reported in a
 * toast.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.dialog.CnnFailDialog;
import com.lordalix.hinotes.dialog.ConnectAnimDialog;
import com.lordalix.hinotes.server.AppServer;
import com.lordalix.hinotes.server.StandInPen;
import com.lordalix.hinotes.util.bluetooth.HiBluetoothManager;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

import com.mylhyl.zxing.scanner.ScannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Connecting the pen from the main screen, logged in: the device list, the retry, the QR code. */
@RunWith(RobolectricTestRunner.class)
public class PenConnectTest {

    private Host host;
    private AppServer server;
    private StandInPen pen;

    @Before
    public void setUp() throws Exception {
        server = TestServers.app();
        HiConfig.isForeign = false;
        host = new Host(null);
        pen = TestPen.switchOn();
        TestPen.startLoggedIn(host, server, "13800000002");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void connectFromTheDeviceListThenDisconnect() {
        TestPen.openGuide(host);
        host.tap("dialog_connect_guide_bluetooth");
        // Waits for the scan to list the pen before tapping its entry.
        TestPen.until(host, () -> host.find("hsl_device_connect_item") != null, 3000);
        host.tap("hsl_device_connect_item");
        // ConnectAnimDialog appearing is taken as the sign that the link is up, and the assertions
        // below rely on it.
        TestPen.until(host, () -> TestPen.showing(ConnectAnimDialog.class) != null, 8000);

        assertTrue(HiBluetoothManager.IS_CONNECT);
        assertTrue(pen.connected());
        // HAD_DEVICE is read with a default of false, so this passes only if the connect stored
        // true.
        assertTrue(SPUtil.getBoolean(SPKey.HAD_DEVICE, false));
        // Lets the animation dialog close first, so the next tap lands on main_device_btn on the
        // main screen.
        TestPen.until(host, () -> TestPen.showing(ConnectAnimDialog.class) == null, 3000);

        host.tap("main_device_btn");
        host.tap("tv_cnn_device");
        // Gives the disconnect from tv_cnn_device a second of simulated time before both sides are
        // checked.
        host.run(1000);
        assertFalse(HiBluetoothManager.IS_CONNECT);
        assertFalse(pen.connected());
    }

    @Test
    public void aLinkThatDropsAfterTheLastScreenClosedIsToldInAToast() {
        TestPen.connect(host);
        // With the last screen finished, no activity is left to show the loss, so the message is
        // expected as a toast.
        host.top().finish();
        pen.switchOff();
        TestPen.until(host, () -> !HiBluetoothManager.IS_CONNECT, 3000);
        assertEquals(host.top().getString(R.string.bluetooth_disconnection_tips), Host.toast());
    }

    @Test
    public void aFailedConnectOffersTheRetry() {
        TestPen.openGuide(host);
        host.tap("dialog_connect_guide_bluetooth");
        TestPen.until(host, () -> host.find("hsl_device_connect_item") != null, 3000);
        // The pen goes off after the list already shows it, so there is an entry to tap whose
        // connect has to fail.
        pen.switchOff();
        host.tap("hsl_device_connect_item");
        // Allows up to 12 s for the attempt to give up and CnnFailDialog to appear.
        TestPen.until(host, () -> TestPen.showing(CnnFailDialog.class) != null, 12000);
        assertNotNull(TestPen.showing(CnnFailDialog.class));
        assertFalse(HiBluetoothManager.IS_CONNECT);

        // The pen is back on before dg_bt_dra_btrst is tapped, so the retry can succeed.
        pen.switchOn();
        host.tap("dg_bt_dra_btrst");
        TestPen.until(host, () -> HiBluetoothManager.IS_CONNECT, 8000);
        assertTrue(pen.connected());
    }

    @Test
    public void connectByThePensQrCode() {
        // System properties are JVM-wide; this points ScannerView at an image file to scan and is
        // cleared below so later tests see no leftover value.
        System.setProperty(ScannerView.IMAGE_PROPERTY, "stubs/server/pen/qr.png");
        TestPen.openGuide(host);
        host.tap("dialog_connect_guide_scan");
        // Waits for both the return to MainActivity and the link, so the cast and getBinder below
        // run on the main screen.
        TestPen.until(host, () -> host.top() instanceof MainActivity && HiBluetoothManager.IS_CONNECT, 10000);
        System.clearProperty(ScannerView.IMAGE_PROPERTY);

        assertTrue(pen.connected());
        // The device connected through the scan must be the StandInPen, matched by its address.
        assertEquals(StandInPen.ADDRESS, ((MainActivity) host.top()).getBinder().getCurrentConnectDevice().getAddress());
    }
}
