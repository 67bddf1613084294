/*
 * Checks whether the app reconnects by itself to a pen it has connected before. Set-up logs in,
 * connects the StandInPen, switches the pen off and waits up to 3 s for
 * HiBluetoothManager.IS_CONNECT to drop. Each test therefore starts with a remembered pen that is
 * out of reach. One test switches the pen back on and waits for the link. The other first turns
 * auto-connect off in the hardware settings and then expects no link.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordalix.hinotes.server.AppServer;
import com.lordalix.hinotes.server.StandInPen;
import com.lordalix.hinotes.util.bluetooth.HiBluetoothManager;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A known pen that comes back connects by itself, unless the hardware settings turn that off. */
@RunWith(RobolectricTestRunner.class)
public class PenAutoConnectTest {

    private Host host;
    private AppServer server;
    private StandInPen pen;

    @Before
    public void setUp() throws Exception {
        server = TestServers.app();
        HiConfig.isForeign = false;
        host = new Host(null);
        pen = TestPen.switchOn();
        TestPen.startLoggedIn(host, server, "13800000003");
        TestPen.connect(host);
        pen.switchOff();
        TestPen.until(host, () -> !HiBluetoothManager.IS_CONNECT, 3000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aKnownPenConnectsWhenItComesBack() {
        assertFalse(HiBluetoothManager.IS_CONNECT);
        pen.switchOn();
        TestPen.until(host, () -> HiBluetoothManager.IS_CONNECT, 16000);
        assertTrue(pen.connected());
    }

    @Test
    public void theAutoConnectSwitchKeepsItAway() {
        TestPen.flipHardwareSwitch(host, "switch_open_auto_cen");
        // The default of true means a missing key would read as on, so this passes only if the
        // switch stored false.
        assertFalse(SPUtil.getBoolean(SPKey.IS_OPEN_AUTO_CNN, true));
        pen.switchOn();
        // 14 s of simulated time gives an unwanted auto-connect nearly as long as the other test
        // allows for a wanted one (16 s).
        host.run(14000);
        assertFalse(pen.connected());
    }
}
