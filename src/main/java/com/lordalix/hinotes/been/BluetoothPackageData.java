/*
 * Wraps one received Bluetooth packet, checks its trailing checksum and reads its sequence number
 * so packets can be sorted back into order. pageNum is never set by the constructor, only through
 * setPageNum.
 */
package com.lordalix.hinotes.been;

import com.lordalix.hinotes.util.bluetooth.ByteUtil;

public class BluetoothPackageData implements Comparable<BluetoothPackageData> {
    int pageNum;
    byte[] data;
    boolean isComplete = false;
    int packageNum;
    public BluetoothPackageData() {

    }
    public BluetoothPackageData(byte[] data) {
        this.data = data;
        // Packets under seven bytes keep isComplete false and packageNum 0.
        if(data.length<7) {
            return;
        }
        // last byte is the checksum of all preceding bytes
        int s = ByteUtil.byteToUnsignedInteger(data[data.length - 1]);

        int sum = 0;
        for (int i = 0; i < data.length-1; i++) {
            sum += ByteUtil.byteToUnsignedInteger(data[i]);
        }
        // Only the low eight bits of the sum count: if the preceding bytes add up to 300, the last
        // byte must be 44.
        if (((sum & 0xFF) == s)){
            isComplete = true;
        }
        // This is read even when the checksum fails, so callers should check isComplete before
        // trusting it.
        packageNum = ByteUtil.unifiedByte(data[4], data[3]);
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPackageNum() {
        return packageNum;
    }

    public void setPackageNum(int packageNum) {
        this.packageNum = packageNum;
    }

    /**
     * Orders packets ascending by packageNum, so sorting restores the order they were numbered in.
     */
    @Override
    public int compareTo(BluetoothPackageData data) {
        return packageNum - data.packageNum;
    }
}
