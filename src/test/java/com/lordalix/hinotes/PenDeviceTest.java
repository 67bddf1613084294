/*
 * Tests the device dialog opened by main_device_btn while a StandInPen is connected, and the
 * reminders the app shows when the pen reports a low battery or little storage. Set-up connects
 * and then declines the offered sync with left_text, so each test starts on the main screen with
 * no dialog in the way. Values are changed through the StandInPen and read back from the dialog's
 * text views or through MainActivity's binder.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.NoteSelectActivity;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.dialog.SimpleMessageDialog;
import com.lordalix.hinotes.server.AppServer;
import com.lordalix.hinotes.server.StandInPen;
import com.lordalix.hinotes.util.bluetooth.BtCallback;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device dialog of a connected pen, and the pen's reminders. */
@RunWith(RobolectricTestRunner.class)
public class PenDeviceTest {

    private Host host;
    private AppServer server;
    private StandInPen pen;

    @Before
    public void setUp() throws Exception {
        server = TestServers.app();
        HiConfig.isForeign = false;
        host = new Host(null);
        pen = TestPen.switchOn();
        TestPen.startLoggedIn(host, server, "13800000004");
        TestPen.connect(host);
        // The pen holds pages: the app offers to sync them; not now.
        TestPen.until(host, () -> TestPen.showing(SimpleMessageDialog.class) != null, 3000);
        host.tap("left_text");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fails with a cast error or a null error if the id is not a TextView that can be found, so a
     * wrong id fails the test at once.
     */
    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void batteryStorageVersionAndFormat() {
        host.tap("main_device_btn");
        // Gives the dialog 1.5 s to fill its fields from the pen before they are read.
        host.run(1500);
        assertEquals("80%", text("tv_e"));
        assertEquals("98/100", text("tv_r"));
        assertEquals("000001", text("tv_version"));
        // A one-element array lets the anonymous callback hand the name out; the test then polls
        // until it is set.
        String[] name = new String[1];
        ((MainActivity) host.top()).getBinder().getDeviceName(new BtCallback(0x91) {
            @Override
            public void callback(Object data, boolean success) {
                name[0] = (String) data;
            }
        });
        TestPen.until(host, () -> name[0] != null, 3000);
        assertEquals(StandInPen.NAME, name[0]);

        // tv_clear is confirmed with right_text. Afterwards the pen holds zero pages and tv_r
        // moves from 98/100 to 100/100.
        host.tap("tv_clear");
        host.tap("right_text");
        host.run(1500);
        assertEquals(0, pen.storedPages());
        assertEquals("100/100", text("tv_r"));
    }

    @Test
    public void chooseTheNotebookThatPagesSyncInto() {
        // Created first, so the notebook select screen has an item_img to pick.
        NoteInfo note = TestPen.notebook();
        host.tap("main_device_btn");
        host.tap("ll_bond");
        host.tap("right_text");
        assertTrue(host.runUntil(NoteSelectActivity.class, 3000) instanceof NoteSelectActivity);
        host.tap("item_img");
        host.tap("vOk");
        host.runUntil(MainActivity.class, 3000);

        // The default of -1 makes the check fail if no id was stored.
        assertEquals(note.getId(), SPUtil.getInt(SPKey.DEFAULT_SYN_NOTE_ID, -1));
        assertEquals("Pen notes", text("tv_bond_note"));
    }

    @Test
    public void lowBatteryAndLowStorageReminders() {
        // A level of 15 is expected to bring up a reminder by itself, without any tap.
        pen.battery(15);
        TestPen.until(host, () -> TestPen.showing(SimpleMessageDialog.class) != null, 3000);
        SimpleMessageDialog battery = TestPen.showing(SimpleMessageDialog.class);
        assertNotNull(battery);
        // The reminder names the level that the pen reports.
        assertTrue(battery.getMsgText().getText().toString().contains("15%"));
        // Dismisses the battery reminder so the next wait finds the storage reminder rather than
        // this one.
        host.tap("right_text");
        // Leaves room for ten more pages; the next SimpleMessageDialog is expected to carry the
        // message compared below.
        pen.capacity = pen.storedPages() + 10;
        pen.storage();
        TestPen.until(host, () -> TestPen.showing(SimpleMessageDialog.class) != null, 3000);
        assertEquals(host.top().getString(2131886496), TestPen.showing(SimpleMessageDialog.class).getMsgText().getText().toString());
    }
}
