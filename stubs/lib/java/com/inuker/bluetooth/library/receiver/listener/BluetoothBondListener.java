// Stands in for BluetoothKit's BluetoothBondListener: told the new bond state (BluetoothDevice.BOND_*) of a device.
package com.inuker.bluetooth.library.receiver.listener;

public abstract class BluetoothBondListener {

    public abstract void onBondStateChanged(String mac, int bondState);
}
