package com.lordalix.hinotes.been;

import java.util.List;

/**
 * One offline page transferred from the pen: the raw packet frames received so far and the number
 * of packets the pen announced.
 */
public class OfflineDataBeen {
    List<byte[]> data;
    int sumPackage;

    public List<byte[]> getData() {
        return data;
    }

    public void setData(List<byte[]> data) {
        this.data = data;
    }

    public int getSumPackage() {
        return sumPackage;
    }

    public void setSumPackage(int sumPackage) {
        this.sumPackage = sumPackage;
    }
}
