package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.view.BaseView;

/**
 * Stores the pen settings: real-time ("online") writing and the background auto-connect, which
 * BluetoothScanner reads with the same default, true.
 */
public class HardwareSettingPresenter extends BasePresenter<BaseView> {

    public HardwareSettingPresenter(BaseActivity activity) {
        super(activity);
    }

    public boolean isOpenOnline() {
        return SPUtil.getBoolean(SPKey.IS_OPEN_ONLINE, true);
    }

    public void setOpenOnline(boolean open) {
        SPUtil.putBoolean(SPKey.IS_OPEN_ONLINE, open);
    }

    public boolean isOpenAutoCnn() {
        return SPUtil.getBoolean(SPKey.IS_OPEN_AUTO_CNN, true);
    }

    public void setAutoCnn(boolean open) {
        SPUtil.putBoolean(SPKey.IS_OPEN_AUTO_CNN, open);
    }
}
