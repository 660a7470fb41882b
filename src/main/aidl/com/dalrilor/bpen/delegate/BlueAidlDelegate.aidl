package com.dalrilor.bpen.delegate;

import com.dalrilor.bpen.model.BleDevice;
import com.dalrilor.bpen.model.PointData;

// What the launcher's pen service (BBBDelegates) reports to a listener: the calls of
// BlueDelegate with a BleDevice for the pen, and the service's own requests.
interface BlueAidlDelegate {
    void didDiscoverWithPen(in BleDevice device, int rssi);
    void didConnect(in BleDevice device, int status, int newState);
    void didDisconnect(in BleDevice device, int status, int newState);
    void didConnectFail(String address, int status, int newState);
    void notifyBattery(int battery);
    void notifyRealTimePointData(in List<PointData> data);
    void notifyBatchPointData(in List<PointData> data);
    void notifyFirmwareWithNewVersion(String firmwareVersion);
    void unsynchronizedDataWithPercentage(float percentage);
    void notifySyncComplete();
    void notifyContinueToUseSuccess();
    void notifyContinueToUseFail();
    void notifyBoundMobile(String customerId);
    void notifyModel(String model);
    void notifyDataSynchronizationMode(int mode);
    // the pen the service is already connected to, told to a new listener
    void connectedDevice(in BleDevice device);
    // points the service kept while no listener was there
    void loadData(in List<PointData> data);
    void notifyPageInfo(String pageInfo);
    void setRulerFunc(String refKeyToSet, String content);
    void closeApp();
    // asks for a screenshot, to be sent back with BBBDelegates.shareScreenshot
    void startScreenshot();
    void notifyScreenshotUri(String uri, long size);
}
