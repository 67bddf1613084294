package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.lordalix.hinotes.activity.GuiActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.dialog.PolicyDialog;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The splash's routing and the first-run guide, from the launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Host host;

    @Before
    public void setUp() {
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
        policy().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE));
        assertTrue(policy().isShowing());
    }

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
    public void guideKeepsTheConsentAndStartNowOpensTheMainScreen() {
        host.launch(Host.launcherIntent());
        host.runUntil(GuiActivity.class, 6000);

        host.tap("agree_btn");
        assertTrue(SPUtil.getBoolean(SPKey.IS_AGREE_POLICY, false));
        assertFalse(policy().isShowing());

        assertEquals(View.GONE, host.find("btn_start_now").getVisibility());
        host.swipe();
        host.swipe();
        assertEquals(View.VISIBLE, host.find("btn_start_now").getVisibility());
        host.tap("btn_start_now");

        assertTrue(host.top() instanceof MainActivity);
        assertFalse(SPUtil.getBoolean(SPKey.IS_FIRST_START, true));
    }
}
