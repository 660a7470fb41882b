/*
 * Callbacks a device connection reports through: connection outcome, pen details, live dots and
 * each step of offline data download.
 */
package com.zalnonor.blesdk.interfaces;

import android.bluetooth.BluetoothGattCharacteristic;

import com.zalnonor.blesdk.bean.Dot;

/**
 * 连接设备接口
 */
public interface IConnectionDevice {
    /**
     * get the device read and write characteristic
     *
     * @param characteristic
     */
    void getCharacteristic(BluetoothGattCharacteristic characteristic);

    void onConnected();

    void onConnectFailed();

    void onReceivePenMac(String mac);

    /**
     * Battery level arrives together with a charging flag.
     */
    void onReceivePenBattery(int battery, boolean isCharging);

    void onReceivePenMemory(int memory);

    void onReceivePenName(String penName);

    /**
     * Command responses report success or failure as a boolean result.
     */
    void onPenNameSetupResponse(boolean result);

    void onReceivePenMcuVersion(String mcuVersion);

    void onRecivePenBtFirmware(String firmware);

    void onOfflineDataList(int size);

    void onReceiveDot(Dot dot);

    void onStartOfflineDownload(boolean result);

    /**
     * Offline strokes arrive as Dot objects, the same type live dots use in onReceiveDot.
     */
    void onReceiveOfflineStrokes(Dot dot);

    void onStopOfflineDownload(boolean result);

    void onFinishedOfflineDownload(boolean result);

    void onPenDeleteOfflineDataResponse(boolean result);

    void onPenPauseOfflineDataTransferResponse(boolean result);

    void onPenContinueOfflineDataTransferResponse(boolean result);

    void onPenFactoryResetSetUpResponse(boolean result);

    void onReceiveOfflineProgress(int progress);
}
