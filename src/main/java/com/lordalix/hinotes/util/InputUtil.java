package com.lordalix.hinotes.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard and clipboard helpers.
 */
public class InputUtil {

    /**
     * Shows the keyboard for target, or hides it. With a null target the keyboard is hidden from
     * the window of the activity's focused view.
     */
    public static void showInputEnable(Context context, boolean show, View target) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            if (target != null) {
                target.requestFocus();
                imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
            }
            return;
        }
        IBinder token = null;
        if (target != null) {
            token = target.getWindowToken();
        } else if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            token = ((Activity) context).getCurrentFocus().getWindowToken();
        }
        if (token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    /**
     * Shows the keyboard for editText once its window is ready.
     */
    public static void postShowSoftInput(Context context, EditText editText) {
        editText.postDelayed(() -> showInputEnable(context, true, editText), 200);
    }

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
