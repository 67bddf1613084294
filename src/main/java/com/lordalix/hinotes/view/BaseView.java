package com.lordalix.hinotes.view;

/**
 * What every presenter may ask of its screen.
 */
public interface BaseView {
    void showToast(String msg);

    void showProgressDialog();

    void showProgressDialog(String msg);

    void dismissProgressDialog();

    void setProgressCancelable(boolean cancelable);

    void showMessageDialog(String title, String msg);

    void showLowMemoryDialog(int level);

    void finish();
}
