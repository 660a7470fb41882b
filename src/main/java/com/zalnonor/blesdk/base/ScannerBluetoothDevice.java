/*
 * Forwards single BLE scan results and scan failures to an OnBLEScanListener, dropping them while
 * none is set.
 */
package com.zalnonor.blesdk.base;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.zalnonor.blesdk.interfaces.OnBLEScanListener;

import java.util.List;

public class ScannerBluetoothDevice extends ScanCallback {

    /**
     * Static, so FindAllDevices on any instance replaces the listener for every instance.
     */
    private static OnBLEScanListener mScanDeviceListener;

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        if (mScanDeviceListener!=null){
            mScanDeviceListener.onScanResult(result);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        if (mScanDeviceListener!=null){
            mScanDeviceListener.onScanFailed(errorCode);
        }
    }

    /**
     * Batch results go only to the superclass and never reach the listener.
     */
    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
    }

    public void FindAllDevices(OnBLEScanListener listener){
        mScanDeviceListener=listener;
    }
}
