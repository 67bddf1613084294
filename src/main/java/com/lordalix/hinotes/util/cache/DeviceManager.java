/*
 * Keeps an in-memory list of devices drawn from two sources: locally remembered devices, stored as
 * JSON under SPKey.PUB_DEV_ARR, and devices passed in through refreshNetDevice. The constructor
 * loads the saved ones. Entries are matched by MAC address, and entries whose address is null are
 * skipped. saveCacheDevice writes back only entries flagged isLocate, so the others live only in
 * memory. The list is a plain ArrayList with no locking.
 */
package com.lordalix.hinotes.util.cache;

import com.google.gson.Gson;
import com.lordalix.hinotes.been.PubDeviceArray;
import com.lordalix.hinotes.been.netbeen.NetDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    /**
     * Every method shares this list, and getNetDevices returns it as-is, so changes made by
     * callers change the manager's state.
     */
    List<NetDevice> netDevices = new ArrayList<>();

    public DeviceManager() {
        initCacheDeviceArray();
    }

    private void initCacheDeviceArray(){
        String arrStr = SPUtil.getString(SPKey.PUB_DEV_ARR, "");
        // When nothing is stored, Gson yields null for the default and the list stays empty.
        PubDeviceArray pubDeviceArray = new Gson().fromJson(arrStr, PubDeviceArray.class);
        if(pubDeviceArray == null){
            return;
        } else {
            netDevices.clear();
            for(NetDevice netDevice : pubDeviceArray){
                // Every device loaded from storage starts with auto-connect on, whatever was
                // saved.
                netDevice.isAutoConnect = true;
                netDevices.add(netDevice);
            }
        }
    }

    public void removeDevice(String macAddr){
        for(NetDevice device : netDevices){
            if(device.getMac_addr() == null){
                continue;
            }
            if(device.getMac_addr().equals(macAddr)){
                // Breaking right after the remove keeps the for-each from hitting
                // ConcurrentModificationException; only the first match is removed.
                netDevices.remove(device);
                break;
            }
        }
    }

    /**
     * Changes only the in-memory entry. Nothing is written until saveCacheDevice runs.
     */
    public void setDisAutoConnect(String macAddr){
        for(NetDevice device : netDevices){
            if(device.getMac_addr() == null){
                continue;
            }
            if(device.getMac_addr().equals(macAddr)){
                device.isAutoConnect = false;
                break;
            }
        }
    }

    public void saveCacheDevice(){
        // Rewrites the whole stored array from the current isLocate entries, so removals also
        // reach storage.
        PubDeviceArray pubDeviceArray = getPubDeviceArray();
        SPUtil.putString(SPKey.PUB_DEV_ARR, new Gson().toJson(pubDeviceArray));
    }

    public NetDevice getDevice(String macAddr) {
        if(macAddr == null){
            return null;
        }
        for(NetDevice device : netDevices){
            if(device.getMac_addr() == null){
                continue;
            }
            if(device.getMac_addr().equals(macAddr)){
                return device;
            }
        }
        return null;
    }

    /**
     * If the MAC is already listed, a newcomer flagged isLocate is ignored, and any other newcomer
     * replaces the old entry at the end of the list without saving. A new MAC is appended and
     * saved only when it is flagged isLocate.
     */
    public void addDevice(NetDevice addDevice) {
        if(containsDevice(addDevice.getMac_addr())){
            if(addDevice.isLocate()){
                return;
            }
            removeDevice(addDevice.getMac_addr());
            netDevices.add(addDevice);
        } else {
            netDevices.add(addDevice);
            if(addDevice.isLocate()){
                saveCacheDevice();
            }
        }
    }

    public boolean containsDevice(String macAddr){
        for(NetDevice device : netDevices){
            if(device.getMac_addr() == null){
                continue;
            }
            if(device.getMac_addr().equals(macAddr)){
                return true;
            }
        }
        return false;
    }

    public void clearAllDevice(){
        netDevices.clear();
        saveCacheDevice();
    }

    public void clearNetDevice(){
        // Walking backwards by index lets remove(i) run without skipping the element that slides
        // into slot i.
        for(int i = netDevices.size() - 1; i >= 0; i--){
            if(!netDevices.get(i).isLocate()){
                netDevices.remove(i);
            }
        }
    }

    public void refreshNetDevice(List<NetDevice> devices) {
        // After clearing, only isLocate entries remain, so a match below is a saved device or an
        // earlier duplicate in devices.
        clearNetDevice();
        for(NetDevice device : devices){
           if(containsDevice(device.getMac_addr())){
               // Removing the old entry first makes addDevice take its append branch. Because
               // isLocate is now false, that branch does not save.
               device.setLocate(false);
               device.isAutoConnect = true;
               removeDevice(device.getMac_addr());
               addDevice(device);
           } else {
               addDevice(device);
           }
        }
    }

    public PubDeviceArray getPubDeviceArray() {
        PubDeviceArray pubDeviceArray = new PubDeviceArray();
        for(NetDevice device : netDevices){
            if(!device.isLocate()){
                continue;
            }
            pubDeviceArray.add(device);
        }
        return pubDeviceArray;
    }

    public List<NetDevice> getNetDevices() {
        return netDevices;
    }

    /**
     * Returns true as soon as any entry lacks isLocate, for example one added by refreshNetDevice.
     */
    public boolean isNetUser(){
        for(NetDevice device : netDevices){
            if(!device.isLocate()){
                return true;
            }
        }
        return false;
    }
}
