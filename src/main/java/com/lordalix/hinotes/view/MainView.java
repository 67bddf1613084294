/*
 * Implemented by the main screen so its presenter can push list refreshes, pen sync and memory
 * progress, cloud-drive progress, phone-code dialogs and account results to it. The presenter
 * reaches the Bluetooth service through getBinder.
 */
package com.lordalix.hinotes.view;

import com.lordalix.hinotes.been.DriveProgress;
import com.lordalix.hinotes.service.BluetoothDeviceService;

/**
 * The main screen: the notebook list, the pen's state and sync, cloud progress and the account.
 */
public interface MainView extends BaseView {
    void refreshNote();

    /**
     * progress may be null.
     */
    void onDriveProgress(DriveProgress progress);

    BluetoothDeviceService.BluetoothDeviceBinder getBinder();

    void showSynDialog(int pages, int endPage);

    void setSynProgressDialogShowEnable(boolean enable, boolean hasTipText);

    /**
     * Takes a count of done items against a total, not a percentage.
     */
    void setSynProgress(int current, int total);

    void getDeviceMemory(int lastMemory, int sumMemory);

    void setSysPacketProgress(int current, int total);

    void showVerSmsDialog(String phone, int type);

    void unBondMacResult(boolean isSuccess, String error);

    void showUpdateHardwareDialog(boolean enable, String curVersion, String newVersion, String url);

    /**
     * Lets the presenter read the note count back from the screen.
     */
    int getNoteCount();

    void sendNoteSmsCodeResult(boolean isSuccess, String message);

    void verSmsResult(boolean isSuccess, String error);
}
