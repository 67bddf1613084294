/*
 * Bound Android service that owns one HiBluetoothManager and exposes it to activities through the
 * BluetoothDeviceBinder returned from onBind. onCreate builds the manager and then the binder, and
 * onDestroy hands cleanup to the manager. Binder methods mostly forward scan, connect, device
 * query, password and page-transfer requests to the manager after a null check. Many report
 * failure through the callback's mainCallback(null, false) when no manager exists, and the
 * page-transfer and delete calls also require the static HiBluetoothManager.IS_CONNECT flag.
 */
package com.lordalix.hinotes.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lordalix.hinotes.been.BlueDeviceBeen;
import com.lordalix.hinotes.util.bluetooth.BluetoothScanner;
import com.lordalix.hinotes.util.bluetooth.BtCallback;
import com.lordalix.hinotes.util.bluetooth.HiBluetoothManager;
import com.lordalix.hinotes.widget.itf.DeviceScanCallback;

/**
 * 蓝牙 Service
 * 通过绑定服务的方式 和 Activity 通信 对蓝牙设备进行读取 扫描 连接等动作
 */
public class BluetoothDeviceService extends Service {

    int mode = -1;

    /**
     * Owned by the service: created in onCreate and released in onDestroy, and every binder method
     * reaches the Bluetooth device only through it.
     */
    HiBluetoothManager mHiBluetoothManager;
    /**
     * A single binder instance is returned to every client in onBind, so all bound activities
     * share the same manager.
     */
    BluetoothDeviceBinder mIBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        // The null check keeps an existing manager instead of building a second one.
        if (mHiBluetoothManager == null) {
            mHiBluetoothManager = new HiBluetoothManager(this);
        }
        // onCreate runs before onBind, so the binder returned there is already set.
        mIBinder = new BluetoothDeviceBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mIBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the manager's own cleanup after the framework teardown; onCreate has run first, so
        // the manager exists here.
        mHiBluetoothManager.onDestroy();
    }

    /**
     * Inner class, so each method reads the enclosing service's manager field at call time rather
     * than holding its own copy.
     */
    public class BluetoothDeviceBinder extends Binder {
        public void startScanBluetoothDevices(DeviceScanCallback deviceScanCallback) {
            if (mHiBluetoothManager != null) {
                mHiBluetoothManager.startScan(deviceScanCallback);
            } else {
                // Without a manager the scan is reported as ended immediately, so a caller waiting
                // for end() still gets it.
                deviceScanCallback.end();
            }
        }

        public void connect(BlueDeviceBeen device, BtCallback otgBtCallback) {
            if (mHiBluetoothManager != null) {
                mHiBluetoothManager.connect(device, otgBtCallback);
            } else {
                // Failure is signalled with mainCallback(null, false), the same convention used by
                // the other guarded request methods below.
                otgBtCallback.mainCallback(null, false);
            }
        }

        public void getElectricity(BtCallback otgBtCallback) {
            if (mHiBluetoothManager != null) {
                mHiBluetoothManager.requestElectricity(otgBtCallback);
            } else {
                otgBtCallback.mainCallback(null, false);
            }
        }

        public void getRom(BtCallback btCallback) {
            if (mHiBluetoothManager != null) {
                // The false argument is passed straight to requestRom along with the callback.
                mHiBluetoothManager.requestRom(btCallback, false);
            } else {
                btCallback.mainCallback(null, false);
            }
        }

        public void getDeviceName(BtCallback btCallback) {
            if (mHiBluetoothManager != null) {
                mHiBluetoothManager.requestDeviceName(btCallback);
            } else {
                btCallback.mainCallback(null, false);
            }
        }

        public void setMode(int mode, BtCallback btCallback) {
            if (mHiBluetoothManager != null) {
                mHiBluetoothManager.requestSetMode(mode, btCallback);
            } else {
                btCallback.mainCallback(null, false);
            }
        }

        public void verifyPwd(String pwd, BtCallback btCallback) {
            if (mHiBluetoothManager != null) {
                mHiBluetoothManager.requestVerifyPwd(pwd, btCallback);
            } else {
                btCallback.mainCallback(null, false);
            }
        }

        public int getMode() {
            // Has no null check, so this method and isOpenOnlineWithoutSaveData rely on onCreate
            // having created the manager.
            return mHiBluetoothManager.getMode();
        }

        public boolean isOpenOnlineWithoutSaveData() {
            return mHiBluetoothManager.isOpenOnlineWithoutSaveData();
        }

        public void disconnect() {
            if (mHiBluetoothManager != null) {
                mHiBluetoothManager.disconnect();
            }
        }

        public void disconnectNow() {
            if (mHiBluetoothManager != null) {
                mHiBluetoothManager.disconnectNow();
            }
        }

        /**
         * When the manager is missing, this method and getCurrentPage, clearAllCache, getPwd,
         * setPwd and getVersion do nothing, so their callbacks are not called.
         */
        public void setOnlineMode(int status, HiBluetoothManager.RequestCallback btCallback) {
            if (mHiBluetoothManager != null) {
                mHiBluetoothManager.requestOnlineEnable(status, btCallback);
            }
        }

        public void setOnlineDrawListener(HiBluetoothManager.OnlineDrawListener listener) {
            if (mHiBluetoothManager != null) {
                mHiBluetoothManager.setOnlineDrawListener(listener);
            }
        }

        public void setOnCreateNewPageListener(HiBluetoothManager.RequestCallback listener) {
            if (mHiBluetoothManager != null) {
                mHiBluetoothManager.setOnCreatePageListener(listener);
            }
        }

        public void getCurrentPage(BtCallback btCallback) {
            if (mHiBluetoothManager != null) {
                mHiBluetoothManager.requestCurrentLogicPage(btCallback);
            }
        }

        public void clearAllCache(BtCallback btCallback) {
            if (mHiBluetoothManager != null) {
                mHiBluetoothManager.requestClear(btCallback);
            }
        }

        public void getPage(int range, int index, BtCallback btCallback) {
            // Page transfers also require the static HiBluetoothManager.IS_CONNECT flag; a call
            // made while it is false fails at once through mainCallback(null, false) instead of
            // reaching the manager.
            if (mHiBluetoothManager != null && HiBluetoothManager.IS_CONNECT) {
                mHiBluetoothManager.requestPageData(range, index, btCallback);
            } else {
                btCallback.mainCallback(null, false);
            }
        }

        /**
         * Same connection guard as getPage; range and index are forwarded unchanged to request the
         * package data again.
         */
        public void requestReGetPackageData(int range, int index, BtCallback btCallback) {
            if (mHiBluetoothManager != null && HiBluetoothManager.IS_CONNECT) {
                mHiBluetoothManager.requestReGetPackageData(range, index, btCallback);
            } else {
                btCallback.mainCallback(null, false);
            }
        }

        /**
         * Returns 0 when no manager exists; otherwise returns the manager's current package count.
         */
        public int getPackSum() {
            if (mHiBluetoothManager != null) {
                return mHiBluetoothManager.getPackageSum();
            }
            return 0;
        }

        public void getPwd(BtCallback btCallback) {
            if (mHiBluetoothManager != null) {
                mHiBluetoothManager.requestPwd(btCallback);
            }
        }

        public void setPwd(String pwd, BtCallback btCallback) {
            if (mHiBluetoothManager != null) {
                mHiBluetoothManager.requestSetPwd(pwd, btCallback);
            }
        }

        /**
         * Deletion uses the same connection guard as getPage and fails through the callback when
         * it is not met.
         */
        public void delPage(int range, BtCallback btCallback) {
            if (mHiBluetoothManager != null && HiBluetoothManager.IS_CONNECT) {
                mHiBluetoothManager.requestDeletePage(range, btCallback);
            } else {
                btCallback.mainCallback(null, false);
            }
        }

        /**
         * Reports false when no manager exists, the same answer as when Bluetooth is disabled.
         */
        public boolean isOpenBlu() {
            if (mHiBluetoothManager != null) {
                return mHiBluetoothManager.isBlueEnable();
            }
            return false;
        }

        public void enableBlu() {
            if (mHiBluetoothManager != null) {
                mHiBluetoothManager.openBluetooth();
            }
        }

        /**
         * Returns null when no manager exists; otherwise returns whatever device the manager
         * currently holds.
         */
        public BlueDeviceBeen getCurrentConnectDevice() {
            if (mHiBluetoothManager != null) {
                return mHiBluetoothManager.getDevice();
            }
            return null;
        }

        /**
         * Password encoding is done by the manager; null is returned when there is none.
         */
        public byte[] encodePwd(String pwd) {
            if (mHiBluetoothManager != null) {
                return mHiBluetoothManager.encodePwd(pwd);
            }
            return null;
        }

        public void removeNoteBound() {
            // Has no null check, like getMode, so it needs the manager created in onCreate.
            mHiBluetoothManager.removeNoteBound();
        }

        public BluetoothScanner getBluetoothScanner() {
            if (mHiBluetoothManager != null) {
                return mHiBluetoothManager.getBluetoothScanner();
            }
            return null;
        }

        public void getVersion(BtCallback btCallback) {
            if (mHiBluetoothManager != null) {
                mHiBluetoothManager.requestVersion(btCallback);
            }
        }

        /**
         * Returns null when no manager exists; otherwise returns the adapter the manager holds.
         */
        public BluetoothAdapter getBluetoothAdapter() {
            if (mHiBluetoothManager != null) {
                return mHiBluetoothManager.getBluetoothAdapter();
            }
            return null;
        }
    }
}
