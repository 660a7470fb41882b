package com.tqltech.tqlpencomm.listener;

import com.tqltech.tqlpencomm.BLEException;
import com.tqltech.tqlpencomm.bean.Dot;
import com.tqltech.tqlpencomm.bean.ElementCode;
import com.tqltech.tqlpencomm.bean.PenStatus;

/**
 * Stand-in for the TQL pen SDK's listener (not served by any registry): the callbacks the app
 * implements. PenCommAgent calls them on the main thread.
 */
public interface TQLPenSignal {
    void onConnected();

    void onDisconnected();

    void onConnectFailed();

    void onException(BLEException e);

    void onReceiveDot(Dot dot);

    void onReceivePresssureValue(int minPressure, int maxPressure);

    void onReceiveElementCode(ElementCode code);

    /** Offline data: the number of dots the pen holds, then the transfer. */
    void onOfflineDataList(int count);

    void onStartOfflineDownload(boolean isSuccess);

    void onReceiveOfflineStrokes(Dot dot);

    void onReceiveOfflineProgress(int progress);

    void onFinishedOfflineDownload(boolean isSuccess);

    void onStopOfflineDownload(boolean isSuccess);

    void onPenContinueOfflineDataTransferResponse(boolean isSuccess);

    void onPenPauseOfflineDataTransferResponse(boolean isSuccess);

    void onPenDeleteOfflineDataResponse(boolean isSuccess);

    void onWritePenSaveOfflineDataResponse(boolean isSuccess);

    /** Answers to queries. */
    void onReceivePenName(String penName);

    void onReceivePenMac(String mac);

    void onReceivePenBattery(int battery, boolean isCharging);

    void onReceivePenTime(long time);

    void onReceivePenAutoOffTime(int minutes);

    void onReceivePenMcuVersion(String version);

    void onReceivePenBtFirmware(String firmware);

    void onReceivePenMemory(int used);

    void onReceivePenAutoPowerOnModel(boolean on);

    void onReceivePenBeepModel(boolean on);

    void onReceivePenLedConfig(int color);

    void onReceivePenEnableLed(boolean ledEnable);

    void onReceivePenHandwritingColor(int color);

    void onReceivePenSensitivity(int sensitivity);

    void onReceivePenDotType(int type);

    void onReceivePenDataType(byte type);

    void onReceivePenType(String penType);

    void onReceivePenTypeInt(int penType);

    void onReceivePenCustomer(String customer);

    void onReceivePenAllStatus(PenStatus status);

    /** Answers to settings. */
    void onPenNameSetupResponse(boolean isSuccess);

    void onPenTimetickSetupResponse(boolean isSuccess);

    void onPenAutoShutdownSetUpResponse(boolean isSuccess);

    void onPenAutoPowerOnSetUpResponse(boolean isSuccess);

    void onPenBeepSetUpResponse(boolean isSuccess);

    void onPenChangeLedColorResponse(boolean isSuccess);

    void onPenLedConfigResponse(boolean isSuccess);

    void onPenSensitivitySetUpResponse(boolean isSuccess);

    void onPenDotTypeResponse(boolean isSuccess);

    void onPenFactoryResetSetUpResponse(boolean isSuccess);

    void onPenWriteCustomerIDResponse(boolean isSuccess);

    void onWriteCmdResult(int code);
}
