/*
 * Checks what the main screen, the recycle bin, the search screen and the note picker show after
 * the user acts. setUp turns off the first start and opens MainActivity. Most tests then build
 * notebooks with PaperPickerTest.createNotebook and go back with backToMainScreen, which presses
 * back and waits for MainActivity. The login-tip test and the long-press test replace host with a
 * new one and launch again; this acts as a restart, and only the stored preferences and database
 * carry over.
 */
package com.lordalix.hinotes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.activity.NoteSelectActivity;
import com.lordalix.hinotes.activity.RcyActivity;
import com.lordalix.hinotes.activity.SearchActivity;
import com.lordalix.hinotes.util.DateUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the main screen, the recycle bin and the note picker show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenResultsTest {

    private Host host;

    @Before
    public void setUp() {
        host = new Host(null);
        SPUtil.putBoolean(SPKey.IS_FIRST_START, false);
        host.launch(Host.launcherIntent());
        host.runUntil(MainActivity.class, 6000);
    }

    @Test
    public void closedLoginTipStaysClosedOnTheNextStart() {
        assertEquals(View.VISIBLE, host.find("main_login_tip_layout").getVisibility());
        host.tap("main_close_login_tip");

        // The tip's closed state must come from storage, because this second launch starts with a
        // new Host.
        host = new Host(null);
        host.launch(Host.launcherIntent());
        host.runUntil(MainActivity.class, 6000);
        assertEquals(View.GONE, host.find("main_login_tip_layout").getVisibility());
    }

    @Test
    public void recycleBinShowsWhenTheNotebookWasDeleted() {
        int id = PaperPickerTest.createNotebook(host, "Old").getNoteInfo().getId();
        backToMainScreen();
        // A long press selects the card. Delete followed by confirm then moves the notebook to the
        // recycle bin.
        host.find("item_img").performLongClick();
        host.tap("main_delete_btn");
        host.tap("right_text");

        host.tap("main_setting_btn");
        host.tap("ac_home_leftview_rcy_layout");
        host.runUntil(RcyActivity.class, 3000);
        // The delete time stored in the database is formatted with DateUtil.formatNoteDate. The
        // bin's item must show exactly that text.
        long deleted = MyApplication.getInstance().getDatabaseUtil().selectNoteById(id).getDeleteTime();
        assertEquals(DateUtil.formatNoteDate(deleted), ((TextView) host.find("item_time")).getText().toString());
    }

    @Test
    public void aLongPressedNotebookStaysSelectedWhenTheFingerLifts() {
        PaperPickerTest.createNotebook(host, "Old");
        // The next start shows no guide over the notebooks.
        host = new Host(null);
        host.launch(Host.launcherIntent());
        host.runUntil(MainActivity.class, 6000);
        host.longPress(host.find("item_img"));
        host.tap("main_delete_btn");
        host.tap("right_text");
        // No live notebooks are left, so the long-pressed card was still selected when the delete
        // ran.
        assertEquals(0, MyApplication.getInstance().getDatabaseUtil().getAliveNoteCount());
    }

    @Test
    public void searchShowsTheMatchingNotebooksOnTheirCards() {
        PaperPickerTest.createNotebook(host, "Alpha one");
        backToMainScreen();
        PaperPickerTest.createNotebook(host, "Beta");
        backToMainScreen();
        host.tap("main_search_btn");
        host.runUntil(SearchActivity.class, 3000);
        host.type("ac_search_ed", "Alpha");
        ViewGroup results = (ViewGroup) host.find("search_note_recycler");
        // Only "Alpha one" has "Alpha" in it, so exactly one result card is expected, and its
        // background card must be visible.
        assertEquals(1, results.getChildCount());
        assertEquals("Alpha one", ((TextView) results.getChildAt(0).findViewById(R.id.desc)).getText().toString());
        assertEquals(View.VISIBLE, results.getChildAt(0).findViewById(R.id.bg_card).getVisibility());
    }

    @Test
    public void notePickerSearchLeavesOutTheNotebookItsListLeavesOut() {
        PaperPickerTest.createNotebook(host, "Alpha one");
        backToMainScreen();
        // This time the editor stays open on "Alpha two". The move action below is opened from
        // that editor.
        PaperPickerTest.createNotebook(host, "Alpha two");
        host.tap("iv_page_sort");
        host.tap("btn_right");
        host.tap("btn_left");
        host.tap("tv_move");
        host.runUntil(NoteSelectActivity.class, 3000);

        ((EditText) host.find("vSearchEd")).setText("Alpha");
        // Waits 300 ms so the search can filter before the results are read.
        host.run(300);
        ViewGroup results = (ViewGroup) host.find("search_note_recycler");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            names.add(((TextView) results.getChildAt(i).findViewById(R.id.desc)).getText().toString());
        }
        // The result must list "Alpha one" alone; "Alpha two" is left out.
        assertEquals(Arrays.asList("Alpha one"), names);
    }

    @Test
    public void newNotebookCardShowsTheCoverChosenInTheCreateMenu() {
        host.tap("main_add_btn");
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.popup_create_note_imp_create).performClick();
        host.run(300);
        ViewGroup subjects = (ViewGroup) host.find("subject_recycler");
        // Index 1 is the second cover in the subject list. The check below expects it to be drawn
        // from ic_math_2.
        subjects.getChildAt(1).findViewById(R.id.img_layout_item_cover).performClick();
        host.tap("ok_btn");
        host.runUntil(NoteEditActivity.class, 3000);
        backToMainScreen();

        View card = (View) host.find("item_img").getParent();
        Bitmap drawn = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(drawn));
        Bitmap cover = BitmapFactory.decodeResource(card.getResources(), R.mipmap.ic_math_2);
        // Compares the centre pixel of the drawn card with the centre pixel of the ic_math_2
        // bitmap. Hex strings make a mismatch readable in the failure message.
        assertEquals(Integer.toHexString(cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2)),
                Integer.toHexString(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)));
    }

    private void backToMainScreen() {
        // Sends back from whatever activity is on top and waits up to 3000 ms for MainActivity.
        host.top().onBackPressed();
        host.runUntil(MainActivity.class, 3000);
    }
}
