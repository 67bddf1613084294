/*
 * Manages one Bluetooth LE link to a writing device that reports points, pressure, stored pages
 * and battery level. It scans and auto-connects to known addresses, opens a GATT connection,
 * answers a challenge, and checks a password when the device asks for one; after that it exchanges
 * short command frames over one write and one notify characteristic. Each outgoing frame built
 * here has the shape 0xCD, command byte, a byte equal to the frame's total length, payload, 0xED,
 * and goes through a send executor. Incoming notifications are parsed on a receive executor by
 * onReceiveBlueMsg, which dispatches on the second byte. Pending requests wait in mTack, keyed by
 * command code, until the matching reply arrives or a 500 ms timeout sweep removes them; the
 * static flags IS_CONNECT and isConnecting are shared with the rest of the app and disconnectNow
 * clears both.
 */
package com.lordalix.hinotes.util.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lordalix.hinotes.HiConfig;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.activity.ScanCodeActivity;
import com.lordalix.hinotes.been.BlueDeviceBeen;
import com.lordalix.hinotes.been.OfflineDataBeen;
import com.lordalix.hinotes.been.SimpleEvent;
import com.lordalix.hinotes.been.eventbus.DeviceConnectEvent;
import com.lordalix.hinotes.been.netbeen.NetDevice;
import com.lordalix.hinotes.dialog.PwdVerifyDialog;
import com.lordalix.hinotes.util.ActivityManager;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.util.LogUtil;
import com.lordalix.hinotes.util.SingleThreadExecutor;
import com.lordalix.hinotes.util.TUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.itf.DeviceScanCallback;
import com.lordalix.hinotes.widget.itf.OnInputListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * The constructor has side effects: it starts auto scanning, a repeating timeout sweep and a
 * broadcast receiver. onDestroy undoes the receiver, the scanner and the executors.
 */
@SuppressLint("MissingPermission")
public class HiBluetoothManager {
    Context mContext;
    BluetoothScanner mBluetoothScanner;
    BluetoothManager mBluetoothManager;
    BluetoothAdapter mBluetoothAdapter;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs this manager. Failure callbacks, toasts and dialogs below reach the UI through
     * it.
     */
    Handler mHandler;
    BlueDeviceBeen mDevice;
    BluetoothGatt mBluetoothGatt;
    /**
     * Frame writes go through mSingleSendThreadExecutor, and so do auto-connect decisions. Parsing
     * of notifications goes through mSingleReceiveThreadExecutor. Both keep that work off the GATT
     * callback thread.
     */
    SingleThreadExecutor mSingleSendThreadExecutor, mSingleReceiveThreadExecutor;


    /**
     * Pending requests keyed by command code. A reply frame's second byte is looked up here, so
     * only one request per code can wait at a time, and a newer put replaces the older entry
     * without calling it. Key 0x10 holds the connection attempt and is never sent in a frame. The
     * sweep and finishAll lock the table while iterating.
     */
    Map<Integer, BtCallback> mTack;
    /**
     * Runs the 500 ms timeout sweep for the whole life of the manager.
     */
    Timer mTimer;

    /**
     * Filled in onServicesDiscovered. writeCharacteristic carries every outgoing frame and
     * notifyCharacteristic delivers replies. sendMsg checks them for null, so requests made before
     * discovery are dropped without notice.
     */
    BluetoothGattService bluetoothGattService;
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Static so that any screen can test the link. It is set on a 0x80 frame while a GATT handle
     * exists, on a public-mode connect and on an accepted password. It is cleared by
     * disconnectNow, by 0x84 replies, by a rejected password and by the receiver.
     */
    public static boolean IS_CONNECT = false;

    public static final int PUB_MODE = 0x01;
    public static final int PRI_MODE = 0x02;
    /**
     * Stays -1 until a 0x82 reply sets it to the value of PUB_MODE or PRI_MODE; no disconnect path
     * resets it.
     */
    int mode = -1;
    /**
     * True from connect until the handshake ends or fails. auToScan will not start another attempt
     * while it is set.
     */
    public static boolean isConnecting = false;
    /**
     * When false and ScanCodeActivity is in front, every incoming frame aborts the link in
     * onReceiveBlueMsg. onDestroy sets it back to true.
     */
    public static boolean IS_AUTO_CONNECT = true;
    /**
     * Device ranges filled by the 0x95 reply. decodeOnlineData divides by them, and a 0x80 frame
     * asks for them again while any of them is still zero.
     */
    public static float MAX_X, MAX_Y, MAX_PRESS;

    /**
     * Packet count announced by the last 0x86 reply. The 0x87 branch uses it for the progress
     * display and to recognise the final packet.
     */
    int packageSum;

    /**
     * Let each low-battery reminder show once per band. A reading between 11 and 20 sets only the
     * twenty flag, 10 or less sets both, and ACL_CONNECTED for the current device clears both.
     */
    boolean isShowTenPercentLowBattery = false;
    boolean isShowTwentyPercentLowBattery = false;


    /**
     * Identifiers looked up after service discovery: frames are written to WRITEUUID and replies
     * arrive on NOTIFYUUID, both inside SERVICESUUID.
     */
    private String SERVICESUUID = "0000ff00-0000-1000-8000-00805f9b34fb";
    private String WRITEUUID = "0000ff02-0000-1000-8000-00805f9b34fb";
    private String NOTIFYUUID = "0000ff01-0000-1000-8000-00805f9b34fb";

    boolean isPairing = false;


    /**
     * Called with true when a 0x8a frame reports a created page while NoteEditActivity is in
     * front.
     */
    RequestCallback onCreatePageListener;
    /**
     * Receives each decoded real-time point; isOpenOnlineWithoutSaveData also reads whether it is
     * set.
     */
    OnlineDrawListener onlineDrawListener;
    BluetoothListenerReceiver bluetoothListenerReceiver;

    /**
     * Addresses that already got the first-connection follow-up, a battery query and an offline
     * data fetch, during this manager's lifetime. Nothing here removes entries, so a reconnect to
     * the same address skips that follow-up.
     */
    List<String> devicesHistory = new ArrayList<>();

    /**
     * Remember an online mode of 3 or 1 that was sent but not yet acknowledged. A 0x80 frame
     * resends it, and a 0x8d frame with flag 1 resets the value to -1.
     */
    int mOffLineStatus = -1;
    int mOnLineStatus = -1;

    /**
     * One-shot result callback for the last requestOnlineEnable. A 0x8d frame whose flag is 0 or 1
     * calls it and then clears it.
     */
    RequestCallback mSetRealTimeCallback;
    /**
     * Last mode byte sent by requestOnlineEnable; read by isOpenOnlineWithoutSaveData.
     */
    int onlineMode;
    int mPageNum;
    /**
     * Last password sent by requestVerifyPwd or typed into the dialog. A 0x83 success copies it
     * into the device bean, and disconnect clears it.
     */
    String mPwd;

    /**
     * Created lazily the first time a private-mode connect has no usable password, then reused. It
     * therefore stays tied to the activity that was in front at that first use, while its input
     * and close listeners are rebound each time it is shown.
     */
    PwdVerifyDialog mPwdVerifyDialog;

    /**
     * Construction order matters: the executors, mTack and the handler must exist before auToScan,
     * whose findDevice callback uses all three. The sweep first runs 500 ms after construction and
     * then every 500 ms.
     */
    @SuppressLint("MissingPermission")
    public HiBluetoothManager(Context context) {
        mContext = context;
        mBluetoothScanner = new BluetoothScanner(context, this);
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth; the checks on mBluetoothAdapter
        // below then make those methods do nothing or report false.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mHandler = new Handler();

        mSingleSendThreadExecutor = new SingleThreadExecutor();

        mSingleReceiveThreadExecutor = new SingleThreadExecutor();


        mTack = new Hashtable<>();

        mTimer = new Timer();

        // drops requests that timed out and reports them as failed
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Locks mTack so finishAll cannot clear it mid-sweep. Expired keys are collected
                // first and removed after the loop, because removing while iterating the Hashtable
                // key set would throw ConcurrentModificationException.
                synchronized (mTack) {
                    List<Integer> list = new ArrayList<>();
                    for (Integer i : mTack.keySet()) {
                        BtCallback btCallback = mTack.get(i);
                        // An entry expires once the time since its millis exceeds timeOut.
                        // Example: a connect entry with timeOut 10000 whose millis was last set at
                        // time t is failed by the first sweep after t + 10000, so up to about 500
                        // ms late.
                        if (System.currentTimeMillis() - btCallback.millis > btCallback.timeOut) {
                            list.add(i);
                            // The failure is delivered on the handler thread through callback
                            // rather than mainCallback. For the connect key 0x10 and the handshake
                            // codes 0x81 and 0x82, it also clears isConnecting and ends the GATT
                            // link.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    btCallback.callback(null, false);
                                    if (btCallback.orderCode == 0x10 || btCallback.orderCode == 0x81 || btCallback.orderCode == 0x82) {
                                        isConnecting = false;
                                        disconnect();
                                    }
                                }
                            });
                        }
                    }
                    for (Integer i : list) {
                        mTack.remove(i);
                    }
                }
            }
        }, 500, 500);

        auToScan();

        registerBluetoothStateReceiver();

        removeNoteBound();
    }

    /**
     * Walks the bonded set and removes the bond of each device whose name contains the fixed
     * device name. A failure on one device is only logged, and the loop moves on to the next.
     * Without an adapter or the connect permission nothing happens.
     */
    public void removeNoteBound() {
        if (mBluetoothAdapter != null && checkPermission()) {
            Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice d : devices) {
                if (d.getName() != null && d.getName().contains("Lordalix Note")) {
                    try {
                        ClsUtils.removeBond(d.getClass(), d);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Up to API 30 the runtime BLUETOOTH_CONNECT permission does not exist, so having an adapter
     * is enough. From API 31 the permission must be granted. With a null adapter at API 30 or
     * lower it falls through to the same permission check.
     */
    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT <= 30 && mBluetoothAdapter != null) {
            return true;
        }
        return (ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED);
    }

    public BluetoothScanner getBluetoothScanner() {
        return mBluetoothScanner;
    }

    /**
     * Turns the adapter on directly, without asking the user. It does nothing when the adapter is
     * already on, missing or not permitted. Once the adapter reports STATE_ON, the receiver
     * restarts auto scanning.
     */
    public void openBluetooth() {
        if (mBluetoothAdapter != null && checkPermission()) {
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
        }
    }

    /**
     * Reports false, rather than throwing, when there is no adapter or no permission.
     */
    public boolean isBlueEnable() {
        if (mBluetoothAdapter != null && checkPermission()) {
            return mBluetoothAdapter.isEnabled();

        }
        return false;
    }

    /**
     * The parameter shadows the mDevice field, which is not changed here. On the branch chosen by
     * BaseActivity's platform check, the link is dropped and the pending 0x10 connect callback is
     * reused for a new connect with a fresh 10 s timeout; with no connect pending nothing follows.
     * Otherwise it drops the link, sets a PIN made from the current time in milliseconds and
     * starts bonding, and exceptions are only logged. disconnectNow leaves mTack alone, which is
     * why the 0x10 entry is still there to reuse.
     */
    public void bond(BlueDeviceBeen mDevice) {
        if (mBluetoothAdapter != null && checkPermission()) {
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mDevice.getAddress());
            if (BaseActivity.isHarmonyOs()) {
                disconnectNow();
                BtCallback callback = mTack.get(0x10);
                if (callback != null) {
                    callback.timeOut = 10000;
                    connect(mDevice, callback);
                }

            } else {
                try {
                    disconnectNow();
                    ClsUtils.setPin(device.getClass(), device, System.currentTimeMillis() + "");
                    ClsUtils.createBond(device.getClass(), device);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares addresses against the bonded set, so a device object obtained elsewhere still
     * matches. Returns false when there is no adapter or no permission.
     */
    public boolean isBond(BluetoothDevice device) {
        if (mBluetoothAdapter != null && checkPermission()) {
            Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice d : devices) {
                if (device.getAddress().equals(d.getAddress())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Registers the caller's callback under key 0x10 with a 10 s timeout, then posts the GATT
     * connect 400 ms later after another disconnectNow. The attempt succeeds in onReceiveBlueMsg
     * when a 0x82 reply arrives. It fails through the disconnect state, the sweep or a later
     * handshake step. A denied permission fails it at once with callback(0, false); that path
     * needs a current activity to show its toast.
     */
    public void connect(final BlueDeviceBeen bluetoothDeviceT, final BtCallback fCallback) {
        if (!checkPermission()) {
            ActivityManager.getInstance().getCurrentActivity().showToast(mContext.getString(R.string.permision_tips));
            fCallback.callback(0, false);
            return;
        }
        LogUtil.e("aaa", "" + bluetoothDeviceT.getAddress());
        if (mBluetoothScanner != null) {
            mBluetoothScanner.stopScan();
        }
        if (mBluetoothGatt != null) {
            disconnectNow();
        }
        // Set before the delayed connect so auToScan does not start a second attempt in the 400 ms
        // gap.
        isConnecting = true;

        fCallback.timeOut = 10000;
        mTack.put(0x10, fCallback);
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(bluetoothDeviceT.getAddress());
        BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            // Counts challenge answers on this connection. The first successful 0x81 result is
            // written back; any later one, or a failed one, disconnects.
            int requestVerifyC = 0;

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

                // Only the connected state starts discovery and records the device; every other
                // state ends either the pending attempt or the established link.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                    LogUtil.e("aaa", "连接成功！开始搜索服务");
                    mDevice = bluetoothDeviceT;
                } else {
                    // While a connect is still pending under 0x10, only that attempt fails and is
                    // removed. Without one, the link had been up: finishAll fails every pending
                    // request, and the user is told on the handler thread.
                    final BtCallback callback = mTack.get(0x10);
                    if (callback != null) {
                        LogUtil.e("aaa", "");
                        disconnect();
                        callback.mainCallback(0, false);
                        mTack.remove(0x10);
                    } else {
                        finishAll();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // IS_CONNECT is tested and cleared first, so the notice appears
                                // once per link. With no current activity, a finishing one, or
                                // NoteEditActivity in front, a toast replaces the connection
                                // dialog.
                                if (IS_CONNECT) {
                                    IS_CONNECT = false;
                                    final BaseActivity currentActivity = ActivityManager.getInstance().getCurrentActivity();
                                    if (currentActivity == null || currentActivity.isFinishing() || currentActivity instanceof NoteEditActivity) {
                                        TUtil.show(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.bluetooth_disconnection_tips));
                                    } else {
                                        currentActivity.showCnnAnimDialog(false, null);
                                    }

                                }
                                disconnectNow();
                                // SimpleEvent 9 is the same event type the receiver posts when it
                                // tears the link down.
                                SimpleEvent event = new SimpleEvent<>(9);
                                EventBus.getDefault().post(event);
                                gatt.close();
                                LogUtil.e("aaa", isConnecting + "");
                                isConnecting = false;
                            }
                        });
                    }
                }
            }


            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);

            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                LogUtil.e("aaa", "");
                // The three handles are cached in fields shared with sendMsg and disconnectNow.
                // setCharacteristicNotification makes the stack deliver their value changes to
                // onCharacteristicChanged.
                bluetoothGattService = mBluetoothGatt.getService(UUID.fromString(SERVICESUUID));
                writeCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(WRITEUUID));
                notifyCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(NOTIFYUUID));
                gatt.setCharacteristicNotification(notifyCharacteristic, true);
                gatt.setCharacteristicNotification(writeCharacteristic, true);

                // Asks for a 141-byte MTU; onMtuChanged reacts to a smaller grant or a failed
                // request. The challenge request is posted 2100 ms later.
                gatt.requestMtu(141);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 0x81 callback receives the answer frame built in onReceiveBlueMsg
                        // and writes it back. With its 10 s timeout, a silent device is failed by
                        // the sweep, which then also disconnects.
                        BtCallback callback = new BtCallback(0x81) {
                            @Override
                            public void callback(Object response, boolean state) {
                                if (state && requestVerifyC == 0) {
                                    requestVerifyC++;
                                    sendMsg((byte[]) response);
                                } else {
                                    disconnect();
                                }
                            }
                        };
                        callback.timeOut = 10000;
                        requestVerify(callback);
                    }
                }, 2100);

            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
                // The value is read here on the GATT callback thread, and parsing moves to the
                // receive executor. Any exception from a short or unexpected frame is caught and
                // dropped, so one bad notification does not escape that task.
                final byte[] data = characteristic.getValue();

                mSingleReceiveThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onReceiveBlueMsg(bluetoothDeviceT, data);
                        } catch (Exception e) {

                        }
                    }
                });


            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                // A grant under 141 bytes only shows a toast, and the link stays up. A failed
                // request is retried 100 ms later, again after each failure, for as long as a
                // connect is pending under 0x10.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (mtu < 141) {
                        final BaseActivity activity = ActivityManager.getInstance().getCurrentActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.showToast(activity.getString(R.string.set_package_size_fail));
                        }
                    }
                } else {
                    if (mTack.get(0x10) != null) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gatt.requestMtu(141);
                            }
                        }, 100);
                    }
                }
            }
        };

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // disconnectNow clears isConnecting, so the flag is set again right after.
                // connectGatt with autoConnect false makes a single direct attempt.
                disconnectNow();
                isConnecting = true;
                mBluetoothGatt = device.connectGatt(mContext, false, gattCallback);
            }
        }, 400);

    }



    /**
     * Dispatches one notification on its second byte, the command code, and the same byte finds
     * the waiting callback in mTack. A frame shorter than the bytes a branch reads throws
     * ArrayIndexOutOfBoundsException, which the receive task catches. Branches that answer a
     * request call mainCallback and remove the entry, so a duplicate reply later finds nothing.
     */
    public void onReceiveBlueMsg(final BlueDeviceBeen bluetoothDeviceT, byte[] values) throws java.lang.ArrayIndexOutOfBoundsException {
        int opt = ByteUtil.byteToUnsignedInteger(values[1]);
        LogUtil.e("", Integer.toHexString(opt));
        BtCallback btCallback = mTack.get(opt);
        final BaseActivity currentActivity = ActivityManager.getInstance().getCurrentActivity();

        // While auto-connect is off and the scan-code screen is in front, any incoming frame fails
        // its waiting request and ends the link.
        if (!IS_AUTO_CONNECT && currentActivity instanceof ScanCodeActivity) {
            if (btCallback != null) {
                btCallback.mainCallback(null, false);
            }
            isConnecting = false;
            IS_CONNECT = false;
            disconnect();
            return;
        }


        // An expired callback that the sweep has not yet removed is ignored, so a late reply is
        // not delivered after its timeout, and the sweep still fails it later. Branches that read
        // mTack themselves, such as 0x82 and the 0x86 lookup in 0x87, bypass this check.
        if (btCallback != null && (System.currentTimeMillis() - btCallback.millis > btCallback.timeOut)) {
            btCallback = null;
        }

        // Without a current activity the frame is dropped at this point, including point data and
        // battery frames.
        if (currentActivity == null) return;

        switch (opt) {
            case 0x80:
                // While any range is still zero, a 0x80 frame asks for the ranges and the packet
                // spacing again. It then replays an unacknowledged online mode: 3 always, and 1
                // only while NoteEditActivity is in front.
                if (MAX_Y == 0 || MAX_X == 0 || MAX_PRESS == 0) {
                    requestMaxInfo();
                    requestSetManyPacketDistance();
                }
                // IS_CONNECT is raised only while a GATT handle exists; otherwise the link state
                // is cleared.
                if (mBluetoothGatt != null) {
                    IS_CONNECT = true;
                } else {
                    disconnectNow();
                }
                if (mOffLineStatus == 3) {
                    requestOnlineEnable(3, null);
                }
                if (mOnLineStatus == 1 && ActivityManager.getInstance().getCurrentActivity() instanceof NoteEditActivity) {
                    requestOnlineEnable(1, mSetRealTimeCallback);
                }
                break;

            case 0x81:
                // The challenge is answered only when the app holds a cookie, a token and user
                // info; otherwise the link is dropped without a reply.
                if (MyApplication.getCookie().equals("") || MyApplication.getToken().equals("") || MyApplication.getUSERINFO() == null) {
                    disconnect();
                    break;
                }
                // Bytes 3 to 5 carry the challenge. The answer keeps the 0xCD and 0xED framing
                // with length 7. Example: a challenge byte 0x10 becomes 0x10 + 0x68 = 0x78, and
                // the byte cast keeps only the low 8 bits, so 0xA0 + 0x68 = 0x108 is sent as 0x08.
                int readFlag1 = ByteUtil.byteToUnsignedInteger(values[3]);
                int readFlag2 = ByteUtil.byteToUnsignedInteger(values[4]);
                int readFlag3 = ByteUtil.byteToUnsignedInteger(values[5]);
                // the answer: each challenge byte plus the password key's byte at its place
                byte[] returnData1 = new byte[]{(byte) 0xCD, (byte) 0x82, 0x07, (byte) (readFlag1 + 0x68),
                        (byte) (readFlag2 + 0x75), (byte) (readFlag3 + 0x69), (byte) 0xED};
                // The entry is removed before its callback runs, so the sweep can no longer fail
                // it while the answer is being written.
                if (btCallback != null) {
                    mTack.remove(btCallback.orderCode);
                    btCallback.mainCallback(returnData1, true);
                }
                break;

            case 0x82:
                if (MyApplication.getCookie().equals("") || MyApplication.getToken().equals("") || MyApplication.getUSERINFO() == null) {
                    disconnect();
                    break;
                }
                // The result of the handshake goes to the pending connect under 0x10, not to an
                // 0x82 entry, and with no connect pending the link is dropped at once. Removing
                // 0x10 here means the 10 s connect timeout no longer covers the rest of the
                // handshake, including the password dialog.
                BtCallback btCallback_connect = mTack.get(0x10);
                if (btCallback_connect == null) {
                    disconnectNow();
                    return;
                }
                mTack.remove(btCallback_connect.orderCode);
                // Byte 3 picks the outcome. 0 fails the attempt and posts a false connect event. 1
                // connects with mode set to PUB_MODE's value. 2 sets mode to PRI_MODE's value and
                // goes through password verification.
                int state_connect = ByteUtil.byteToUnsignedInteger(values[3]);
                if (state_connect == 0) {
                    SimpleEvent event = new SimpleEvent<>(9);
                    event.setData(new DeviceConnectEvent(false));

                    EventBus.getDefault().post(event);
                    btCallback_connect.mainCallback(0, false);
                    disconnect();
                    mTack.remove(btCallback_connect.orderCode);
                } else if (state_connect == 1) {
                    // For the first device ever connected, auto-connect is switched on in
                    // preferences and a device event is counted; HAD_DEVICE keeps this from
                    // happening twice.
                    if (!SPUtil.getBoolean(SPKey.HAD_DEVICE, false)) {
                        SPUtil.putBoolean(SPKey.IS_OPEN_AUTO_CNN, true);
                        SPUtil.putBoolean(SPKey.HAD_DEVICE, true);

                        HiUMEvent.event(HiUMEvent.KEY_DEVICE_COUNT);
                    }

                    IS_CONNECT = true;
                    isConnecting = false;
                    mode = 0x01;
                    // The address joins the device manager's list that auToScan walks, so it can
                    // be matched on later scans.
                    if (!MyApplication.getInstance().getDeviceManager().containsDevice(bluetoothDeviceT.getAddress())) {
                        NetDevice netDevice = new NetDevice(bluetoothDeviceT.getAddress(), true);
                        MyApplication.getInstance().getDeviceManager().addDevice(netDevice);
                    }

                    SimpleEvent event = new SimpleEvent<>(2);
                    event.setData(new DeviceConnectEvent(true));
                    EventBus.getDefault().post(event);
                    // A public-mode connect clears any password the bean carried.
                    bluetoothDeviceT.setPassWord(null);

                    btCallback_connect.mainCallback(state_connect, true);
                    mTack.remove(btCallback_connect.orderCode);


                    // Reads the stored password right after connecting. Six zero bytes, which is
                    // what requestSetPwd writes for "######", mean nothing is set and end the
                    // check. Anything else makes MainActivity's presenter call getMacMobile with
                    // the address.
                    requestPwd(new BtCallback(0x93) {
                        @Override
                        public void callback(Object o, boolean state) {
                            if (state) {
                                byte[] data = (byte[]) o;
                                int readFlag1 = ByteUtil.byteToUnsignedInteger(data[3]);
                                int readFlag2 = ByteUtil.byteToUnsignedInteger(data[4]);
                                int readFlag3 = ByteUtil.byteToUnsignedInteger(data[5]);
                                int readFlag4 = ByteUtil.byteToUnsignedInteger(data[6]);
                                int readFlag5 = ByteUtil.byteToUnsignedInteger(data[7]);
                                int readFlag6 = ByteUtil.byteToUnsignedInteger(data[8]);
                                if (readFlag1 == 0 && readFlag2 == 0 && readFlag3 == 0 &&
                                        readFlag4 == 0 && readFlag5 == 0 && readFlag6 == 0) {
                                    return;
                                }
                                MainActivity mainActivity = ActivityManager.getInstance().getMainActivity();
                                if (mainActivity != null) {
                                    mainActivity.getPresenter().getMacMobile(bluetoothDeviceT.getAddress(), 04);
                                }
                            }

                        }
                    });

                    // The connection dialog and the follow-up requests run only when the connect
                    // callback has no requestParams. The follow-up is chained to the dialog's
                    // dismissal, so it waits until the dialog closes.
                    if (currentActivity != null && btCallback_connect != null && btCallback_connect.requestParams == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                currentActivity.showCnnAnimDialog(true, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        requestMaxInfo();
                                        requestSetManyPacketDistance();
                                        requestRom(null, false);


                                        if (!devicesHistory.contains(bluetoothDeviceT.getAddress())) {

                                            devicesHistory.add(bluetoothDeviceT.getAddress());
                                            requestElectricity(null);


                                            for (final BaseActivity baseActivity : ActivityManager.getInstance().getActivities()) {
                                                if (baseActivity instanceof MainActivity) {
                                                    ((MainActivity) baseActivity).getPresenter().getOfflineData(true);
                                                    break;
                                                }
                                            }
                                        }
                                        MyApplication.getInstance().getDeviceManager().addDevice(new NetDevice(bluetoothDeviceT.getAddress(), true));
                                    }
                                });
                            }
                        });

                    }
                } else if (state_connect == 2) {
                    // Private mode first calls getMacMobile with code 3 through MainActivity's
                    // presenter, then verifies in exactly one of four ways: each branch below ends
                    // with break or return.
                    MainActivity mainActivity = ActivityManager.getInstance().getMainActivity();
                    if (mainActivity != null) {
                        mainActivity.getPresenter().getMacMobile(bluetoothDeviceT.getAddress(), 3);
                    }
                    mode = 0x02;
                    final NetDevice netDevice = MyApplication.getInstance().getDeviceManager().getDevice(bluetoothDeviceT.getAddress());
                    if (netDevice != null && !netDevice.isLocate()) {
                        // verify with the encoded password read back from the device
                        requestPwd(new BtCallback(0x93) {
                            @Override
                            public void callback(Object o, boolean state) {
                                if (!state) {
                                    btCallback_connect.mainCallback(0, false);
                                    disconnect();
                                    return;
                                }
                                byte[] data = (byte[]) o;
                                // Bytes 3 to 8 of the 0x93 reply go back unchanged as the two
                                // halves of the 0x83 frame, since requestVerifyEncodePwd does not
                                // encode them again.
                                byte[] encodedPwd = new byte[]{data[3], data[4], data[5], data[6], data[7], data[8]};
                                requestVerifyEncodePwd(encodedPwd, new BtCallback(0x83) {
                                    @Override
                                    public void callback(Object response, boolean verified) {
                                        if (btCallback_connect != null) {
                                            if (verified) {
                                                isConnecting = false;
                                                btCallback_connect.mainCallback(2, true);
                                                if (!SPUtil.getBoolean(SPKey.HAD_DEVICE, false)) {
                                                    SPUtil.putBoolean(SPKey.IS_OPEN_AUTO_CNN, true);
                                                    SPUtil.putBoolean(SPKey.HAD_DEVICE, true);
                                                    HiUMEvent.event(HiUMEvent.KEY_DEVICE_COUNT);
                                                }
                                                boolean isMainActivity = currentActivity instanceof MainActivity;
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (currentActivity != null && btCallback_connect != null && btCallback_connect.requestParams == null) {
                                                            currentActivity.showCnnAnimDialog(true, new DialogInterface.OnDismissListener() {
                                                                @Override
                                                                public void onDismiss(DialogInterface dialogInterface) {
                                                                    requestMaxInfo();
                                                                    requestSetManyPacketDistance();
                                                                    requestRom(null, false);
                                                                    if (!devicesHistory.contains(bluetoothDeviceT.getAddress())) {
                                                                        devicesHistory.add(bluetoothDeviceT.getAddress());
                                                                        requestElectricity(null);
                                                                        for (final BaseActivity baseActivity : ActivityManager.getInstance().getActivities()) {
                                                                            if (baseActivity instanceof MainActivity) {
                                                                                ((MainActivity) baseActivity).getPresenter().getOfflineData(true);
                                                                                break;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            } else {
                                                btCallback_connect.mainCallback(0, false);
                                                disconnect();
                                            }
                                        } else {
                                            disconnect();
                                            isConnecting = false;
                                        }
                                        // The progress dialog is dismissed on the UI thread in
                                        // every outcome of the verification.
                                        currentActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                currentActivity.dismissProgressDialog();
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        break;
                    }
                    // An auto-started connect to a device marked local is abandoned. Clearing
                    // isAutoConnect on that NetDevice object keeps auToScan from matching it
                    // again.
                    if (bluetoothDeviceT.isAutoConnect() && netDevice != null && netDevice.isLocate()) {
                        netDevice.isAutoConnect = false;
                        disconnect();
                        if (btCallback_connect != null) {
                            btCallback_connect.mainCallback(0, false);
                        }
                        return;
                    }
                    // A six-character password carried by the bean is tried without showing the
                    // dialog; it may come from the device list or from an earlier accepted verify.
                    // A wrong one fails the connect without asking the user.
                    if (bluetoothDeviceT.getPassWord() != null && bluetoothDeviceT.getPassWord().length() == 6) {
                        requestVerifyPwd(bluetoothDeviceT.getPassWord(), new BtCallback(0x83) {
                            @Override
                            public void callback(Object o, boolean state) {
                                if (btCallback_connect != null) {
                                    if (state) {
                                        isConnecting = false;
                                        if (!SPUtil.getBoolean(SPKey.HAD_DEVICE, false)) {
                                            SPUtil.putBoolean(SPKey.IS_OPEN_AUTO_CNN, true);
                                            SPUtil.putBoolean(SPKey.HAD_DEVICE, true);
                                            HiUMEvent.event(HiUMEvent.KEY_DEVICE_COUNT);
                                        }
                                        btCallback_connect.mainCallback(2, true);
                                        boolean isMainActivity = currentActivity instanceof MainActivity;
                                        if (currentActivity != null && btCallback_connect != null && btCallback_connect.requestParams == null) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    currentActivity.showCnnAnimDialog(true, new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialogInterface) {
                                                            requestMaxInfo();
                                                            requestSetManyPacketDistance();
                                                            requestRom(null, false);
                                                            if (!devicesHistory.contains(bluetoothDeviceT.getAddress())) {
                                                                devicesHistory.add(bluetoothDeviceT.getAddress());
                                                                requestElectricity(null);
                                                                for (final BaseActivity baseActivity : ActivityManager.getInstance().getActivities()) {
                                                                    if (baseActivity instanceof MainActivity) {
                                                                        ((MainActivity) baseActivity).getPresenter().getOfflineData(true);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    } else {
                                        btCallback_connect.mainCallback(0, false);
                                    }
                                } else {
                                    isConnecting = false;
                                }
                            }
                        });
                        break;
                    }
                    // With no usable password, the dialog is shown on the handler thread. Each
                    // completed input is sent by requestVerifyPwd. A wrong code keeps the dialog
                    // open with a red tip and an empty field. Closing the dialog disconnects,
                    // reports -1 and, for a local device, turns off its auto-connect.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Created once and kept; the activity passed here is the one in front
                            // at first use.
                            if (mPwdVerifyDialog == null) {
                                mPwdVerifyDialog = new PwdVerifyDialog(currentActivity);
                            }
                            mPwdVerifyDialog.getPwdEd().setOnInputListener(new OnInputListener() {
                                @Override
                                public void onInputFinished(String pwd) {
                                    mPwd = pwd;
                                    currentActivity.showProgressDialog(MyApplication.getInstance().getResources().getString(R.string.connecting));
                                    requestVerifyPwd(pwd, new BtCallback(0x83) {
                                        @Override
                                        public void callback(Object o, boolean state) {
                                            if (btCallback_connect != null) {
                                                if (state) {
                                                    isConnecting = false;
                                                    if (!SPUtil.getBoolean(SPKey.HAD_DEVICE, false)) {
                                                        SPUtil.putBoolean(SPKey.IS_OPEN_AUTO_CNN, true);
                                                        SPUtil.putBoolean(SPKey.HAD_DEVICE, true);
                                                        HiUMEvent.event(HiUMEvent.KEY_DEVICE_COUNT);
                                                    }
                                                    btCallback_connect.mainCallback(2, true);
                                                    boolean isMainActivity = currentActivity instanceof MainActivity;
                                                    if (currentActivity != null && btCallback_connect != null && btCallback_connect.requestParams == null) {
                                                        mHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                currentActivity.showCnnAnimDialog(true, new DialogInterface.OnDismissListener() {
                                                                    @Override
                                                                    public void onDismiss(DialogInterface dialogInterface) {
                                                                        requestMaxInfo();
                                                                        requestSetManyPacketDistance();
                                                                        requestRom(null, false);
                                                                        if (!devicesHistory.contains(bluetoothDeviceT.getAddress())) {
                                                                            devicesHistory.add(bluetoothDeviceT.getAddress());
                                                                            requestElectricity(null);
                                                                            for (final BaseActivity baseActivity : ActivityManager.getInstance().getActivities()) {
                                                                                if (baseActivity instanceof MainActivity) {
                                                                                    ((MainActivity) baseActivity).getPresenter().getOfflineData(true);
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                    mPwdVerifyDialog.dismiss();
                                                } else {
                                                    mPwdVerifyDialog.setRedTipText();
                                                    mPwdVerifyDialog.getTipText().setText(MyApplication.getInstance().getResources().getString(R.string.wrong_passcode_try_again));
                                                    mPwdVerifyDialog.getPwdEd().setText("");
                                                    mPwdVerifyDialog.show();
                                                }
                                            } else {
                                                isConnecting = false;
                                            }
                                            currentActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    currentActivity.dismissProgressDialog();
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                            mPwdVerifyDialog.getForgetText().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (currentActivity instanceof MainActivity) {
                                        ((MainActivity) currentActivity).forgetDevicePwd();
                                    }
                                }
                            });
                            mPwdVerifyDialog.setOnUserCloseListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    disconnect();
                                    if (btCallback_connect != null) {
                                        isConnecting = false;
                                        btCallback_connect.mainCallback(-1, false);
                                    }
                                    NetDevice closedDevice = MyApplication.getInstance().getDeviceManager().getDevice(bluetoothDeviceT.getAddress());
                                    if (closedDevice != null && closedDevice.isLocate()) {
                                        MyApplication.getInstance().getDeviceManager().setDisAutoConnect(closedDevice.getMac_addr());
                                    }
                                }
                            });
                            mPwdVerifyDialog.setGrayTipText();
                            mPwdVerifyDialog.getTipText().setText(MyApplication.getInstance().getResources().getString(R.string.pen_private_enter_passcode));
                            if (!mPwdVerifyDialog.isShowing()) {
                                mPwdVerifyDialog.show();
                            }
                        }
                    });
                }
                break;

            // Byte 3 equal to 1 means the password was accepted. The connect event is posted, and
            // mPwd is stored in the bean, where the six-character check in the 0x82 branch finds
            // it next time. IS_CONNECT follows the flag in both cases.
            case 0x83: {
                int verifyFlag = ByteUtil.byteToUnsignedInteger(values[3]);
                if (verifyFlag == 1) {
                    SimpleEvent event = new SimpleEvent<>(2);
                    event.setData(new DeviceConnectEvent(true));
                    EventBus.getDefault().post(event);
                    bluetoothDeviceT.setPassWord(mPwd);
                }
                IS_CONNECT = verifyFlag == 1;
                if (btCallback != null) {
                    btCallback.mainCallback(null, verifyFlag == 1);
                    mTack.remove(opt);
                }
            }
            break;
            // Reply to requestSetMode: byte 3 equal to 1 is success, and IS_CONNECT is cleared
            // whatever the result.
            case 0x84:
                int readFlag = ByteUtil.byteToUnsignedInteger(values[3]);
                LogUtil.e("", "" + readFlag);
                if (btCallback != null) {
                    btCallback.mainCallback(null, (readFlag == 0x01));
                    mTack.remove(opt);
                }
                IS_CONNECT = false;
                break;
            // Reply to requestCurrentLogicPage. Bytes 4 and 3 are combined by ByteUtil.unifiedByte
            // in the same argument order that requestReGetPackageData uses to rebuild its number
            // from the high and low bytes.
            case 0x85:
                int version = ByteUtil.unifiedByte(values[4], values[3]);
                if (btCallback != null) {
                    btCallback.mainCallback(version, true);
                    mTack.remove(opt);
                }
                break;

            // One reply, two uses. A callback whose requestParams is the Integer 101 only wanted
            // the packet count and receives it. Otherwise a transfer starts, with an
            // OfflineDataBeen as the 0x86 entry's requestParams, and a count of 0 completes it at
            // once.
            case 0x86:
                packageSum = ByteUtil.unifiedByte(values[4], values[3]);
                if (btCallback != null) {
                    if (btCallback.requestParams != null && btCallback.requestParams instanceof Integer && (Integer) btCallback.requestParams == 101) {
                        mTack.remove(btCallback.orderCode);
                        btCallback.mainCallback(packageSum, true);
                    } else {
                        // Refreshing millis restarts the 0x86 entry's 2 s timeout from
                        // requestPageData now that the device has answered.
                        btCallback.millis = System.currentTimeMillis();
                        OfflineDataBeen offlineDataBeen = new OfflineDataBeen();

                        offlineDataBeen.setData(new ArrayList<byte[]>());
                        offlineDataBeen.setSumPackage(packageSum);
                        btCallback.requestParams = offlineDataBeen;
                        if (packageSum == 0) {
                            btCallback.mainCallback(btCallback.requestParams, true);
                            mTack.remove(btCallback.orderCode);
                        } else {
                            final BtCallback fcallback = btCallback;
                            // fails the whole transfer when no packet arrives in time
                            final BtCallback callbackOfLineDataTime = new BtCallback(0x87) {
                                @Override
                                public void callback(Object o, boolean state) {
                                    mTack.remove(0x86);
                                    fcallback.mainCallback(fcallback.requestParams, false);
                                }
                            };
                            // Each 0x87 packet refreshes this watchdog's millis, so the 1 s limit
                            // applies to the gap between packets, not to the whole transfer.
                            callbackOfLineDataTime.timeOut = 1000;
                            mTack.put(callbackOfLineDataTime.orderCode, callbackOfLineDataTime);
                        }
                    }
                }
                break;
            // Packets are stored whole, header bytes included, in arrival order, and only while
            // both the 0x86 transfer and its watchdog are alive. The transfer ends when a packet's
            // index in bytes 3 and 4 equals packageSum, not when the stored count does. Example:
            // with packageSum 3, a packet indexed 3 completes the transfer even if packet 2 never
            // arrived, and the caller receives two entries.
            case 0x87: {
                int packageIndex = ByteUtil.unifiedByte(values[4], values[3]);
                BtCallback offlineCallback = mTack.get(0x86);
                if (offlineCallback != null && offlineCallback.requestParams != null && btCallback != null) {
                    ((OfflineDataBeen) offlineCallback.requestParams).getData().add(values);
                    offlineCallback.millis = System.currentTimeMillis();
                    btCallback.millis = System.currentTimeMillis();
                    int size = ((OfflineDataBeen) offlineCallback.requestParams).getData().size();
                    if (currentActivity != null && currentActivity instanceof MainActivity) {
                        ((MainActivity) currentActivity).setSysPacketProgress(size, packageSum);
                    }
                    if (packageIndex == packageSum) {
                        mTack.remove(offlineCallback.orderCode);
                        mTack.remove(btCallback.orderCode);
                        offlineCallback.mainCallback(offlineCallback.requestParams, true);
                    }
                }
            }
            break;
            // Reply to requestReGetPackageData. The packet number in bytes 3 and 4 must equal the
            // one kept in requestParams, or the callback fails; on a match it receives the raw
            // frame. The reply also keeps a running 0x86 transfer alive by refreshing its millis.
            case 0x88: {
                if (btCallback != null) {
                    int number = ByteUtil.unifiedByte(values[4], values[3]);
                    mTack.remove(opt);
                    if (btCallback.requestParams != null) {
                        if (number == (Integer) btCallback.requestParams) {
                            btCallback.mainCallback(values, true);
                        } else {
                            btCallback.mainCallback(null, false);
                        }
                    } else {
                        btCallback.mainCallback(values, true);
                    }
                    BtCallback offlineCallback = mTack.get(0x86);
                    if (offlineCallback != null) {
                        offlineCallback.millis = System.currentTimeMillis();
                    }
                }
            }
            break;
            // Page event. A ROM query is written at once without the queue delay; having no
            // callback, its 0x8f reply is posted as SimpleEvent 3. On the handler thread, flag 2
            // reports success only while onCreatePageListener is set and NoteEditActivity is in
            // front, and a failure toast otherwise. Other flags report success only in
            // NoteEditActivity with online mode off, and do nothing elsewhere.
            case 0x8a:
                requestRom(null, true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int readFlagTemp = ByteUtil.byteToUnsignedInteger(values[3]);
                        if (readFlagTemp == 0x02) {
                            if (onCreatePageListener != null && currentActivity instanceof NoteEditActivity) {
                                onCreatePageListener.callback(true);
                                currentActivity.showToast(MyApplication.getInstance().getResources().getString(R.string.create_page_success));
                            } else {
                                currentActivity.showToast(MyApplication.getInstance().getString(R.string.create_page_fail));
                            }

                        } else if (currentActivity instanceof NoteEditActivity && !((NoteEditActivity) currentActivity).getPresenter().isOpenOnline() && onCreatePageListener != null) {
                            onCreatePageListener.callback(true);
                            currentActivity.showToast(MyApplication.getInstance().getResources().getString(R.string.create_page_success));
                        }
                    }
                });

                break;

            // Reply to requestDeletePage: 0 fails and 1 succeeds. Any other flag removes the entry
            // without calling it.
            case 0x8b:
                if (btCallback != null) {
                    mTack.remove(btCallback.orderCode);
                    int readFlagTemp = ByteUtil.byteToUnsignedInteger(values[3]);
                    if (readFlagTemp == 0x00) {
                        btCallback.mainCallback(null, false);
                    } else if (readFlagTemp == 0x01) {
                        btCallback.mainCallback(null, true);
                    }
                }
                break;
            // Reply to requestClear: success when byte 3 is 1.
            case 0x8c:
                if (btCallback != null) {
                    btCallback.mainCallback(null, ByteUtil.byteToUnsignedInteger(values[3]) == 1);
                    mTack.remove(opt);
                }
                break;

            // Handled on the handler thread because it drives listeners and callbacks. Byte 3
            // equal to 0 fails the pending mode change, and 1 accepts it and also clears the
            // pending mode flags. Any other value marks a point frame; that value reaches
            // decodeOnlineData only as a log tag.
            case 0x8d:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int good = ByteUtil.byteToUnsignedInteger(values[3]);

                        if (good == 0x00) {

                            if (mSetRealTimeCallback != null) {
                                mSetRealTimeCallback.callback(false);
                                mSetRealTimeCallback = null;
                            }


                        } else if (good == 0x01) {

                            if (mOffLineStatus == 0x03) {
                                mOffLineStatus = -1;
                            }

                            if (mOnLineStatus == 0x01) {
                                mOnLineStatus = -1;
                            }

                            if (mSetRealTimeCallback != null) {
                                mSetRealTimeCallback.callback(true);
                                mSetRealTimeCallback = null;
                            }


                        } else {
                            // a notification carries one or two 11-byte points
                            if (values.length == 11) {
                                decodeOnlineData(good, values);
                            } else if (values.length == 22) {
                                byte[] data1 = new byte[]{
                                        values[0], values[1], values[2], values[3], values[4], values[5], values[6],
                                        values[7], values[8], values[9], values[10]};
                                byte[] data2 = new byte[]{
                                        values[11], values[12], values[13], values[14], values[15], values[16],
                                        values[17], values[18], values[19], values[20], values[21]};
                                // The first half's length byte is set to 0x0B, 11, before
                                // decoding. decodeOnlineData adds byte 2 into its checksum, so
                                // this value takes part in the check. The second half is decoded
                                // from bytes 11 to 21 as received, and frames of any other length
                                // are ignored.
                                data1[2] = 0x0B;
                                decodeOnlineData(good, data1);
                                decodeOnlineData(good, data2);
                            }


                        }

                    }
                });


                break;

            // Byte 3 is the level. A requested reading goes to its callback and never raises a
            // reminder; an unsolicited one while connected shows at most one reminder per band.
            // Example: 15 shows a reminder for 15; a later 8 shows the reminder for 10; a 15 after
            // that shows nothing until ACL_CONNECTED clears the flags.
            case 0x8e:
                final int battery = ByteUtil.byteToUnsignedInteger(values[3]);
                if (btCallback != null) {
                    btCallback.mainCallback(battery, true);
                    mTack.remove(opt);
                }
                if (battery <= 20 && battery > 10 && !isShowTwentyPercentLowBattery && btCallback == null && IS_CONNECT) {
                    isShowTwentyPercentLowBattery = true;
                    isShowTenPercentLowBattery = false;
                    BaseActivity activity = ActivityManager.getInstance().getCurrentActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.showLowBatteryReminderDialog(battery);

                    }
                } else if (battery <= 10 && !isShowTenPercentLowBattery && btCallback == null && IS_CONNECT) {
                    isShowTwentyPercentLowBattery = true;
                    isShowTenPercentLowBattery = true;
                    BaseActivity activity = ActivityManager.getInstance().getCurrentActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.showLowBatteryReminderDialog(10);

                    }
                }
                break;
            // Bytes 3 and 4 are read as single values, and bytes 6 and 5 are combined into one
            // value, which is lowered by one when byte 7 is 0. The array goes to a waiting
            // requestRom callback. When none is waiting, it is posted as SimpleEvent 3, which is
            // what happens after the null-callback requestRom calls here.
            case 0x8f:
                int xMax = ByteUtil.byteToUnsignedInteger(values[3]);
                int yMax = ByteUtil.byteToUnsignedInteger(values[4]);
                int press_noMax = ByteUtil.unifiedByte(values[6], values[5]);
                int press_yesMax = ByteUtil.byteToUnsignedInteger(values[7]);
                if (press_yesMax == 0x00) press_noMax = press_noMax - 1;
                int[] resultChange = new int[]{xMax, yMax, press_noMax};
                if (btCallback != null) {
                    btCallback.mainCallback(resultChange, true);
                    mTack.remove(opt);

                }
                if (btCallback == null) {
                    SimpleEvent event = new SimpleEvent<>(3);
                    event.setData(resultChange);
                    EventBus.getDefault().post(event);
                }
                break;

            // Byte 2 is the frame length, so the name is that length minus 4 bytes, starting at
            // byte 3. Example: length 10 gives 6 name bytes, values[3] to values[8]. A length of 4
            // or less yields an empty name, and the bytes are decoded with the platform default
            // charset.
            case 0x91: {
                int receive = ByteUtil.byteToUnsignedInteger(values[2]);

                int length = receive - 4;
                String deviceName = "";
                if (length > 0) {
                    byte[] deviceData = new byte[length];
                    for (int i = 0; i < length; i++) {
                        deviceData[i] = values[i + 3];
                    }
                    deviceName = new String(deviceData);
                }

                if (btCallback != null) {
                    btCallback.mainCallback(deviceName, true);
                    mTack.remove(opt);
                }
            }
            break;
            // Raw reply frames are handed over, and callers read bytes 3 to 8 themselves; the same
            // holds for 0x93 below.
            case 0x92:
                if (btCallback != null) {
                    btCallback.mainCallback(values, true);
                    mTack.remove(btCallback.orderCode);
                }
                break;
            case 0x93:
                if (btCallback != null) {
                    btCallback.mainCallback(values, true);
                    mTack.remove(btCallback.orderCode);
                }
                break;
            // Flag 1 turns off auto-connect in the device manager for the address of the device
            // behind the current GATT handle.
            case 0x94: {
                int disAutoFlag = ByteUtil.byteToUnsignedInteger(values[3]);
                if (disAutoFlag == 1) {
                    MyApplication.getInstance().getDeviceManager().setDisAutoConnect(mBluetoothGatt.getDevice().getAddress());
                }
            }
            break;
            // Fills the static ranges that decodeOnlineData divides by: pressure from bytes 9 and
            // 10, X from bytes 3 to 5 and Y from bytes 6 to 8. Each call to unifiedByte passes the
            // bytes from the highest index down.
            case 0x95:
                MAX_PRESS = ByteUtil.unifiedByte(values[10], values[9]);
                MAX_X = ByteUtil.unifiedByte(values[5], values[4], values[3]);
                MAX_Y = ByteUtil.unifiedByte(values[8], values[7], values[6]);
                break;
            case 0x96:
                int receive = ByteUtil.byteToUnsignedInteger(values[3]);
                break;
            // Reply to requestVersion: every byte from index 2 through the last one becomes the
            // string passed on.
            case 0xC9: {
                byte[] message = new byte[values.length - 2];
                for (int i = 2; i < values.length; i++) {
                    message[i - 2] = values[i];
                }
                if (btCallback != null) {
                    mTack.remove(btCallback.orderCode);
                    btCallback.mainCallback(new String(message), true);
                }
                LogUtil.e("AAA", new String(message));
            }
            break;
        }
    }


    /**
     * Fails every pending request on the handler thread and empties mTack, like the sweep does for
     * expired entries. Connect and handshake entries also clear isConnecting and disconnect.
     * Called when an established link drops.
     */
    public void finishAll() {

        LogUtil.e("aaa", "finishAll");

        synchronized (mTack) {
            List<Integer> list = new ArrayList<>();
            for (Integer i : mTack.keySet()) {
                final BtCallback btCallback = mTack.get(i);
                list.add(i);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        btCallback.callback(null, false);
                        if (btCallback.orderCode == 0x10 || btCallback.orderCode == 0x81 || btCallback.orderCode == 0x82) {
                            isConnecting = false;
                            disconnect();
                        }
                    }
                });
            }
            for (Integer i : list) {
                mTack.remove(i);
            }
        }
    }

    /**
     * Turns one 11-byte point frame into scaled coordinates, or logs and drops it when byte 10
     * does not match, with a toast as well in debug builds. X and Y come from bytes 4 to 5 and 6
     * to 7. Pressure is byte 8 plus the low 5 bits of byte 9 times 256, and the top 3 bits of byte
     * 9 give the status passed to the listener.
     */
    public void decodeOnlineData(int i, byte[] values) {
        int byte2 = ByteUtil.byteToUnsignedInteger(values[10]);
        int byte3 = 0x00;
        // checksum: low byte of the sum of all bytes except the last
        for (int a = 0; a < values.length; a++) {
            if (a != values.length - 1) {
                byte3 += ByteUtil.byteToUnsignedInteger(values[a]);

            }

        }
        // Example: bytes 0 to 9 summing to 0x2A5 leave 0xA5, which byte 10 must equal.
        byte3 = byte3 & 0xff;
        if (byte2 == byte3) {
            float xin = ByteUtil.unifiedByte(values[5], values[4]);
            float yin = ByteUtil.unifiedByte(values[7], values[6]);
            // Example: byte 9 equal to 0x25 gives status 0x25 >> 5 = 1 and a pressure high part of
            // (0x25 & 0x1f) * 256 = 1280, to which byte 8 is added.
            int ca = ByteUtil.byteToUnsignedInteger(values[9]) >> 5;
            float lightRight = 0.0f;
            float lightLeft = ByteUtil.byteToUnsignedInteger(values[8]);
            lightRight = (ByteUtil.byteToUnsignedInteger(values[9]) & 0x1f) * 256;
            lightLeft += lightRight;
            // Scaled against the 0x95 ranges: x to 1409 and y to 1869 at the range maximum,
            // pressure to 100. Example: an X reading of half MAX_X gives 704.5. While a range is
            // still 0, the float division yields infinity or NaN instead of throwing.
            float x = xin / MAX_X * 1409;
            float y = yin / MAX_Y * 1869;
            float press = lightLeft / MAX_PRESS * 100;
            // Points below HiConfig.FILTER_PRESS reach the listener with pressure 0 and status 0.
            if (press < HiConfig.FILTER_PRESS) {
                press = 0.0f;
                ca = 0;
            }

            if (onlineDrawListener != null) {
                onlineDrawListener.onDraw(ca, x, y, press);
            }

            LogUtil.e("realTimeData" + i, "" + x + "" + y + "   status:" + ca + "   press:" + press);
        } else {
            if (HiConfig.isDebug) {
                ActivityManager.getInstance().getCurrentActivity().showToast("checkNum校验不通过（仅测试环境显示）");
            }

            LogUtil.e("realTimeData" + i, "" + byte2 + "   " + byte3);
        }
    }


    /**
     * Starts the scanner's auto scan. For each found device it connects to the first NetDevice
     * with isAutoConnect set and the same address, using that device's stored password and the
     * auto-connect mark on the bean. Nothing starts while connected, connecting or pairing, while
     * a GATT handle exists, on the scan-code screen, or with IS_AUTO_CONNECT off. The match runs
     * on the send executor under a lock on the device list, and the flags are checked again there
     * because another attempt may have begun in the meantime.
     */
    public void auToScan() {

        mBluetoothScanner.autoScan(new DeviceScanCallback() {
            @Override
            public void findDevice(final BluetoothDevice bluetoothLeDevice) {

                if (!IS_CONNECT && !isConnecting && bluetoothLeDevice.getName() != null && !isConnecting && !IS_CONNECT && mBluetoothGatt == null) {
                    mSingleSendThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (MyApplication.getInstance().getDeviceManager().getNetDevices()) {
                                for (NetDevice netDevice : MyApplication.getInstance().getDeviceManager().getNetDevices()) {
                                    if (IS_AUTO_CONNECT && ActivityManager.getInstance().getCurrentActivity() != null && !(ActivityManager.getInstance().getCurrentActivity() instanceof ScanCodeActivity)) {
                                        if (netDevice.isAutoConnect && bluetoothLeDevice.getAddress() != null && bluetoothLeDevice.getAddress().equals(netDevice.getMac_addr()) && !isConnecting && !IS_CONNECT && !isPairing && mBluetoothGatt == null) {
                                            connect(new BlueDeviceBeen(netDevice.getMac_addr(), netDevice.getDevice_psw(), true), new BtCallback(0x10) {
                                                @Override
                                                public void callback(Object o, boolean state) {
                                                    isConnecting = false;
                                                    // Only a non-zero Integer counts as success: 1 from
                                                    // public mode or 2 from a verified private connect.
                                                    // Failures arrive as 0, as -1 when the dialog is
                                                    // closed, or as null from the sweep.
                                                    if (state && o != null && ((Integer) o) != 0) {
                                                        SimpleEvent event = new SimpleEvent<>(2);
                                                        event.setData(new DeviceConnectEvent(true));
                                                        EventBus.getDefault().post(event);

                                                    }
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }
                            }

                        }
                    });
                }
            }

            @Override
            public void begin() {
            }

            @Override
            public void end() {
            }
        });
    }

    public void startScan(DeviceScanCallback deviceScanCallback) {
        mBluetoothScanner.startScan(deviceScanCallback);
    }


    /**
     * Queues one frame; nothing is sent before discovery or after disconnectNow. The task checks
     * the handles again because they can be cleared between queueing and running. After each write
     * without response, the worker sleeps 350 ms before it can take the next queued task. The
     * version check requires API 18, the first level with the GATT client API.
     */
    public void sendMsg(final byte[] data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && writeCharacteristic != null && mBluetoothGatt != null) {
            mSingleSendThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (writeCharacteristic == null || mBluetoothGatt == null) {
                        return;
                    }
                    writeCharacteristic.setValue(data);
                    writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    mBluetoothGatt.writeCharacteristic(writeCharacteristic);


                    try {
                        Thread.currentThread();
                        Thread.sleep(350);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });


        }
    }

    /**
     * Writes on the caller's thread at once, skipping the queue and its 350 ms pause. Used for the
     * ROM query after a page event and for packet re-requests.
     */
    public void sendMsgWithoutDelay(final byte[] data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && writeCharacteristic != null && mBluetoothGatt != null) {
            writeCharacteristic.setValue(data);
            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            mBluetoothGatt.writeCharacteristic(writeCharacteristic);
        }
    }



    /**
     * Sends the 0x81 challenge request; fCallback later receives the answer frame as a byte array.
     */
    public void requestVerify(BtCallback fCallback) {
        mTack.put(fCallback.orderCode, fCallback);
        byte[] data = new byte[]{(byte) 0xCD, (byte) 0x81, 0x04, (byte) 0xED};
        sendMsg(data);
    }


    /**
     * A null callback still sends the query. The reply is then unsolicited in the 0x8e branch and
     * may raise a low-battery reminder.
     */
    public void requestElectricity(BtCallback fCallback) {
        if (fCallback != null) {
            mTack.put(fCallback.orderCode, fCallback);
        }
        byte[] data = new byte[]{(byte) 0xCD, (byte) 0x8E, 0x04, (byte) 0xED};
        sendMsg(data);
    }

    /**
     * With a null callback, the 0x8f reply is posted as SimpleEvent 3 instead of being delivered
     * to a callback.
     */
    public void requestRom(final BtCallback fCallback, boolean noDelay) {
        if (fCallback != null) {
            mTack.put(fCallback.orderCode, fCallback);
        }
        byte[] data = new byte[]{(byte) 0xCD, (byte) 0x8F, 0x04, (byte) 0xED};
        if (noDelay) {
            sendMsgWithoutDelay(data);
        } else {
            sendMsg(data);
        }
    }

    /**
     * The name reaches fCallback as a String built in the 0x91 branch.
     */
    public void requestDeviceName(BtCallback fCallback) {
        mTack.put(fCallback.orderCode, fCallback);
        byte[] data = new byte[]{(byte) 0xCD, (byte) 0x91, 0x04, (byte) 0xED};
        sendMsg(data);
    }

    /**
     * No callback: the 0x95 reply only fills MAX_X, MAX_Y and MAX_PRESS.
     */
    public void requestMaxInfo() {
        byte[] data = new byte[]{(byte) 0xCD, (byte) 0x95, 0x04, (byte) 0xED};
        sendMsg(data);
    }

    /**
     * Only the low 8 bits of mode are sent; the reply is handled in the 0x84 branch.
     */
    public void requestSetMode(final int mode, BtCallback fCallback) {
        mTack.put(fCallback.orderCode, fCallback);
        byte[] data = new byte[]{(byte) 0xCD, (byte) 0x84, 0x05, (byte) mode, (byte) 0xED};
        sendMsg(data);
    }


    /**
     * Sends the encoded password as two 0x83 frames, part 1 then part 2, three bytes each. pin
     * needs at least six characters, or encodePwd throws StringIndexOutOfBoundsException. mPwd is
     * set first so that an accepted reply can store it in the bean.
     */
    public void requestVerifyPwd(String pin, BtCallback fCallback) {
        mTack.put(fCallback.orderCode, fCallback);
        mPwd = pin;
        byte[] bytes = encodePwd(pin);
        byte[] data1 = new byte[]{(byte) 0xCD, (byte) 0x83, (byte) 0x08, 0x01, bytes[0], bytes[1], bytes[2], (byte) 0xED};
        sendMsg(data1);
        byte[] data2 = new byte[]{(byte) 0xCD, (byte) 0x83, (byte) 0x08, 0x02, bytes[3], bytes[4], bytes[5], (byte) 0xED};
        sendMsg(data2);
    }

    /**
     * Adds a fixed offset to the first byte of each of the first six characters, wrapping at 8
     * bits. Example: "123456" has bytes 0x31 to 0x36, so the first becomes 0x31 + 0x68 = 0x99 and
     * the last 0x36 + 0x23 = 0x59. Characters after the sixth are ignored. For a character that
     * takes several bytes in the default charset, only its first byte is used.
     */
    public byte[] encodePwd(String pin) {
        byte[] pinB = new byte[]{pin.substring(0, 1).getBytes()[0], pin.substring(1, 2).getBytes()[0],
                pin.substring(2, 3).getBytes()[0], pin.substring(3, 4).getBytes()[0], pin.substring(4, 5)
                .getBytes()[0], pin.substring(5, 6).getBytes()[0]};
        pinB[0] = (byte) (ByteUtil.byteToUnsignedInteger(pinB[0]) + 0x68);
        pinB[1] = (byte) (ByteUtil.byteToUnsignedInteger(pinB[1]) + 0x75);
        pinB[2] = (byte) (ByteUtil.byteToUnsignedInteger(pinB[2]) + 0x69);
        pinB[3] = (byte) (ByteUtil.byteToUnsignedInteger(pinB[3]) + 0x6F);
        pinB[4] = (byte) (ByteUtil.byteToUnsignedInteger(pinB[4]) + 0x6E);
        pinB[5] = (byte) (ByteUtil.byteToUnsignedInteger(pinB[5]) + 0x23);
        return pinB;
    }


    /**
     * Sends the same two frames as requestVerifyPwd but with bytes that are already encoded, as
     * read back in a 0x93 reply. pin needs at least six bytes, and mPwd is left unchanged.
     */
    public void requestVerifyEncodePwd(byte[] pin, BtCallback fCallback) {
        mTack.put(fCallback.orderCode, fCallback);
        byte[] data1 = new byte[]{(byte) 0xCD, (byte) 0x83, (byte) 0x08, 0x01, pin[0], pin[1], pin[2], (byte) 0xED};
        sendMsg(data1);
        byte[] data2 = new byte[]{(byte) 0xCD, (byte) 0x83, (byte) 0x08, 0x02, pin[3], pin[4], pin[5], (byte) 0xED};
        sendMsg(data2);
    }


    /**
     * Writes a new password as two 0x92 frames. The literal "######" is sent as six zero bytes,
     * which the 0x93 read after a public connect treats as no password. Any other pin gets the
     * same offsets as encodePwd and must have at least six characters.
     */
    public void requestSetPwd(String pin, BtCallback fCallback) {
        mTack.put(fCallback.orderCode, fCallback);
        byte[] data = new byte[]{pin.substring(0, 1).getBytes()[0], pin.substring(1, 2).getBytes()[0],
                pin.substring(2, 3).getBytes()[0], pin.substring(3, 4).getBytes()[0], pin.substring(4, 5)
                .getBytes()[0], pin.substring(5, 6).getBytes()[0]};
        if (pin.equals("######")) {
            data[0] = 0;
            data[1] = 0;
            data[2] = 0;
            data[3] = 0;
            data[4] = 0;
            data[5] = 0;
        } else {
            data[0] = (byte) (ByteUtil.byteToUnsignedInteger(data[0]) + 0x68);
            data[1] = (byte) (ByteUtil.byteToUnsignedInteger(data[1]) + 0x75);
            data[2] = (byte) (ByteUtil.byteToUnsignedInteger(data[2]) + 0x69);
            data[3] = (byte) (ByteUtil.byteToUnsignedInteger(data[3]) + 0x6F);
            data[4] = (byte) (ByteUtil.byteToUnsignedInteger(data[4]) + 0x6E);
            data[5] = (byte) (ByteUtil.byteToUnsignedInteger(data[5]) + 0x23);
        }


        byte[] data1 = new byte[]{(byte) 0xcd, (byte) 0x92, (byte) 0x08, (byte) 0x01, data[0], data[1], data[2], (byte) 0xed};
        sendMsg(data1);
        byte[] data2 = new byte[]{(byte) 0xcd, (byte) 0x92, (byte) 0x08, (byte) 0x02, data[3], data[4], data[5], (byte) 0xed};
        sendMsg(data2);
    }

    /**
     * The reply reaches fCallback as the raw 0x93 frame, with the stored encoded password in bytes
     * 3 to 8.
     */
    public void requestPwd(BtCallback fCallback) {
        mTack.put(fCallback.orderCode, fCallback);
        byte[] data = new byte[]{(byte) 0xCD, (byte) 0x93, 0x04, (byte) 0xED};
        sendMsg(data);
    }

    /**
     * Runs on a new thread so it can sleep 500 ms between the two halves, on top of sendMsg's own
     * pause. A pin shorter than six characters fails at once with no frame sent. The reply reaches
     * callback through a 0x92 entry. The offsets match encodePwd, because each int is cast to a
     * byte when framed.
     */
    public void requestSetPwd(final String pin, final RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (pin.length() < 6) {
                    callback.callback(false);
                    return;
                }
                int[] pinB = new int[6];
                for (int i = 0; i < pinB.length; i++) {
                    pinB[i] = ByteUtil.byteToUnsignedInteger(pin.substring(i, i + 1).getBytes()[0]);
                }
                pinB[0] = pinB[0] + 0x68;
                pinB[1] = pinB[1] + 0x75;
                pinB[2] = pinB[2] + 0x69;
                pinB[3] = pinB[3] + 0x6F;
                pinB[4] = pinB[4] + 0x6E;
                pinB[5] = pinB[5] + 0x23;
                mTack.put(0x92, new BtCallback(0x92) {
                    @Override
                    public void callback(Object object, boolean success) {
                        callback.callback(success);
                    }
                });
                byte[] data1 = new byte[]{(byte) 0xcd, (byte) 0x92, (byte) 0x08, (byte) 0x01, (byte) pinB[0], (byte) pinB[1], (byte) pinB[2], (byte) 0xed};
                sendMsg(data1);

                try {
                    Thread.currentThread();
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                byte[] data2 = new byte[]{(byte) 0xcd, (byte) 0x92, (byte) 0x08, (byte) 0x02, (byte) pinB[3], (byte) pinB[4], (byte) pinB[5], (byte) 0xed};
                sendMsg(data2);
            }
        }).start();
    }


    /**
     * Modes 3 and 1 are remembered until a 0x8d success, so that a 0x80 frame can resend them. The
     * new callback replaces any earlier one that has not been answered. Other mode values are sent
     * without being remembered.
     */
    public void requestOnlineEnable(int onlineMode, RequestCallback sCallback) {
        this.onlineMode = onlineMode;
        if (onlineMode == 3) {
            mOffLineStatus = 3;
        } else if (onlineMode == 1) {
            mOnLineStatus = 1;
        }
        mSetRealTimeCallback = sCallback;
        byte[] data = new byte[]{(byte) 0xCD, (byte) 0x8D, 0x05, (byte) onlineMode, (byte) 0xED};
        sendMsg(data);
    }


    /**
     * The value reaches fCallback as an int in the 0x85 branch.
     */
    public void requestCurrentLogicPage(BtCallback fCallback) {
        mTack.put(fCallback.orderCode, fCallback);
        byte[] data = new byte[]{(byte) 0xCD, (byte) 0x85, 0x04, (byte) 0xED};
        sendMsg(data);
    }


    /**
     * Page and number are sent low byte first, 16 bits each. Example: page 300, 0x012C, goes out
     * as 0x2C then 0x01. The 2 s timeout covers the wait for the 0x86 count, and after that each
     * packet refreshes it.
     */
    public void requestPageData(int page, int number, BtCallback fCallback) {
        mTack.put(fCallback.orderCode, fCallback);
        fCallback.timeOut = 2000;
        mPageNum = page;
        byte[] data = new byte[]{(byte) 0xCD, (byte) 0x86, 0x08, (byte) (page & 0xff), (byte) ((page & 0xff00) >>> 8),
                (byte) (number & 0xff), (byte) ((number & 0xff00) >>> 8), (byte) 0xED};
        sendMsg(data);
    }

    /**
     * Asks again for one packet. The number is kept in requestParams so the 0x88 branch can
     * compare it with the reply. The frame is sent without the queue delay, the entry times out
     * after 1 s, and bits above 16 in page or number are dropped.
     */
    public void requestReGetPackageData(int page, int number, BtCallback fCallback) {
        fCallback.requestParams = number;
        fCallback.timeOut = 1000;
        mTack.put(fCallback.orderCode, fCallback);
        byte[] data = new byte[8];
        data[0] = (byte) 0xCD;
        data[1] = (byte) 0x88;
        data[2] = 0x08;
        data[3] = (byte) (page & 0xff);
        data[4] = (byte) ((page & 0xff00) >>> 8);
        data[5] = (byte) (number & 0xff);
        data[6] = (byte) ((number & 0xff00) >>> 8);
        data[7] = (byte) 0xed;
        int number_1 = ByteUtil.unifiedByte(data[6], data[5]);
        int page_1 = ByteUtil.unifiedByte(data[4], data[3]);
        sendMsgWithoutDelay(data);

    }

    /**
     * The reply is handled in the 0x8c branch.
     */
    public void requestClear(BtCallback fCallback) {
        mTack.put(fCallback.orderCode, fCallback);
        byte[] data = new byte[]{(byte) 0xCD, (byte) 0x8C, 0x04, (byte) 0xED};
        sendMsg(data);
    }

    /**
     * The page is sent low byte first; the reply is handled in the 0x8b branch, and the entry
     * times out after 3 s.
     */
    public void requestDeletePage(int page, BtCallback fCallback) {
        mTack.put(fCallback.orderCode, fCallback);
        fCallback.timeOut = 3000;
        byte[] data = new byte[]{(byte) 0xCD, (byte) 0x8B, 0x06, (byte) (page & 0xff), (byte) ((page & 0xff00) >>> 8), (byte) 0xED};
        sendMsg(data);
    }

    /**
     * Page transfers come in bursts: 10 packets a burst, then a pause of 20 ms.
     */
    public void requestSetManyPacketDistance() {
        byte[] data = new byte[]{(byte) 0xCD, (byte) 0x96, 0x06, 0x01, 0x0A, (byte) 0xED};
        sendMsg(data);
        byte[] data2 = new byte[]{(byte) 0xCD, (byte) 0x96, 0x06, 0x02, 0x14, (byte) 0xED};
        sendMsg(data2);
    }

    /**
     * The reply reaches fCallback as the string built in the 0xC9 branch.
     */
    public void requestVersion(BtCallback fCallback) {
        mTack.put(fCallback.orderCode, fCallback);
        byte[] data = new byte[]{(byte) 0xCD, (byte) 0xC9, 0x04, (byte) 0xED};
        sendMsg(data);
    }


    /**
     * Queues a 0x90 frame and runs disconnectNow 300 ms later on the handler. If the handles are
     * already gone when the queued write runs, sendMsg's second check skips it. Entries in mTack
     * are left for the sweep or for their callers.
     */
    public void disconnect() {

        mDevice = null;
        byte[] bytes = new byte[]{(byte) 0xCD, (byte) 0x90, 0x04, (byte) 0xED};
        sendMsg(bytes);
        mPwd = null;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                disconnectNow();
            }
        }, 300);
    }

    /**
     * Tears the link down at once: flags cleared, notifications off, GATT closed and dropped, and
     * the scanner told. With no GATT handle, it still resets the flags and the scanner. mTack is
     * not touched, which bond relies on.
     */
    public void disconnectNow() {

        mDevice = null;
        IS_CONNECT = false;
        isConnecting = false;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            if (writeCharacteristic != null) {
                mBluetoothGatt.setCharacteristicNotification(writeCharacteristic, false);
            }
            if (notifyCharacteristic != null) {
                mBluetoothGatt.setCharacteristicNotification(notifyCharacteristic, false);
            }
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mBluetoothScanner.disconnect();
    }

    /**
     * Unregisters the receiver, stops the scanner and both executors, and sets IS_AUTO_CONNECT
     * back to true in the static field that later instances read.
     */
    public void onDestroy() {
        unRegisterBluetoothStateReceiver();
        mBluetoothScanner.onDestroy();
        IS_AUTO_CONNECT = true;
        mSingleReceiveThreadExecutor.destroy();
        mSingleSendThreadExecutor.destroy();

    }


    /**
     * Unregisters any earlier receiver first, so repeated calls leave a single registration.
     */
    private void registerBluetoothStateReceiver() {
        unRegisterBluetoothStateReceiver();

        bluetoothListenerReceiver = new BluetoothListenerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mContext.registerReceiver(bluetoothListenerReceiver, intentFilter);
    }

    private void unRegisterBluetoothStateReceiver() {
        if (bluetoothListenerReceiver != null) {
            mContext.unregisterReceiver(bluetoothListenerReceiver);
            bluetoothListenerReceiver = null;
        }
    }

    public int getMode() {
        return mode;
    }


    public void setOnCreatePageListener(RequestCallback onCreatePageListener) {
        this.onCreatePageListener = onCreatePageListener;
    }

    public void setOnlineDrawListener(OnlineDrawListener onlineDrawListener) {
        this.onlineDrawListener = onlineDrawListener;
    }

    /**
     * True only while a draw listener is set and the last mode sent was 1.
     */
    public boolean isOpenOnlineWithoutSaveData() {
        return onlineDrawListener != null && onlineMode == 0x01;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }


    /**
     * Keeps the static flags in step with system Bluetooth events. An ACL disconnect of a device
     * with the fixed name, or the adapter turning off, tears the state down and restarts auto
     * scanning. The adapter turning on restarts scanning, and an ACL connect of the current device
     * resets the battery reminders.
     */
    public class BluetoothListenerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A snapshot of the GATT handle taken before any branch runs. Writes go through
            // HiBluetoothManager.this because this local name shadows the field.
            BluetoothGatt mBluetoothGatt = HiBluetoothManager.this.mBluetoothGatt;
            switch (intent.getAction()) {
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    if (device == null || device.getName() == null || !device.getName().contains("Lordalix Note")) {
                        return;
                    }

                    if (IS_CONNECT) {
                        final BaseActivity currentActivity = ActivityManager.getInstance().getCurrentActivity();
                        if (currentActivity != null && !currentActivity.isFinishing() && !(currentActivity instanceof NoteEditActivity)) {
                            currentActivity.showCnnAnimDialog(false, null);
                        }
                    }
                    if (mPwdVerifyDialog != null && mPwdVerifyDialog.isShowing()) {
                        mPwdVerifyDialog.dismiss();
                    }
                    Log.d("aaa", "");
                    mDevice = null;
                    isConnecting = false;
                    IS_CONNECT = false;
                    disconnectNow();
                    HiBluetoothManager.this.mBluetoothGatt = null;
                    EventBus.getDefault().post(new SimpleEvent<>(9));
                    auToScan();

                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    // The scanner is told about every ACL connect; the reminder flags reset only
                    // when the device is the one behind the current GATT handle.
                    mBluetoothScanner.connect(device.getAddress());
                    if (mBluetoothGatt == null || device == null || !mBluetoothGatt.getDevice().getAddress().equals(device.getAddress())) {
                        return;
                    }
                    Log.d("aaa", "");
                    isShowTwentyPercentLowBattery = false;
                    isShowTenPercentLowBattery = false;
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // An intent without EXTRA_STATE reads as 0, which matches none of the cases.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        case BluetoothAdapter.STATE_OFF:
                            LogUtil.e("ACTION_STATE", "onReceive---------蓝牙已经关闭");
                            mDevice = null;
                            isConnecting = false;
                            IS_CONNECT = false;
                            disconnectNow();
                            HiBluetoothManager.this.mBluetoothGatt = null;
                            EventBus.getDefault().post(new SimpleEvent<>(9));
                            auToScan();
                            break;

                        case BluetoothAdapter.STATE_ON:
                            LogUtil.e("ACTION_STATE", "onReceive---------蓝牙已经打开");
                            auToScan();

                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            LogUtil.e("ACTION_STATE", "onReceive---------蓝牙正在打开中");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtil.e("ACTION_STATE", "onReceive---------蓝牙正在关闭中");
                            break;
                    }

            }
        }
    }


    /**
     * Receives the status from the top three bits of byte 9, x and y scaled to 1409 and 1869 at
     * the range maximum, and pressure scaled to 100, all from decodeOnlineData.
     */
    public interface OnlineDrawListener {
        void onDraw(int status, float x, float y, float press);
    }


    /**
     * Result callback carrying only a boolean, used for online-mode, page-creation and
     * password-setting results.
     */
    public interface RequestCallback {
        void callback(boolean state);
    }


    public int getPackageSum() {
        return packageSum;
    }

    /**
     * Set when the GATT reports connected; both disconnect methods and the receiver clear it.
     */
    public BlueDeviceBeen getDevice() {
        return mDevice;
    }


}
