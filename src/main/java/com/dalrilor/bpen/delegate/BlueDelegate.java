/*
 * Callbacks a screen implements to learn of pen discovery, connection changes, battery, firmware
 * and model reports, and written points.
 */
package com.dalrilor.bpen.delegate;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.dalrilor.bpen.model.PointData;

import java.util.List;

/**
 * What BluetoothLEService, its scan callbacks and PenPacketHandler report about the pen. The
 * service calls it on the main thread.
 */
public interface BlueDelegate {
    void didDiscoverWithPen(BluetoothDevice device, int rssi);

    void didConnect(BluetoothDevice device, int status, int newState);

    /**
     * Sent only for a pen that had finished service discovery; losing the link before that gives
     * didConnectFail with the gatt instead.
     */
    void didDisconnect(BluetoothDevice device, int status, int newState);

    void didConnectFail(BluetoothGatt gatt, int status, int newState);

    void notifyBattery(int battery);

    void notifyRealTimePointData(List<PointData> data);

    void notifyBatchPointData(List<PointData> data);

    void notifyFirmwareWithNewVersion(String firmwareVersion);

    void unsynchronizedDataWithPercentage(float percentage);

    void notifySyncComplete();

    void notifyContinueToUseSuccess();

    void notifyContinueToUseFail();

    void notifyBoundMobile(String customerId);

    void notifyModel(String model);

    void notifyDataSynchronizationMode(int mode);
}
