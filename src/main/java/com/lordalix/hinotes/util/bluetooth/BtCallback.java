/*
 * Base for a pending Bluetooth command reply. It keeps the order code, optional request
 * parameters, its creation time and an 8000 ms timeout, and mainCallback delivers the result on
 * the UI thread of the current activity.
 */
package com.lordalix.hinotes.util.bluetooth;

import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.ActivityManager;

public abstract  class BtCallback {

    public long timeOut = 8*1000;
    public long millis = 0;

    public int orderCode = 0;
    public Object requestParams;

    public BtCallback(int orderCode){
        this.orderCode = orderCode;
        millis = System.currentTimeMillis();
    }

    public BtCallback(int orderCode,Object requestParams){
        this.orderCode = orderCode;
        this.requestParams = requestParams;
        millis = System.currentTimeMillis();
    }

    public abstract void callback(Object object,boolean success);

    public void finish(){

    }

    public void mainCallback(final Object object,final boolean success){
        BaseActivity activity = ActivityManager.getInstance().getCurrentActivity();
        // With no current activity the result is dropped and callback never runs.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback(object,success);
                }
            });
        }
    }

}
