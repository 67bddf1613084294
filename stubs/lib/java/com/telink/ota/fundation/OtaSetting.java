// Stands in for the Telink OTA library's OtaSetting: the firmware and the GATT service/characteristic to write it to.
package com.telink.ota.fundation;

import java.util.UUID;

public class OtaSetting {
    private byte[] firmwareData;
    private UUID serviceUUID;
    private UUID characteristicUUID;

    public byte[] getFirmwareData() {
        return firmwareData;
    }

    public void setFirmwareData(byte[] firmwareData) {
        this.firmwareData = firmwareData;
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public void setServiceUUID(UUID serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public UUID getCharacteristicUUID() {
        return characteristicUUID;
    }

    public void setCharacteristicUUID(UUID characteristicUUID) {
        this.characteristicUUID = characteristicUUID;
    }
}
