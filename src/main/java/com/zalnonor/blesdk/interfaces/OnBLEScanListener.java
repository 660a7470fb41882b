/*
 * Receives single scan results and scan failure error codes.
 */
package com.zalnonor.blesdk.interfaces;

import android.bluetooth.le.ScanResult;

public interface OnBLEScanListener {
    public void onScanResult(ScanResult result);
    public void onScanFailed(int errorCode);
}
