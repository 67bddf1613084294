package com.lordalix.hinotes.util.hotkey;

import android.view.KeyEvent;

import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.NoteEditActivity;

import java.util.Locale;

import static com.lordalix.hinotes.util.hotkey.LordalixHotKeyUtil.*;

/**
 * Maps keyboard keys (and the keys a pen's buttons send) to the KEY_* actions of
 * LordalixHotKeyUtil. Only keys that do not type text are used, because the activity sees keys
 * before a focused text field does.
 * <ul>
 * <li>note editor: F1 pen, F2 eraser, F3 lasso, F4 text, F5 photo, F6 colours, F7 record,
 * F8 edit panel, F9 page background, F10 page manager, Page Up / Page Down previous / next page,
 * media previous previous page, media next a new page after this one;</li>
 * <li>main screen: F1 new notebook, F2 new folder, F3 import PDF, F4 search, F5 account;</li>
 * <li>any screen (unless taken above): Esc back, F6 default paper, F7 recycle bin, F8 feedback,
 * F9 / Help tutorial, F10 / Settings settings, F12 home.</li>
 * </ul>
 * 0 means no action.
 */
public class HotkeyTransform {

    /**
     * activity may be null (a dialog without one); then only the keys of any screen apply.
     */
    public int transformCode(BaseActivity activity, int keyCode) {
        if (activity instanceof NoteEditActivity) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_F1: return KEY_PEN;
                case KeyEvent.KEYCODE_F2: return KEY_ERASER;
                case KeyEvent.KEYCODE_F3: return KEY_LASSO;
                case KeyEvent.KEYCODE_F4: return KEY_TEXT;
                case KeyEvent.KEYCODE_F5: return KEY_PHOTO;
                case KeyEvent.KEYCODE_F6: return KEY_COLOR_PICKER;
                case KeyEvent.KEYCODE_F7:
                case KeyEvent.KEYCODE_MEDIA_RECORD: return KEY_RECORD;
                case KeyEvent.KEYCODE_F8: return KEY_EDIT_ACTION;
                case KeyEvent.KEYCODE_F9: return KEY_CHANGE_PAGE;
                case KeyEvent.KEYCODE_F10: return KEY_PAGE_MANAGE;
                case KeyEvent.KEYCODE_PAGE_UP:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: return KEY_PREVIOUS;
                case KeyEvent.KEYCODE_PAGE_DOWN: return KEY_NEXT;
                case KeyEvent.KEYCODE_MEDIA_NEXT: return KEY_NEXT_PAGE;
            }
        } else if (activity instanceof MainActivity) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_F1: return KEY_CREATE_NOTE_MENU;
                case KeyEvent.KEYCODE_F2: return KEY_CREATE_DIR_MENU;
                case KeyEvent.KEYCODE_F3: return KEY_PDF_IMP;
                case KeyEvent.KEYCODE_F4:
                case KeyEvent.KEYCODE_SEARCH: return KEY_SEARCH;
                case KeyEvent.KEYCODE_F5: return KEY_USER_CENTER;
            }
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_ESCAPE: return KEY_BACK;
            case KeyEvent.KEYCODE_F6: return KEY_PAGE_SELECT;
            case KeyEvent.KEYCODE_F7: return KEY_RCY;
            case KeyEvent.KEYCODE_F8: return KEY_FEEDBACK;
            case KeyEvent.KEYCODE_F9:
            case KeyEvent.KEYCODE_HELP: return KEY_TUTOR;
            case KeyEvent.KEYCODE_F10:
            case KeyEvent.KEYCODE_SETTINGS: return KEY_SETTING;
            case KeyEvent.KEYCODE_F12: return KEY_HOME;
            default: return 0;
        }
    }

    /**
     * True for an input device whose keys this mapping is made for: a keyboard, or the app's own
     * pen.
     */
    public boolean isAdapter(String inputDeviceName) {
        String name = inputDeviceName.toLowerCase(Locale.ROOT);
        return name.contains("keyboard") || name.contains("lordalix");
    }
}
