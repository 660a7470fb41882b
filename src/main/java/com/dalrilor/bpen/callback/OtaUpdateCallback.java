package com.dalrilor.bpen.callback;

/**
 * Progress of OtaUpdateManager: first the firmware download, then the DFU steps, named as
 * Nordic's DfuProgressListener names them. Called off the main thread.
 */
public interface OtaUpdateCallback {
    void downloadSucesscallback();

    void downloadProgresscallback(int progress);

    void onDownloadErrorCallback(int code, String message);

    void onFirmwareValidating(String address);

    void onDeviceConnecting(String address);

    void onDeviceConnected(String address);

    void onDfuProcessStarting(String address);

    void onDfuProcessStarted(String address);

    void onProgressChanged(String address, int progress, float speed, float averageSpeed, int index, int total);

    void onDeviceDisconnecting(String address);

    void onDeviceDisconnected(String address);

    void onDfuCompleted(String address);

    void onError(int code, String message);
}
