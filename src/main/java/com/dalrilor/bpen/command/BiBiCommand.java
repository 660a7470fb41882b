/*
 * Static entry points for pen control. Most commands build an Intent with an action from
 * BlueToothAction and broadcast it to the app's own package, with pen command bytes placed under
 * "data". Most of these first check that the default adapter is enabled. Connection state is read
 * from BluetoothLEService's static fields. The firmware check posts those fields through
 * CloudRequest and reports to the caller's callback.
 */
package com.dalrilor.bpen.command;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalrilor.bpen.cloud.CloudCallback;
import com.dalrilor.bpen.cloud.CloudRequest;
import com.dalrilor.bpen.callback.CheckVersionCallback;
import com.dalrilor.bpen.common.BlueToothAction;
import com.dalrilor.bpen.common.CommonUtils;
import com.dalrilor.bpen.common.PenNameMatcher;
import com.dalrilor.bpen.model.Biji;
import com.dalrilor.bpen.service.BluetoothLEService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

public class BiBiCommand
{
  private static void sendToService(Context context, Intent intent)
  {
    // setPackage limits delivery of the broadcast to receivers in this app's package.
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }

  public static void BatchDataClose(Context context)
  {
    Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
    intent.putExtra("data", new byte[0]);
    sendToService(context, intent);
  }

  public static void BatchDataOpen(Context context)
  {
    Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
    intent.putExtra("data", new byte[0]);
    sendToService(context, intent);
  }

  public static void DeleteData(Context context)
  {
    // Four-byte command 0, 25, 8, 0. Unlike most commands here, it is sent without checking the
    // adapter state.
    byte[] data = new byte[4];
    Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
    data[0] = 0;
    data[1] = 25;
    data[2] = 8;
    intent.putExtra("data", data);
    sendToService(context, intent);
  }

  public static void askPenToUpdateReminingDataBytes(Context context)
  {
    if (BluetoothAdapter.getDefaultAdapter().isEnabled())
    {
      Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
      intent.putExtra("data", new byte[0]);
      sendToService(context, intent);
    }
  }

  /**
   * Returns 0 when BluetoothLEService reports no connected pen, otherwise 1 or 2 from the name
   * test. A result of 2 makes checkFirmwareVersion send an adjusted MAC.
   */
  private static int checkConnect()
  {
    BluetoothDevice connectedPen=getConnectedPen();
    if (connectedPen != null)
    {
      if (connectedPen.getName().contains(""))
        return 2;
      return 1;
    }
    return 0;
  }

  public static void checkFirmwareVersion(final CheckVersionCallback callback)
  {
    int connectState=checkConnect();
    // The reported version gets "1" appended before it is sent.
    String firversion=BluetoothLEService.firmwareVersion+"1";
    String pen_mac=BluetoothLEService.connectedAddress;
    String code=BluetoothLEService.deviceCode;
  	if (connectState == 0)
    {
      callback.onError(0, "没有连接设备");	
      return;
   
    }else if(connectState == 2){
 		// This expects connectedAddress to be six colon-separated hex octets; fewer parts would
 		// index past macSub or devArr.
 		String[] macSub = BluetoothLEService.connectedAddress.split(":");
 		byte[] devArr = CommonUtils.hexToBytes(BluetoothLEService.connectedAddress.replaceAll(":", ""));	
 	    // the last MAC byte is decremented by one
 	    String lastMacByte = Integer.toHexString(0xFF & devArr[5] - 1); 
 	    // Padding keeps two hex digits: 0x0A gives 9, printed "9" and padded to "09". 0x00 wraps
 	    // to "ff", because the subtraction runs before the 0xFF mask.
 	    if(lastMacByte.length() == 1)
 	    {
 	    	lastMacByte = "0" + lastMacByte;
 	    }
 	    // Only the last octet is uppercased; the first five are kept as they appear in
 	    // connectedAddress.
 	    pen_mac=macSub[0] + ":" + macSub[1] + ":" + macSub[2] + ":" + macSub[3] + ":" + macSub[4] + ":" + lastMacByte.toUpperCase();

    }

    JsonObject body = new JsonObject();
    body.addProperty("curFirmwareVersion",firversion);
    body.addProperty("mac", pen_mac);
    body.addProperty("", code);
    try
    {
      CloudRequest.send(body, new CloudCallback(){
        @Override
        public void onSuccess(JsonObject response) {
            String returnCode = CommonUtils.asString(response.get("code"));
            // Only code "200" reaches callback.callback. The "response" field is itself a JSON
            // string and is parsed a second time to read the newest version and the file URL.
            if(returnCode.equals("200")){
              String cloud_res = CommonUtils.asString(response.get("response"));
              JsonObject firmware = new JsonParser().parse(cloud_res).getAsJsonObject();
              String newest_firversion = CommonUtils.asString(firmware.get("newstFirmware"));
              String download_url = CommonUtils.asString(firmware.get("fileurl"));
              callback.callback(1, newest_firversion, download_url);
            }
            else{
                callback.onError(0,"");
            }
       
        }
        @Override
        public void onFailure(JsonObject error) {
           callback.onError(0,"");
        }
      });
    
    }
    catch (Exception e)
    {
      // The catch only prints the trace and does not notify callback itself.
      e.printStackTrace();
    }
    return;
  }

  public static void connect(Context context, String address)
  {
    if (BluetoothAdapter.getDefaultAdapter().isEnabled())
    {
      Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_CONNECT"));
      intent.putExtra("address", address);
      sendToService(context, intent);
    }
  }

  public static void disconnect(Context context)
  {
    if (BluetoothAdapter.getDefaultAdapter().isEnabled())
    {
      sendToService(context, new Intent(BlueToothAction.getAction("SDK_ACTION_DISCONNECTED")));
    }
  }

  public static String getConnectedDevice()
  {
    return BluetoothLEService.getConnectedDevice();
  }

  public static BluetoothDevice getConnectedPen()
  {
    return BluetoothLEService.getConnectedPen();
  }

  /**
   * Asks the system for devices connected on the GATT_SERVER profile, an API present from level
   * 18; below that this returns false. The result does not depend on BluetoothLEService state: it
   * is true if any connected device's name passes PenNameMatcher.
   */
  public static boolean isConnect(Context context)
  {
   	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
  			BluetoothManager bluetoothManager =(BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
  			if (null == bluetoothManager) {
  				return false;
  			}
  			List<BluetoothDevice> devices = bluetoothManager.getDevicesMatchingConnectionStates(BluetoothProfile.GATT_SERVER, new int[]{BluetoothProfile.STATE_CONNECTED});
  			if (null != devices){
	  	    	for (int i = 0; i < devices.size(); i++){
                   final BluetoothDevice dev = devices.get(i);
			        if(dev.getName() != null && PenNameMatcher.matches(dev.getName())) {
	  		    		return true;
	  		    	}	  		    	
  	    		}
  			}
  		}
  	    return false;
   }

  public static void notifyFlashLight(Context context)
  {
    if (BluetoothAdapter.getDefaultAdapter().isEnabled())
    {
      Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
      intent.putExtra("data", new byte[0]);
      sendToService(context, intent);
    }
  }

  public static void senddecodeingrate(Context context, byte decodingRate)
  {
    if (BluetoothAdapter.getDefaultAdapter().isEnabled())
    {
      Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
      // Three-byte command: 0, 18, then the rate.
      intent.putExtra("data", new byte[] { 0, 18,  decodingRate});
      sendToService(context, intent);
    }
  }

  public static void setsleeptime(Context context, int time)
  {
    if (BluetoothAdapter.getDefaultAdapter().isEnabled())
    {
      Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
      byte[] data = new byte[3];
      data[0] = 0;
      data[1] = 21;
      // The cast keeps only the low 8 bits, so 300 is sent as 44.
      data[2] = (byte) time;
      intent.putExtra("data", data);
      sendToService(context, intent);
    }
  }

  /**
   * A true result only means the scan broadcast was sent, not that scanning started.
   */
  public static boolean startScanWithQueue(final Context context)
  {
    if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
    {
      return false;
    }
    Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SCAN"));
    sendToService(context, intent);
    return true;
  }

  public static boolean stopscan(Context context)
  {
    boolean enabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
    if (enabled) {
      Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_STOP_SCAN"));
      sendToService(context, intent);     
      
    }else{
    	enabled=false;
    }
    // The result is simply whether the adapter was enabled, which is also the condition for
    // sending the stop broadcast.
    return enabled;

  }
 
  public static void switchSynchronizationMode(Context context, int mode)
  {
    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()){
      return;
    }else{
    	byte[]data=new byte[3];
    	data[0]=0;
    	data[1]=13;
    	// The mode is truncated to one byte, just like the sleep time.
    	data[2]=(byte) mode;
        Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
    	intent.putExtra("data", data);
    	sendToService(context, intent); 
    }
  }

  public static void upgradePenFirmwareWithProgress(Context context)
  {
    if (BluetoothAdapter.getDefaultAdapter().isEnabled()){
      Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
      intent.putExtra("data", new byte[0]);
      sendToService(context, intent);
    }
  }

  /**
   * Instance methods in an otherwise static class. Height is index 1 and width is index 0 of the
   * array Biji.getPage returns.
   */
  public float getPageHeight(int paperType)
  {
    return Biji.getPage(paperType)[1];
  }

  public float getPageWidth(int paperType)
  {
    return Biji.getPage(paperType)[0];
  }
}
