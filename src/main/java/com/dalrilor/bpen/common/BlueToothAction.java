package com.dalrilor.bpen.common;

/**
 * Names of the broadcasts BiBiCommand sends to BluetoothLEService.
 */
public class BlueToothAction {
    public static String getAction(String name) {
        return "com.dalrilor.bpen." + name;
    }
}
