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

import java.util.ArrayList;
import java.util.List;

public class BiBiCommand
{
  private static void sendToService(Context context, Intent intent)
  {
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }

  public static void BatchDataClose(Context paramContext)
  {
    Intent localIntent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
    localIntent.putExtra("data", new byte[0]);
    sendToService(paramContext, localIntent);
  }

  public static void BatchDataOpen(Context paramContext)
  {
    Intent localIntent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
    localIntent.putExtra("data", new byte[0]);
    sendToService(paramContext, localIntent);
  }

  public static void DeleteData(Context paramContext)
  {
    byte[] arrayOfByte = new byte[4];
    Intent localIntent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
    arrayOfByte[0] = 0;
    arrayOfByte[1] = 25;
    arrayOfByte[2] = 8;
    localIntent.putExtra("data", arrayOfByte);
    sendToService(paramContext, localIntent);
  }

  public static void askPenToUpdateReminingDataBytes(Context paramContext)
  {
    if (BluetoothAdapter.getDefaultAdapter().isEnabled())
    {
      Intent localIntent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
      localIntent.putExtra("data", new byte[0]);
      sendToService(paramContext, localIntent);
    }
  }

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
    String firversion=BluetoothLEService.firmwareVersion+"1";
    String pen_mac=BluetoothLEService.connectedAddress;
    String code=BluetoothLEService.deviceCode;
  	if (connectState == 0)
    {
      callback.onError(0, "没有连接设备");	
      return;
   
    }else if(connectState == 2){
 		String[] macSub = BluetoothLEService.connectedAddress.split(":");
 		byte[] devArr = CommonUtils.hexToBytes(BluetoothLEService.connectedAddress.replaceAll(":", ""));	
 	    // the last MAC byte is decremented by one
 	    String lastMacByte = Integer.toHexString(0xFF & devArr[5] - 1); 
 	    if(lastMacByte.length() == 1)
 	    {
 	    	lastMacByte = "0" + lastMacByte;
 	    }
 	    pen_mac=macSub[0] + ":" + macSub[1] + ":" + macSub[2] + ":" + macSub[3] + ":" + macSub[4] + ":" + lastMacByte.toUpperCase();

    }

    JsonObject localJsonObject = new JsonObject();
    localJsonObject.addProperty("curFirmwareVersion",firversion);
    localJsonObject.addProperty("mac", pen_mac);
    localJsonObject.addProperty("", code);
    try
    {
      CloudRequest.send(localJsonObject, new CloudCallback(){
        @Override
        public void onSuccess(JsonObject localJsonObject) {
            String str = CommonUtils.asString(localJsonObject.get("code"));
            if(str.equals("200")){
              String cloud_res = CommonUtils.asString(localJsonObject.get("response"));
              JsonObject localJSONObject = new JsonParser().parse(cloud_res).getAsJsonObject();
              String newest_firversion = CommonUtils.asString(localJSONObject.get("newstFirmware"));
              String download_url = CommonUtils.asString(localJSONObject.get("fileurl"));
              callback.callback(1, newest_firversion, download_url);
            }
            else{
                callback.onError(0,"");
            }
       
        }
        @Override
        public void onFailure(JsonObject localJsonObject) {
           callback.onError(0,"");
        }
      });
    
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return;
  }

  public static void connect(Context paramContext, String paramString)
  {
    if (BluetoothAdapter.getDefaultAdapter().isEnabled())
    {
      Intent localIntent = new Intent(BlueToothAction.getAction("SDK_ACTION_CONNECT"));
      localIntent.putExtra("address", paramString);
      sendToService(paramContext, localIntent);
    }
  }

  public static void disconnect(Context paramContext)
  {
    if (BluetoothAdapter.getDefaultAdapter().isEnabled())
    {
      sendToService(paramContext, new Intent(BlueToothAction.getAction("SDK_ACTION_DISCONNECTED")));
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

  public static boolean isConnect(Context paramContext)
  {
    new ArrayList<BluetoothDevice>();
   	if (Build.VERSION.SDK_INT >= 18){
  			BluetoothManager bluetoothManager =(BluetoothManager)paramContext.getSystemService(Context.BLUETOOTH_SERVICE);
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

  public static void notifyFlashLight(Context paramContext)
  {
    if (BluetoothAdapter.getDefaultAdapter().isEnabled())
    {
      Intent localIntent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
      localIntent.putExtra("data", new byte[0]);
      sendToService(paramContext, localIntent);
    }
  }

  public static void senddecodeingrate(Context paramContext, byte paramByte)
  {
    if (BluetoothAdapter.getDefaultAdapter().isEnabled())
    {
      Intent localIntent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
      localIntent.putExtra("data", new byte[] { 0, 18,  paramByte});
      sendToService(paramContext, localIntent);
    }
  }

  public static void setsleeptime(Context paramContext, int paramInt)
  {
    if (BluetoothAdapter.getDefaultAdapter().isEnabled())
    {
      Intent intent;
      byte[] data;
      intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
      data = new byte[3];
      data[0] = 0;
      data[1] = 21;
      byte p = (byte) paramInt;
      data[2] = p;
      intent.putExtra("data", data);
      sendToService(paramContext, intent);
    }
  }

  public static boolean startScanWithQueue(final Context context)
  {
    if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
    {
      return false;
    }
    Intent localIntent = new Intent(BlueToothAction.getAction("SDK_ACTION_SCAN"));
    sendToService(context, localIntent);
    return true;
  }

  public static boolean stopscan(Context context)
  {
    boolean i = BluetoothAdapter.getDefaultAdapter().isEnabled();
    Intent intent;
    if (i) {
      intent = new Intent(BlueToothAction.getAction("SDK_ACTION_STOP_SCAN"));
      sendToService(context, intent);     
      
    }else{
    	i=false;
    }
    return i;

  }
 
  public static void switchSynchronizationMode(Context paramContext, int mode)
  {
    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()){
      return;
    }else{
    	byte[]data=new byte[3];
    	data[0]=0;
    	data[1]=13;
    	data[2]=(byte) mode;
        Intent localIntent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
    	localIntent.putExtra("data", data);
    	sendToService(paramContext, localIntent); 
    }
  }

  public static void upgradePenFirmwareWithProgress(Context context)
  {
    if (BluetoothAdapter.getDefaultAdapter().isEnabled()){
      Intent localIntent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
      localIntent.putExtra("data", new byte[0]);
      sendToService(context, localIntent);
    }
  }

  public float getPageHeight(int pageId)
  {
    return Biji.getPage(pageId)[1];
  }

  public float getPageWidth(int pageId)
  {
    return Biji.getPage(pageId)[0];
  }
}
