/*
 * Receives results from the legacy BLE scan API and reports a device to the delegate when its
 * address equals the target address (ignoring case), which also sets found. It also reports
 * devices whose name passes PenNameMatcher.
 */
package com.dalrilor.bpen.callback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.dalrilor.bpen.common.CommonUtils;
import com.dalrilor.bpen.common.PenNameMatcher;
import com.dalrilor.bpen.delegate.BlueDelegate;

public class PenLeScanCallback implements BluetoothAdapter.LeScanCallback{
	BlueDelegate delegate;	
	String address;
	boolean found=false;
	public PenLeScanCallback(Context context,BlueDelegate delegate){
		found=false;
		this.delegate=delegate;
	}
	public String getAddress() {
		return address;
	}
	public void setDelegate(BlueDelegate delegate) {
		this.delegate = delegate;
	}
	public void setAddress(String address) {
		this.address = address;
		// Clearing found here means isFound only reflects a match against the new target.
		found=false;
	}
	public boolean isFound(){
		return found;
	}
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {		
		// An address match is reported even when the device has no name or its name fails the pen
		// pattern.
		if(!CommonUtils.isEmpty(address)
				&&address.toUpperCase().equals(device.getAddress().toUpperCase())){
			found=true;
		}else if(null==device.getName()||!PenNameMatcher.matches(device.getName())){
			return;
		}		
		delegate.didDiscoverWithPen(device, rssi);
	}
	

}
