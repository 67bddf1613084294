package com.lordalix.hinotes.been;

/**
 * EventBus message: a flag and an optional payload. Flags: 2 pen connected, 3 pen storage info
 * (int[]), 4 logged in, 5 logged out, 6 refresh the note list, 7 user info changed, 8 session
 * expired, 9 pen disconnected.
 */
public class SimpleEvent<T> {
    int flag;
    T data;

    public SimpleEvent(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
