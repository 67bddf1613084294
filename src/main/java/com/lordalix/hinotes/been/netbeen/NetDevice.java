/*
 * Describes a device by id, password and MAC address, plus an isLocate flag and an isAutoConnect
 * flag. isAutoConnect defaults to true and is kept out of JSON.
 */
package com.lordalix.hinotes.been.netbeen;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class NetDevice {
    private int id;
    private String device_psw;
    private String mac_addr;
    private boolean isLocate=false;
    /**
     * Because Jackson ignores it, every NetDevice read from JSON starts with auto-connect on.
     */
    @JsonIgnore
    public boolean isAutoConnect = true;

    /**
     * isFind goes straight into isLocate; id and password stay at 0 and null.
     */
    public NetDevice(String mac, boolean isFind) {
        mac_addr = mac;
        isLocate = isFind;
    }

    public NetDevice() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDevice_psw() {
        return device_psw;
    }

    public void setDevice_psw(String device_psw) {
        this.device_psw = device_psw;
    }

    public String getMac_addr() {
        return mac_addr;
    }

    public void setMac_addr(String mac_addr) {
        this.mac_addr = mac_addr;
    }

    public boolean isLocate() {
        return isLocate;
    }

    public void setLocate(boolean locate) {
        isLocate = locate;
    }
}
