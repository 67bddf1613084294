/*
 * Plain holder for a pen's Bluetooth address, name, password and auto-connect flag. It is filled
 * through its setters or through the three-argument constructor.
 */
package com.lordalix.hinotes.been;

/**
 * A pen to connect to. isAutoConnect marks a background auto-connect, which never prompts for a
 * password.
 */
public class BlueDeviceBeen {
    String address;
    String deviceName;
    String passWord;
    boolean isAutoConnect;

    public BlueDeviceBeen() {
    }

    /**
     * Leaves deviceName null, so a caller that needs the name must call setDeviceName as well.
     */
    public BlueDeviceBeen(String address, String passWord, boolean isAutoConnect) {
        this.address = address;
        this.passWord = passWord;
        this.isAutoConnect = isAutoConnect;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public boolean isAutoConnect() {
        return isAutoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        isAutoConnect = autoConnect;
    }
}
