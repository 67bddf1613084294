package com.lordalix.hinotes.widget.itf;

import android.bluetooth.BluetoothDevice;

/**
 * Receives the devices found by a Bluetooth LE scan.
 */
public interface DeviceScanCallback {
    void findDevice(BluetoothDevice device);

    void begin();

    void end();
}
