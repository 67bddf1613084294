/*
 * Popup holding a single paste button, laid out only while the activity is still running, so
 * getPasteBtn returns null otherwise.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;

public class PasteMenu extends BasePopupWindow {

    public PasteMenu(BaseActivity activity) {
        super(activity);
        if (activity != null && !activity.isFinishing()) {
            setContentView(R.layout.popup_paste);
            setScreenBaseOnMM(60, 42);
        }
    }

    public View getPasteBtn() {
        if (getContentView() == null) {
            return null;
        }
        return getContentView().findViewById(R.id.rl_paste);
    }

    public void show(View rootView, int x, int y) {
        // Centres the popup horizontally on x; with x of 300 and a width of 120 it is placed at
        // offset 240 from the anchor.
        showAsDropDown(rootView, x - getWidth() / 2, y);
    }
}
