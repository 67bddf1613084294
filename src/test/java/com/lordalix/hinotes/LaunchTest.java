/*
 * Tests what the app does after a launcher start. On the first start it shows the guide with its
 * consent dialog; on later starts it goes straight to the main screen. Agreeing, swiping through
 * the guide and pressing start saves both flags, and against TestServers.app the first run adds
 * the two tutorial notebooks. One test does not launch at all: it sets the stored database version
 * back to two and checks that a notebook keeps its folder.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.lordalix.hinotes.activity.GuiActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.dialog.PolicyDialog;
import com.lordalix.hinotes.server.AppServer;
import com.lordalix.hinotes.util.cache.DatabaseUtil;
import com.lordalix.hinotes.util.cache.NoteDataBaseHelper;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The splash's routing and the first-run guide, from the launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Host host;

    @Before
    public void setUp() {
        // A fresh Host per test. Only setups with the first-start flag unset see the guide.
        host = new Host(null);
    }

    @Test
    public void firstStartShowsTheGuideWithTheConsent() {
        host.launch(Host.launcherIntent());
        Activity top = host.runUntil(GuiActivity.class, 6000);

        assertTrue(top instanceof GuiActivity);
        assertTrue(policy().isShowing());

        // Esc on a keyboard does not pass the consent.
        policy().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
        // Both the down and the up event are sent, so a handler that reacts to either one would
        // still have dismissed the dialog.
        policy().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE));
        assertTrue(policy().isShowing());
    }

    /**
     * Looks through the dialogs Robolectric has recorded as shown and returns the first
     * PolicyDialog. Each call looks again, so the callers see its current state.
     */
    private static Dialog policy() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PolicyDialog) {
                return dialog;
            }
        }
        throw new AssertionError("no consent dialog");
    }

    @Test
    public void laterStartOpensTheMainScreenAtOnce() {
        SPUtil.putBoolean(SPKey.IS_FIRST_START, false);

        host.launch(Host.launcherIntent());

        assertTrue(host.runUntil(MainActivity.class, 6000) instanceof MainActivity);
    }

    @Test
    public void anUpdateFromDatabaseVersionTwoKeepsNotebooksInTheirFolders() {
        Context app = RuntimeEnvironment.getApplication();
        // The notebook is filed under folder id 7 before the database is reset, so the later read
        // can show whether the upgrade kept that folder.
        int id = MyApplication.getInstance().getDatabaseUtil().createNote("Filed", "", 7).getId();
        // Writing version 2 into the database file makes it look out of date. Opening it again
        // through a new DatabaseUtil then goes through the upgrade from that version.
        new NoteDataBaseHelper(app).getWritableDatabase().setVersion(2);

        assertEquals(7, new DatabaseUtil(app).selectNoteById(id).getParentDirId());
    }

    @Test
    public void guideKeepsTheConsentAndStartNowOpensTheMainScreen() {
        host.launch(Host.launcherIntent());
        host.runUntil(GuiActivity.class, 6000);

        host.tap("agree_btn");
        assertTrue(SPUtil.getBoolean(SPKey.IS_AGREE_POLICY, false));
        assertFalse(policy().isShowing());

        assertEquals(View.GONE, host.find("btn_start_now").getVisibility());
        // The start button stays hidden until the guide has been swiped twice.
        host.swipe();
        host.swipe();
        assertEquals(View.VISIBLE, host.find("btn_start_now").getVisibility());
        host.tap("btn_start_now");

        assertTrue(host.top() instanceof MainActivity);
        // Starting now clears the first-start flag. The default true passed to getBoolean makes a
        // missing key fail the check.
        assertFalse(SPUtil.getBoolean(SPKey.IS_FIRST_START, true));
    }

    @Test
    public void firstStartAddsTheTwoTutorialNotebooksFromTheServer() throws Exception {
        // The server is stopped in finally, so a failed tap does not leave it running for later
        // tests.
        AppServer server = TestServers.app();
        try {
            host.launch(Host.launcherIntent());
            host.runUntil(GuiActivity.class, 6000);
            host.tap("agree_btn");
            host.swipe();
            host.swipe();
            host.tap("btn_start_now");
            // Waits 3000 ms so the notebooks fetched from the server can be written before they
            // are read back.
            host.run(3000);
        } finally {
            server.stop();
        }

        List<String> names = new ArrayList<>();
        for (NoteInfo note : MyApplication.getInstance().getDatabaseUtil().getAllNote(DatabaseUtil.ORDER_NAME, 1)) {
            names.add(note.getDesc());
            // Every notebook found must have exactly two pages.
            assertEquals(2, note.getNoteData().getPageInfos().size());
        }
        // The names are sorted, so the order the database returns does not matter. The expected
        // list must itself be in sorted order: operate, then user_guide.
        Collections.sort(names);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(Arrays.asList(context.getString(R.string.operate), context.getString(R.string.user_guide)), names);
        assertTrue(SPUtil.getBoolean(SPKey.IS_CREATE_OPERATE, false));
    }
}
