/*
 * Checks the sync of pages stored on the pen into the app's database. One test picks the target
 * notebook through DEFAULT_SYN_NOTE_ID, accepts the sync offered on connecting, and waits for
 * SynProgressDialog to come and go. It then reads the pages back through the database helper and
 * checks their number, offline flag, strokes and coordinates. The other test fills the pen before
 * connecting and expects the low-storage dialog to say the pen is full.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.been.PathData;
import com.lordalix.hinotes.dialog.SimpleMessageDialog;
import com.lordalix.hinotes.dialog.SynProgressDialog;
import com.lordalix.hinotes.server.AppServer;
import com.lordalix.hinotes.server.StandInPen;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The pen's stored pages synced into the chosen notebook. */
@RunWith(RobolectricTestRunner.class)
public class PenSyncTest {

    private Host host;
    private AppServer server;
    private StandInPen pen;

    @Before
    public void setUp() throws Exception {
        server = TestServers.app();
        HiConfig.isForeign = false;
        host = new Host(null);
        pen = TestPen.switchOn();
        TestPen.startLoggedIn(host, server, "13800000005");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void storedPagesBecomePagesOfTheNotebookAndLeaveThePen() {
        NoteInfo note = TestPen.notebook();
        // The sync writes into the notebook whose id is stored here.
        SPUtil.putInt(SPKey.DEFAULT_SYN_NOTE_ID, note.getId());
        // The pen width menu's "default" leaves an empty width setting.
        SPUtil.putString(SPKey.PEN_WIDTH_CONFIG, "");
        // The second packet of the first page gets lost on the way.
        pen.losePacket = 2;
        TestPen.connect(host);
        // right_text appearing shows that the sync offer is on screen; tapping it accepts the
        // sync.
        TestPen.until(host, () -> host.find("right_text") != null, 3000);
        host.tap("right_text");
        TestPen.until(host, () -> TestPen.showing(SynProgressDialog.class) != null, 3000);
        assertNotNull(TestPen.showing(SynProgressDialog.class));
        // Allows up to 15 s for the transfer, including the lost packet, before the progress
        // dialog closes.
        TestPen.until(host, () -> TestPen.showing(SynProgressDialog.class) == null, 15000);

        assertEquals(0, pen.storedPages());
        NoteInfo synced = MyApplication.getInstance().getDatabaseUtil().selectNoteById(note.getId());
        List<PageInfo> pages = synced.getNoteData().getPageInfos();
        // Two pages come over from the pen, each added as an offline page.
        assertEquals(2, pages.size());
        assertTrue(pages.get(0).isOffline() && pages.get(1).isOffline());
        // The first page's line and diagonal, whole, and the second page's zigzag.
        List<Object> first = MyApplication.getInstance().getDatabaseUtil().getPageData(pages.get(0), synced);
        List<Object> second = MyApplication.getInstance().getDatabaseUtil().getPageData(pages.get(1), synced);
        // The first page keeps both of its paths despite the lost packet; the second holds one.
        assertEquals(2, first.size());
        assertEquals(1, second.size());
        PathData diagonal = (PathData) first.get(1);
        // Pen coordinates reach the page divided by 20: 4000 becomes 200 and 9000 becomes 450,
        // each within 1.
        assertEquals(4000 / 20f, diagonal.getPoints().get(0).getX(), 1);
        assertEquals(9000 / 20f, diagonal.getPoints().get(0).getY(), 1);
    }

    @Test
    public void aFullPenSaysSoOnConnecting() {
        // The pen filled up while away from the phone: 40 more pages, no room left.
        for (int i = 0; i < 40; i++) {
            // Each round starts a new page and writes a two-point stroke on it, placed 100 lower
            // per page; the 0 in the last point ends the stroke.
            pen.pageButton();
            pen.write(new int[]{5000, 5000 + i * 100, 3000}, new int[]{6000, 5000 + i * 100, 0});
        }
        // The pen already held 2 pages, so 40 more make 42.
        TestPen.until(host, () -> pen.storedPages() == 42, 3000);
        // With capacity equal to the 42 stored pages, no room is left.
        pen.capacity = 42;
        TestPen.connect(host);
        TestPen.until(host, () -> TestPen.showing(SimpleMessageDialog.class) != null
                && host.top().getString(R.string.pen_storage_full).equals(lowMemoryMessage()), 3000);
        assertEquals(host.top().getString(R.string.pen_storage_full), lowMemoryMessage());
    }

    /**
     * Searches every shown dialog for a SimpleMessageDialog that is still showing and titled
     * pen_storage_low, and returns its message. It returns null if there is none, which keeps the
     * wait above polling.
     */
    private String lowMemoryMessage() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof SimpleMessageDialog
                    && ((SimpleMessageDialog) dialog).getTitleText().getText().toString().equals(host.top().getString(R.string.pen_storage_low))) {
                return ((SimpleMessageDialog) dialog).getMsgText().getText().toString();
            }
        }
        return null;
    }
}
