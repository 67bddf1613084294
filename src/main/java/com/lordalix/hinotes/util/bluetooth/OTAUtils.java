/*
 * Runs a firmware update over BLE for one device through the OTA library's Device class. The
 * constructor only installs a state callback. connect() stores the listener and opens the link.
 * Once the link is connected, the file at fp is read and the update is started with the stored
 * service and write-characteristic UUIDs. Every listener call is posted to the activity's UI
 * thread, and OTADevice may replace SERVICE_UUID with the service found to hold the write
 * characteristic.
 */
package com.lordalix.hinotes.util.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.lordalix.hinotes.activity.BaseActivity;
import com.telink.ota.ble.Device;
import com.telink.ota.fundation.OtaSetting;
import com.telink.ota.fundation.StatusCode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

public class OTAUtils {

    public static final UUID CHARACTERISTIC_UUID_WRITE = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12");
    /**
     * An instance field, not final: it holds the default until OTADevice.onServicesDiscovered
     * replaces it.
     */
    public UUID SERVICE_UUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912");

    BluetoothDevice bluetoothDevice;
    OTADevice device;
    BaseActivity context;
    /**
     * Null until connect() is called, which is why each notification checks it first.
     */
    OnUpdateHardwareStateChangListener onUpdateHardwareStateChangListener;

    public OTAUtils(final BaseActivity context, BluetoothDevice bluetoothDevice,final String fp){
        this.context = context;
        device = new OTADevice(context);
        this.bluetoothDevice = bluetoothDevice;
        device.setDeviceStateCallback(new Device.DeviceStateCallback() {
            @Override
            public void onConnectionStateChange(final Device device, final int state) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (state == BluetoothProfile.STATE_CONNECTED) {
                            OtaSetting otaSetting = new OtaSetting();
                            // The firmware file is read only once the link is up. If it cannot be
                            // read, the update is reported as failed and never started.
                            byte[] firmware = readFirmware(fp);
                            if (firmware == null) {
                                Log.e("bbb_onConnectionStateChange", "firmware not readable: " + fp);
                                if (onUpdateHardwareStateChangListener != null)
                                    onUpdateHardwareStateChangListener.onUpdateFail();
                                return;
                            }
                            otaSetting.setFirmwareData(firmware);
                            otaSetting.setServiceUUID(SERVICE_UUID);
                            otaSetting.setCharacteristicUUID(CHARACTERISTIC_UUID_WRITE);
                            device.startOta(otaSetting);
                            // onCnn is sent after startOta has been called, not at the moment the
                            // link came up.
                            if (onUpdateHardwareStateChangListener != null)
                                onUpdateHardwareStateChangListener.onCnn();
                        }else if (state == BluetoothProfile.STATE_DISCONNECTED){
                            if (onUpdateHardwareStateChangListener != null)
                                onUpdateHardwareStateChangListener.onDisCnn();
                        }
                    }
                });
                Log.e("bbb_onConnectionStateChange", "" + state);
            }

            @Override
            public void onOtaStateChanged(final Device device, final StatusCode statusCode) {
                Log.e("bbb_onOtaStateChanged", statusCode.getDesc() );
                Log.e("bbb_onOtaStateChanged", "" + statusCode.getCode());
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 maps to success and 1 to begin; any other code is reported as a
                        // failure.
                        switch (statusCode.getCode()) {
                            case 0: //success
                                if (onUpdateHardwareStateChangListener != null)
                                    onUpdateHardwareStateChangListener.onUpdateSuccess();
                                break;
                            case 1:
                                if (onUpdateHardwareStateChangListener != null)
                                    onUpdateHardwareStateChangListener.onUpdateBegin();
                                break;
                            default:
                                if (onUpdateHardwareStateChangListener != null)
                                    onUpdateHardwareStateChangListener.onUpdateFail();
                        }
                    }
                });

            }

            @Override
            public void onOtaProgressUpdate(final int progress) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onUpdateHardwareStateChangListener != null)
                            onUpdateHardwareStateChangListener.onProgress(progress);
                    }
                });
                Log.e("bbb_onOtaProgressUpdate", "" + progress);
            }
        });
    }

    public void connect(OnUpdateHardwareStateChangListener callback){
        // The listener is stored before connecting, so state changes from this connection reach
        // it.
        this.onUpdateHardwareStateChangListener = callback;
        device.connect(bluetoothDevice);
    }


    public class OTADevice extends Device{

        public OTADevice(Context context) {
            super(context);
        }

        @Override
        protected void onServicesDiscovered(List<BluetoothGattService> bluetoothGattServices) {
            // The break leaves only the inner loop, so if several services hold the write
            // characteristic, the last one scanned wins. SERVICE_UUID is set before the superclass
            // handles discovery.
            for (BluetoothGattService bluetoothGattService : bluetoothGattServices) {
                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattService.getCharacteristics()) {
                    if (bluetoothGattCharacteristic.getUuid().equals(CHARACTERISTIC_UUID_WRITE)) {

                        SERVICE_UUID = bluetoothGattService.getUuid();
                        break;
                    }
                }
            }
            super.onServicesDiscovered(bluetoothGattServices);
        }
    }

    private byte[] readFirmware(String fp) {
        // Reads the file into one buffer sized by available(). Any IOException is logged and null
        // is returned.
        try (InputStream in = new FileInputStream(fp)) {
            byte[] buf = new byte[in.available()];
            in.read(buf);
            return buf;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 监听硬件更新状态变化
     */
    public interface OnUpdateHardwareStateChangListener{

        void onUpdateSuccess();

        void onUpdateBegin();

        void onUpdateFail();

        void onCnn();

        void onDisCnn();

        void onProgress(int progress);

    }

}
