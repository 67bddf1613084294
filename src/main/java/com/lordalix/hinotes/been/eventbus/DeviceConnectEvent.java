package com.lordalix.hinotes.been.eventbus;

/**
 * Payload of the pen connected (2) and disconnected (9) SimpleEvents.
 */
public class DeviceConnectEvent {
    boolean connected;

    public DeviceConnectEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
