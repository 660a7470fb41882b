package com.dalrilor.bpen.callback;

/**
 * Answer of BiBiCommand.checkFirmwareVersion: status 1 with the newest firmware version and its
 * download address, or an error. Called on a network thread.
 */
public interface CheckVersionCallback {
    void callback(int status, String version, String path);

    void onError(int status, String msg);
}
