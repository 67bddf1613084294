package com.lordalix.hinotes.widget.itf;

import android.content.DialogInterface;

/**
 * A progress dialog with a title. setCancelable, isShowing and setOnDismissListener come from
 * android.app.Dialog in the implementors.
 */
public interface HiProgressDialog {
    void setTitle(String title);

    void showProgress();

    void dismissProgress();

    boolean isShowing();

    void setCancelable(boolean cancelable);

    void setOnDismissListener(DialogInterface.OnDismissListener listener);
}
