package com.lordalix.hinotes.been;

import com.lordalix.hinotes.been.netbeen.NetDevice;

import java.util.ArrayList;

/**
 * The locally known pens, stored as Gson JSON under SPKey.PUB_DEV_ARR. Gson reads the element
 * type from the generic superclass.
 */
public class PubDeviceArray extends ArrayList<NetDevice> {
}
