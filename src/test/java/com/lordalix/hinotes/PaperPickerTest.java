/*
 * Tests the paper templates chosen in the settings and in the editor's paper dialog. Both grids
 * are read and clicked through their tiles' labels and check images. A default picked in the
 * settings must stay ticked and go to the next notebook's first page. A paper picked in the editor
 * must go to the current page and be ticked when the dialog opens again. createNotebook is static
 * and package-visible, so MainScreenResultsTest uses it to make notebooks too.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The default paper (settings) and the editor's paper dialog list the templates that PageInfo knows. */
@RunWith(RobolectricTestRunner.class)
public class PaperPickerTest {

    private Host host;

    @Before
    public void setUp() {
        host = new Host(null);
        SPUtil.putBoolean(SPKey.IS_FIRST_START, false);
        host.launch(Host.launcherIntent());
        host.runUntil(MainActivity.class, 6000);
    }

    @Test
    public void defaultPaperIsStoredTickedAndGivenToTheNextNotebook() {
        host.tap("main_setting_btn");
        host.tap("ac_home_leftview_page_layout");
        tapTile("ac_setting_page_recycler", R.string.r_cornell);
        host.tap("ac_setting_page_ok");

        host.run(1000); // the settings screen takes one tap a second
        host.tap("ac_home_leftview_page_layout");
        // Opening the dialog again must show Cornell ticked, so the choice was stored and not only
        // shown.
        assertEquals(string(R.string.r_cornell), tickedTile("ac_setting_page_recycler"));
        host.tap("ac_setting_page_bak");
        host.top().onBackPressed();
        host.run(300);

        NoteEditActivity editor = createNotebook(host, "Cornell notes");
        // A notebook created after the default was saved gets the Cornell thumbnail on its first
        // page.
        assertEquals(R.drawable.icon_page_cornell, firstPage(editor).takePageSmallResources());
    }

    @Test
    public void editorPaperIsStoredAndTickedWhenOpenedAgain() {
        NoteEditActivity editor = createNotebook(host, "Dotted");
        host.tap("iv_page_bg");
        tapTile("page_recycler", R.string.r_page_dot);
        host.tap("btn_ok");
        assertEquals(R.drawable.page_bg_dot, firstPage(editor).takePageResources());

        editor.onBackPressed();
        host.run(300);
        // Opens the notebook again from its card, so the tick is read from the stored paper and
        // not from the open dialog.
        host.find("item_img").performClick();
        host.runUntil(NoteEditActivity.class, 3000);
        host.tap("iv_page_bg");
        assertEquals(string(R.string.r_page_dot), tickedTile("page_recycler"));
    }

    /** "New", "Create notebook", the name, then "Create": the app opens the new notebook. */
    static NoteEditActivity createNotebook(Host host, String name) {
        host.tap("main_add_btn");
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.popup_create_note_imp_create).performClick();
        // Waits 300 ms for the create dialog before typing the name.
        host.run(300);
        ((EditText) host.find("name_edit")).setText(name);
        host.tap("ok_btn");
        return (NoteEditActivity) host.runUntil(NoteEditActivity.class, 3000);
    }

    private static PageInfo firstPage(NoteEditActivity editor) {
        return editor.getNoteInfo().getNoteData().getPageInfos().get(0);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Finds the tile whose label matches the string resource and clicks its image, then waits 100
     * ms. Throws AssertionError if no label matches.
     */
    private void tapTile(String gridId, int name) {
        ViewGroup grid = (ViewGroup) host.find(gridId);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.popupmenu_item_text_view)).getText().toString().equals(string(name))) {
                tile.findViewById(R.id.page_img).performClick();
                host.run(100);
                return;
            }
        }
        throw new AssertionError("no tile " + string(name));
    }

    /**
     * Returns the label of the last tile whose check image was made from ic_record_check, or null
     * when no tile is ticked.
     */
    private String tickedTile(String gridId) {
        ViewGroup grid = (ViewGroup) host.find(gridId);
        String ticked = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            ImageView tick = tile.findViewById(R.id.select_img);
            if (shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.ic_record_check) {
                ticked = ((TextView) tile.findViewById(R.id.popupmenu_item_text_view)).getText().toString();
            }
        }
        return ticked;
    }
}
