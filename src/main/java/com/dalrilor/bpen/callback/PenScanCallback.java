/*
 * Handles results from the newer BLE scanner API. A device is reported to the delegate when its
 * address matches the configured address ignoring case, or when its name passes PenNameMatcher.
 */
package com.dalrilor.bpen.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.dalrilor.bpen.common.CommonUtils;
import com.dalrilor.bpen.common.PenNameMatcher;
import com.dalrilor.bpen.delegate.BlueDelegate;

import java.util.List;

public class PenScanCallback extends ScanCallback {

	BlueDelegate delegate;
	String address;
	
	public PenScanCallback(Context context, BlueDelegate delegate) {
		this.delegate = delegate;
	}
	
	public void setDelegate(BlueDelegate delegate) {
		this.delegate = delegate;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	/**
	 * Batch results and scan failures are only passed to the superclass; only single results reach
	 * the delegate.
	 */
	@Override
	public void onBatchScanResults(List<ScanResult> results) {
		super.onBatchScanResults(results);
	}

	@Override
	public void onScanFailed(int errorCode) {
		super.onScanFailed(errorCode);
	}

	@Override
	public void onScanResult(int callbackType, ScanResult result) {
		super.onScanResult(callbackType, result);

		BluetoothDevice device = result.getDevice();
		
		// Returning after an address match stops the same device from being reported a second time
		// by the name check below.
		if(!CommonUtils.isEmpty(address)
				&&address.toUpperCase().equals(device.getAddress().toUpperCase())){
			delegate.didDiscoverWithPen(device, result.getRssi());
			return;
		}		
		
		// Devices without a name are skipped here.
		if(null!= device.getName()&&PenNameMatcher.matches(device.getName())){
			delegate.didDiscoverWithPen(device, result.getRssi());
		}

	}

}
