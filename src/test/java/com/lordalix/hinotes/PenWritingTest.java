/*
 * Checks live writing: with the pen connected and a notebook open in NoteEditActivity, strokes
 * sent by the StandInPen are expected on the GraffitiView of the shown page. The pen's page button
 * is expected to add a page and move to it. When online mode is turned off in the hardware
 * settings, the pen reports mode 3 and keeps the stroke as a stored page, and nothing is drawn on
 * the open page. connectAndOpenTheNotebook declines the sync offer and opens the notebook made in
 * set-up.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.dialog.SimpleMessageDialog;
import com.lordalix.hinotes.server.AppServer;
import com.lordalix.hinotes.server.StandInPen;
import com.lordalix.hinotes.widget.GraffitiView;
import com.lordalix.hinotes.widget.path.ActionPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Writing with the pen while a notebook is open in the editor. */
@RunWith(RobolectricTestRunner.class)
public class PenWritingTest {

    /** A short stroke down and to the right, then the pen lifted. */
    private static final int[][] STROKE = {{6000, 8000, 3000}, {7000, 9000, 3200}, {8000, 10000, 3400},
            {9000, 11000, 3400}, {10000, 12000, 3000}, {10000, 12000, 0}};

    private Host host;
    private AppServer server;
    private StandInPen pen;

    @Before
    public void setUp() throws Exception {
        server = TestServers.app();
        HiConfig.isForeign = false;
        host = new Host(null);
        pen = TestPen.switchOn();
        // Created before the login, so the main screen has the notebook's item_img to tap.
        TestPen.notebook();
        TestPen.startLoggedIn(host, server, "13800000006");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void connectAndOpenTheNotebook() {
        TestPen.connect(host);
        TestPen.until(host, () -> TestPen.showing(SimpleMessageDialog.class) != null, 3000);
        host.tap("left_text");
        host.tap("item_img");
        host.runUntil(NoteEditActivity.class, 3000);
        // An extra second lets the editor lay out its page before the tests reach into it.
        host.run(1000);
    }

    /**
     * Walks from the editor's current page to its drawing view; throws if the editor is not on
     * top.
     */
    private GraffitiView page() {
        return ((NoteEditActivity) host.top()).getPageAdapter().getCurrentPageLayout().getNotePageLayout().getGraffitiView();
    }

    @Test
    public void strokesAppearOnTheShownPageAndThePageButtonAddsAPage() {
        connectAndOpenTheNotebook();
        // Writing waits until the pen reports online mode 1.
        TestPen.until(host, () -> pen.onlineMode() == 1, 3000);
        pen.write(STROKE);
        TestPen.until(host, () -> page().getElements().size() == 1, 3000);

        ActionPath stroke = (ActionPath) page().getElements().get(0);
        // Raw coordinates divided by 20: 6000 becomes 300 and 8000 becomes 400, within 1.
        assertEquals(6000 / 20f, stroke.getNativePathData().getPoints().get(0).getX(), 1);
        assertEquals(8000 / 20f, stroke.getNativePathData().getPoints().get(0).getY(), 1);

        NoteEditActivity editor = (NoteEditActivity) host.top();
        // The page count is taken before the page button, so the check holds whatever the notebook
        // started with.
        int pages = editor.getPageAdapter().getCount();
        pen.pageButton();
        host.run(1000);
        assertEquals(pages + 1, editor.getPageAdapter().getCount());
        // The editor moves to the new page at index 1.
        assertEquals(1, editor.getViewPager().getCurrentItem());
    }

    @Test
    public void withOnlineModeOffThePenKeepsWhatItWrites() {
        TestPen.flipHardwareSwitch(host, "switch_open_online");
        connectAndOpenTheNotebook();
        // Counted after connecting, so the +1 below is the page written here.
        int stored = pen.storedPages();
        pen.pageButton();
        pen.write(STROKE);
        host.run(1500);

        // With the switch off the pen reports 3 instead of 1.
        assertEquals(3, pen.onlineMode());
        assertEquals(0, page().getElements().size());
        assertEquals(stored + 1, pen.storedPages());
        assertTrue(host.top() instanceof NoteEditActivity);
    }
}
