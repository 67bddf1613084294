/*
 * Finds BLE devices whose advertised name carries the expected marker and passes each one to a
 * DeviceScanCallback. It scans either on a repeating background timer (autoScan) or once on demand
 * (startScan). Both paths share one BluetoothClient, and the isScanByUser flag set by a manual
 * scan makes timer ticks skip their search until that scan ends or stopScan clears it. The
 * constructor registers a bond listener that turns auto-connect off for a known device once it is
 * unpaired, and onDestroy cancels the timer and drops that listener. connect records MAC addresses
 * that disconnect later closes through the client.
 */
package com.lordalix.hinotes.util.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.util.LogUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.itf.DeviceScanCallback;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 蓝牙扫盘
 */
public class BluetoothScanner {

    Handler handler;
    HiBluetoothManager hiBluetoothManager;

    BluetoothBondListener bluetoothBondListener;

    Context mContext;
    BluetoothClient mClient;
    BluetoothManager bluetoothManager;


    boolean isScanning = false;

    Timer timer;

    public BluetoothScanner(Context context,HiBluetoothManager hiBluetoothManager){
        mContext = context;
        this.hiBluetoothManager = hiBluetoothManager;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Handler() binds to the looper of the thread running the constructor, so the scanner has
        // to be built on a thread that has one, such as the main thread.
        handler = new Handler();
        bluetoothBondListener = new BluetoothBondListener() {
            @Override
            public void onBondStateChanged(String mac, int bondState) {
                // bondState = Constants.BOND_NONE, BOND_BONDING, BOND_BONDED

                if(bondState == BluetoothDevice.BOND_NONE){
                    if(MyApplication.getInstance().getDeviceManager().containsDevice(mac))
                        MyApplication.getInstance().getDeviceManager().getDevice(mac).isAutoConnect = false;
                }
            }
        };
        mClient = new BluetoothClient(context);
        mClient.registerBluetoothBondListener(bluetoothBondListener);
    }


    /**
     * 自动扫盘
     * @param callback
     */
    public void autoScan(final DeviceScanCallback callback){
        // Cancelling the old timer first keeps at most one periodic task alive, so calling
        // autoScan again replaces the callback instead of adding a second scan loop.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // Runs on the Timer's own thread at once and then every 8000 ms. Each tick starts a search
        // only when every check below passes.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Auto-connect counts as on when it was never set, but the had-device flag counts
                // as off, so nothing is scanned until a device has been recorded.
                if(!SPUtil.getBoolean(SPKey.IS_OPEN_AUTO_CNN,true))return;
                if(!SPUtil.getBoolean(SPKey.HAD_DEVICE,false))return;
                // An open GATT connection, Bluetooth being off, a manual scan in progress or a
                // missing login each make this tick return without searching.
                if(hiBluetoothManager.mBluetoothGatt != null)return;
                if(!hiBluetoothManager.isBlueEnable())return;
                if (isScanByUser)return;
                if (MyApplication.getUSERINFO()==null)return;
                if(MyApplication.getToken().equals("")||MyApplication.getCookie().equals(""))return;
                // One low-energy search lasting 5000 ms, which is shorter than the 8000 ms timer
                // period.
                SearchRequest request = new SearchRequest.Builder()
                        .searchBluetoothLeDevice(5000, 1).build();
                isScanning = true;
                mClient.search(request, new SearchResponse() {
                    @Override
                    public void onSearchStarted() {
                    }

                    @Override
                    public void onDeviceFounded(SearchResult device) {
                        // Only devices whose name contains "Lordalix" are reported; null names and
                        // the literal name "NULL" are skipped.
                        if (callback != null
                                && device.getName() != null
                                && !device.getName().equals("NULL")
                                && device.getName().contains("Lordalix")){
                            // Login is checked again because it may have ended during the search.
                            if (MyApplication.getUSERINFO()==null)return;
                            if(MyApplication.getToken().equals("")||MyApplication.getCookie().equals(""))return;
                            LogUtil.e("发现设备：",device.getName());
                            // The result carries only the address, so the matching BluetoothDevice
                            // is fetched from the system adapter before it is passed on.
                            callback.findDevice(bluetoothManager.getAdapter().getRemoteDevice(device.getAddress()));
                        }

                    }

                    @Override
                    public void onSearchStopped() {
                        if (callback != null) {
                            callback.end();
                        }
                        isScanning = false;
                    }

                    @Override
                    public void onSearchCanceled() {
                        isScanning = false;
                    }
                });
            }
        },0,8000);
    }

    /**
     * True from startScan until that scan stops or stopScan runs, and autoScan ticks skip
     * searching while it is set. A cancelled manual scan does not reset it.
     */
    boolean isScanByUser = false;

    /**
     * 手动扫盘
     * @param callback
     */
    public void startScan(final DeviceScanCallback callback){
        // A single 15000 ms search with none of the settings or login checks that autoScan
        // applies.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(15000, 1).build();
        isScanByUser = true;
        mClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {

            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                if (callback != null
                        && device.getName() != null
                        && !device.getName().equals("NULL")
                        && device.getName().contains("Lordalix")){
                    LogUtil.e("发现设备：",device.getName());
                    callback.findDevice(bluetoothManager.getAdapter().getRemoteDevice(device.getAddress()));
                }
            }

            @Override
            public void onSearchStopped() {
                if (callback != null) {
                    callback.end();
                }
                isScanByUser = false;
            }

            @Override
            public void onSearchCanceled() {
                if (callback != null) {
                    callback.end();
                }
            }
        });
    }

    /**
     * 取消扫盘
     */
    public void stopScan(){
        // The client is shared, so this stops whichever search it is running, whether auto or
        // manual.
        if (mClient != null) {
            mClient.stopSearch();
        }
        isScanByUser = false;
    }


    /**
     * 主动断开连接
     */
    public void disconnect(){
        // Locking on the list guards both the loop and the clear. If a
        // ConcurrentModificationException is still raised, it is logged and the list keeps its
        // entries.
        synchronized (mCnnDevice){
            try {
                for (String str:mCnnDevice) {
                    mClient.disconnect(str);
                }
                mCnnDevice.clear();
            }catch (ConcurrentModificationException e){
                e.printStackTrace();
            }
        }
    }

    List<String> mCnnDevice = new ArrayList<>();

    /**
     * 连接
     * @param mac
     */
    public void connect(String mac){
        if (mac == null){
            return;
        }
        // Only records the MAC, once, for disconnect() to close later. No connection is opened
        // here.
        if(!mCnnDevice.contains(mac))
            mCnnDevice.add(mac);
    }

    public void onDestroy() {
        if (timer != null)
            timer.cancel();
        mClient.unregisterBluetoothBondListener(bluetoothBondListener);
    }

    public BluetoothClient getClient(){
        return mClient;
    }

}
