// Stands in for the Telink OTA library's Device. Plain stand-in for the pen's firmware side: connect() "connects" at
// once and reports the pen's OTA service (00010203-0405-0607-0809-0a0b0c0d1912 with the write characteristic
// ...2b12); startOta() checks the setting against that service, then reports STARTED, progress per 16-byte packet
// as a percentage, SUCCESS, and the disconnect of the rebooting pen. Empty firmware or an unknown service or
// characteristic fails with FAIL_PARAMS_ERR / FAIL_SERVICE_NOT_FOUND. Callbacks run on the main thread.
package com.telink.ota.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telink.ota.fundation.OtaSetting;
import com.telink.ota.fundation.StatusCode;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Device {
    private static final UUID OTA_SERVICE = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912");
    private static final UUID OTA_CHARACTERISTIC = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12");
    private static final int PACKET_SIZE = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DeviceStateCallback callback;
    private List<BluetoothGattService> services = Collections.emptyList();
    private boolean connected;

    public interface DeviceStateCallback {

        void onConnectionStateChange(Device device, int state);

        void onOtaStateChanged(Device device, StatusCode statusCode);

        void onOtaProgressUpdate(int progress);
    }

    /**
     * The context is ignored in this stub, since no real GATT connection is made.
     */
    public Device(Context context) {
    }

    public void setDeviceStateCallback(DeviceStateCallback callback) {
        this.callback = callback;
    }

    public boolean connect(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        handler.post(() -> {
            BluetoothGattService service = new BluetoothGattService(OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(OTA_CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
            connected = true;
            onServicesDiscovered(Collections.singletonList(service));
            if (callback != null) {
                callback.onConnectionStateChange(this, BluetoothProfile.STATE_CONNECTED);
            }
        });
        return true;
    }

    protected void onServicesDiscovered(List<BluetoothGattService> services) {
        this.services = services;
    }

    public void startOta(final OtaSetting setting) {
        handler.post(() -> {
            if (callback == null) {
                return;
            }
            byte[] firmware = setting == null ? null : setting.getFirmwareData();
            if (!connected || firmware == null || firmware.length == 0) {
                callback.onOtaStateChanged(this, StatusCode.FAIL_PARAMS_ERR);
                return;
            }
            if (!hasCharacteristic(setting.getServiceUUID(), setting.getCharacteristicUUID())) {
                callback.onOtaStateChanged(this, StatusCode.FAIL_SERVICE_NOT_FOUND);
                return;
            }
            callback.onOtaStateChanged(this, StatusCode.STARTED);
            int packets = (firmware.length + PACKET_SIZE - 1) / PACKET_SIZE;
            int last = -1;
            // No data is written to any device: every progress step is reported at once within
            // this one posted task, where the library reports progress as the packets are sent.
            for (int sent = 0; sent <= packets; sent++) {
                int progress = sent * 100 / packets;
                if (progress != last) {
                    callback.onOtaProgressUpdate(progress);
                    last = progress;
                }
            }
            callback.onOtaStateChanged(this, StatusCode.SUCCESS);
            connected = false;
            callback.onConnectionStateChange(this, BluetoothProfile.STATE_DISCONNECTED);
        });
    }

    private boolean hasCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(serviceUuid) && service.getCharacteristic(characteristicUuid) != null) {
                return true;
            }
        }
        return false;
    }
}
