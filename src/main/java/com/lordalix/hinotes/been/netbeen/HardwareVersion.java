package com.lordalix.hinotes.been.netbeen;

/**
 * Data of OwnerApi.getHardwareVersion: the newest firmware number (compared with the last six
 * digits of the pen's firmware string) and the URL of its file.
 */
public class HardwareVersion {
    int version;
    String patch;

    public int getVersion() {
        return version;
    }

    public String getPatch() {
        return patch;
    }
}
