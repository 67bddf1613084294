package com.lordalix.hinotes.util.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Calls BluetoothDevice's bonding methods by reflection, because the app's API level hides some of
 * them.
 */
public class ClsUtils {

    /**
     * Starts bonding with the device.
     */
    public static boolean createBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method method = btClass.getMethod("createBond");
        return (Boolean) method.invoke(device);
    }

    /**
     * Removes the OS bond with the device.
     */
    public static boolean removeBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method method = btClass.getMethod("removeBond");
        return (Boolean) method.invoke(device);
    }

    /**
     * Sets the PIN used for the next bonding.
     */
    public static boolean setPin(Class<?> btClass, BluetoothDevice device, String pin) throws Exception {
        Method method = btClass.getMethod("setPin", byte[].class);
        return (Boolean) method.invoke(device, new Object[]{pin.getBytes()});
    }
}
