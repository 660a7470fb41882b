/*
 * Wraps an Android Bluetooth LE connection to a digital pen: it checks and toggles the adapter,
 * scans, connects over GATT, then sends commands and turns the pen's notifications into listener
 * events and Dot objects. The GATT callback created in connect saves the connection and the write
 * characteristic, and every request method needs both to be set first. Each request method stores
 * a code in directType before writing, and onCharacteristicChanged uses that code to decide how to
 * parse the next notification. Code 0 means the bytes are read as a live stroke point. Offline
 * download keeps its code across many notifications, counting records until progress reaches 100.
 */
package com.zalnonor.blesdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.zalnonor.blesdk.bean.Dot;
import com.zalnonor.blesdk.bean.DotType;
import com.zalnonor.blesdk.interfaces.IConnectionDevice;
import com.zalnonor.blesdk.utils.Utils;

import java.util.List;

/**
 * <p>
 * 描述：与蓝牙笔交互的接口操作类，用于进行蓝牙设备的连接、读取、写入等操作
 * <p>
 */
public class BluetoothPenManager {

    /**
     * Request code passed to startActivityForResult in turnOnBlueTooth; the activity's
     * onActivityResult receives this value along with the user's answer.
     */
    public static final int REQUEST_CODE_ENABLE_BLUETOOTH = 0;
    /**
     * Null when the device has no Bluetooth adapter; most methods below dereference it without a
     * check, so isSupportBlueTooth should be checked first.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private Activity mActivity;
    private static final String SERVICE_BLUETOOTH_PEN_READ = "";//蓝牙笔读取的UUID
    private static final String SERVICE_BLUETOOTH_PEN_NOTIFY = "";//蓝牙笔通知的UUID
    private static final String SERVICE_BLUETOOTH_PEN_WRITE = "";//蓝牙笔写入的UUID
    /**
     * A single Dot that setOriginalXY reuses and mutates for every live point, so a listener that
     * keeps the reference sees it overwritten by the next notification. setOffLineData replaces it
     * with a new Dot for each record instead.
     */
    private Dot dot = new Dot();
    /**
     * Listener for all results; every call site checks it for null, so with no listener the events
     * are simply dropped.
     */
    private IConnectionDevice callBack;

    /**
     * Needs an Activity rather than a plain Context because turnOnBlueTooth starts an activity for
     * result and connect passes it to connectGatt.
     */
    public BluetoothPenManager(Activity activity) {
        this.mActivity = activity;
        final BluetoothManager bluetoothManager =
                (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // The scanner is taken only when an adapter exists, and it can still be null here while
        // Bluetooth is off.
        mBluetoothLeScanner = mBluetoothAdapter == null ? null : mBluetoothAdapter.getBluetoothLeScanner();
    }

    /**
     * 判断是否支持蓝牙
     *
     * @return
     */
    public boolean isSupportBlueTooth() {
        // Support is judged only by whether the system returned an adapter.
        if (mBluetoothAdapter != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断蓝牙是否打开
     *
     * @return
     */
    public boolean isOpenBlueTooth() {
        // Throws NullPointerException on devices without an adapter, because mBluetoothAdapter is
        // used unchecked.
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * 打开蓝牙
     */
    public void turnOnBlueTooth() {
        Intent intent = new Intent();
        intent.setAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Only asks the system to show the enable dialog, so Bluetooth is not yet on when this
        // returns; the outcome arrives later in onActivityResult under
        // REQUEST_CODE_ENABLE_BLUETOOTH.
        mActivity.startActivityForResult(intent, REQUEST_CODE_ENABLE_BLUETOOTH);
    }

    /**
     * 关闭蓝牙
     */
    public void turnOffBlueTooth() {
        // disable() starts the shutdown and returns at once; the adapter turns off asynchronously.
        mBluetoothAdapter.disable();
    }

    /**
     * 扫描蓝牙设备
     * @param scanCallback
     */
    public void scanBlueTooth(ScanCallback scanCallback) {
        // The scanner exists only while Bluetooth is on, so it is fetched again for each scan.
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        // Scan results go to scanCallback, and the same instance must be passed to
        // stopFindAllDevices to end this scan.
        mBluetoothLeScanner.startScan(scanCallback);
    }

    /**
     * 停止扫描蓝牙设备
     * @param scanCallback
     */
    public void stopFindAllDevices(ScanCallback scanCallback) {
        // Uses the scanner saved by the last scanBlueTooth call; before any scan this is the
        // constructor's scanner, which may be null.
        mBluetoothLeScanner.stopScan(scanCallback);
    }

    /**
     * 连接蓝牙笔设备
     * @param mDevice
     * @return
     */
    public BluetoothGatt connect(BluetoothDevice mDevice) {//mDevice为设备实体类
        // autoConnect false makes a direct connection attempt instead of waiting in the background
        // for the pen. The returned BluetoothGatt is the caller's handle for sendData and
        // disconnect, while the callback keeps its own copy in mBluetoothGatt for the request
        // methods.
        return mDevice.connectGatt(mActivity, false,
                new BluetoothGattCallback() {
                    // Runs on a Bluetooth binder thread, not the UI thread, so the listener calls
                    // made from this callback also arrive off the main thread.
                    @Override
                    public void onConnectionStateChange
                            (BluetoothGatt gatt, int status, int newState) {//client与server链接状态改变时候的回调
                        super.onConnectionStateChange(gatt, status, newState);
                        // The gatt is saved only on STATE_CONNECTED; any other state leaves the
                        // earlier value in place.
                        if (newState == BluetoothGatt.STATE_CONNECTED) {//判断是否链接成功
                            mBluetoothGatt = gatt;//链接成功则保存BluetoothGatt
                        }
                        // Service discovery is requested for every state change, and
                        // onServicesDiscovered continues the setup once it completes.
                        gatt.discoverServices();//这个是查找服务，这个onServicesDiscovered是查找回调
                        // Any state other than connected, a disconnect included, reaches the
                        // listener as onConnectFailed.
                        setConnectState(newState);
                    }

                    // Called after discoverServices finishes; this is where the write and notify
                    // characteristics get picked.
                    @Override
                    public void onServicesDiscovered
                            (BluetoothGatt gatt, int status) {//当gatt服务查找回调的时候
                        // On failure the gatt is not saved here, but the loop below still walks
                        // whatever list getServices returns.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            mBluetoothGatt = gatt;
                        }
                        List<BluetoothGattService> gattServices = gatt.getServices();//获取服务列表
                        for (int i = 0; i < gattServices.size(); i++) {//遍历服务列表
                            BluetoothGattService gattService = gattServices.get(i);
                            System.out.println("" + i + "" + gattService);
                            // Services and characteristics are chosen by comparing their UUID
                            // strings with fixed literals; only a match sets RxChar or TxChar, and
                            // without one the request methods have no characteristic to write to.
                            if (gattService.getUuid().toString().equals("")) {//如果找到特定的UUID
                                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();//获取特征列表
                                for (int j = 0; j < gattCharacteristics.size(); j++) {//遍历特征列表
                                    BluetoothGattCharacteristic gattCharacteristic = gattCharacteristics.get(j);
                                    System.out.println("" + i + "" + j + "" + gattCharacteristic);
                                    if (gattCharacteristic.getUuid().toString().equals("")) {//如果找到特定的特征UUID
                                        System.out.println("我找到我需要的特征了");

                                        RxChar = gattCharacteristic;//保存写入用的特征
                                        System.out.println("");
                                        // The write characteristic is also passed to the listener
                                        // through getCharacteristic, so the app can use it
                                        // directly.
                                        setCharacteristic(RxChar);
                                    }
                                    if (gattCharacteristic.getUuid().toString().equals("")) {//如果找到特定UUID
                                        // TxChar is the characteristic the pen sends on; enabling
                                        // notification on it is what lets onCharacteristicChanged
                                        // fire.
                                        TxChar = gattCharacteristic;
                                        //设置通知，这样主机才能收到从机发来的数据
                                        boolean flag = gatt.setCharacteristicNotification(TxChar, true);
                                        System.out.println("" + flag);
                                    }
                                }
                            }
                        }

                        super.onServicesDiscovered(gatt, status);
                    }



                    /**
                     *
                     * 蓝牙笔数据接收回调
                     * @param gatt
                     * @param characteristic
                     * @param status
                     */
                    @Override
                    public void onCharacteristicRead (BluetoothGatt gatt,
                                                      BluetoothGattCharacteristic characteristic, int status) {//当读取到从机发过来的数据之后的回调
                        // Reads are only logged and no listener is called, so pen data reaches the
                        // app solely through onCharacteristicChanged.
                        super.onCharacteristicRead(gatt, characteristic, status);
                        System.out.println("=============Gatt>>>1: " + characteristic.getValue());
                        Log.i("----------read>>>: ",characteristic.getValue().toString());
                    }

                    @Override
                    public void onCharacteristicChanged
                            (BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {//当数据发生改变时候会收到这个回调
                        super.onCharacteristicChanged(gatt, characteristic);
                        // The hex form of the whole notification is built first because the
                        // default branch and the offline branches parse from it.
                        String  hex= Utils.byteToHex(characteristic.getValue());
                        System.out.println("=============change>>>: " + hex);
                        // directType was set by the request method that wrote last, so each
                        // notification is read as the answer to that request. This relies on one
                        // request being in flight at a time, since a second request replaces the
                        // code before the first reply arrives.
                        switch (directType){
                            case 1:   //获取蓝牙笔固件版本信息
                                // Takes a sub-array starting at byte 3 through byteSub, turns it
                                // into text, then drops the first two characters before reporting
                                // it.
                                String  penBTFirmVersion= Utils.byteToString(Utils.byteSub(characteristic.getValue(),3, characteristic.getValue().length));
                                penBTFirmVersion = penBTFirmVersion.substring(2,penBTFirmVersion.length());
                                if(callBack!=null){
                                    callBack.onRecivePenBtFirmware(penBTFirmVersion);
                                }
                                // Resetting to 0 sends later notifications back to the live stroke
                                // parser in the default branch.
                                directType = 0;
                                Log.i("",penBTFirmVersion);
                                break;
                            case 2:  //获取蓝牙笔固件版本序列号
                                // The serial number is reported as hex of the bytes from offset 2,
                                // not as text.
                                String  receivePenMcuVersion= Utils.byteToHex(Utils.byteSub(characteristic.getValue(),2, characteristic.getValue().length));

                                if(callBack!=null){
                                    callBack.onReceivePenMcuVersion(receivePenMcuVersion);
                                }
                                directType = 0;
                                Log.i("**********[固件版本序列号]",receivePenMcuVersion);
                                break;
                            case 3:  //I. 发送蓝牙操作笔名称查询指令，并接收笔名称字符串
                                String  receivePenName= Utils.byteToString(characteristic.getValue());
                                // The first four characters of the text reply are dropped, and the
                                // rest is reported as the name.
                                receivePenName = receivePenName.substring(4,receivePenName.length());
                                if(callBack!=null){
                                    callBack.onReceivePenName(receivePenName);
                                }
                                directType = 0;
                                Log.i("",receivePenName);
                                break;
                            case 4:  //II.发送蓝牙操作笔名称设置指令，并接收笔名称是否      成功设置反馈
                                String  penNameSetupResponse= Utils.byteToString(characteristic.getValue());
                                penNameSetupResponse = penNameSetupResponse.substring(4,penNameSetupResponse.length());
                                if(callBack!=null){
                                    callBack.onPenNameSetupResponse(true);
                                }
                                directType = 0;
                                Log.i("",penNameSetupResponse);
                                break;
                            case 5:  //III.发送蓝牙操作获取笔MAC地址指令，并接收蓝牙操作笔MAC地址字符串
                                String  receivePenMac= Utils.byteToString(characteristic.getValue());
                                // Same four-character prefix removal as the name reply.
                                receivePenMac = receivePenMac.substring(4,receivePenMac.length());
                                if(callBack!=null){
                                    callBack.onReceivePenMac(receivePenMac);
                                }
                                directType = 0;
                                Log.i("**********[获取蓝牙地址]",receivePenMac);
                                break;
                            case 6:     //获取笔的电量信息

                                byte[] ADCarray = Utils.byteSub(characteristic.getValue(),3, characteristic.getValue().length);;
                                // Builds a 12-bit reading from the low nibble of each of three
                                // bytes: low nibbles 5, 4 and 6 give 5*256 + 4*16 + 6 = 1350.
                                int ADCint =   ((ADCarray[0] & 0x0f ) << 8) + ( ( ADCarray[1] & 0x0f ) << 4 ) + ( ADCarray[2] & 0x0f );
                                // Maps the reading linearly onto 0 to 100 with integer division:
                                // (1350 - 210) * 100 / 2622 = 43. Because 210 + 2622 = 2832, the
                                // two clamps below pin readings outside that span to 0 or 100.
                                int  receivePenBattery = (ADCint-210) * 100/2622;
                                if(ADCint < 210){
                                    receivePenBattery =0;
                                }
                                if(ADCint > 2832){
                                    receivePenBattery = 100;
                                }
                                if(callBack!=null){
                                    callBack.onReceivePenBattery(receivePenBattery,true);
                                }
                                directType = 0;
                                Log.i("**********[获取笔的电量信息]",String.valueOf(receivePenBattery));
                                break;

                            case 7: //IV.发送蓝牙操作获取笔内存使用信息指令，并接收笔内存使用情况字符串
                                String  receivePenMemory= Utils.byteToString(characteristic.getValue());
                                receivePenMemory = receivePenMemory.substring(4,receivePenMemory.length());
                                if(callBack!=null){
                                    callBack.onReceivePenMemory(1024);
                                }
                                directType = 0;
                                Log.i("",receivePenMemory);
                                break;
                            case 8:  //获取离线笔记数量
                                // The bytes from offset 6 hold the record total. It is kept in
                                // offlineDataSize because the later offline notifications need it
                                // to compute progress.
                                String  offlineDataList= Utils.byteToHex(Utils.byteSub(characteristic.getValue(),6, characteristic.getValue().length));
                                offlineDataSize= Utils.hexToInt(offlineDataList);
                                if(callBack!=null){
                                    callBack.onOfflineDataList(offlineDataSize);
                                }
                                directType = 0;
                                Log.i("**********[获取内存长度]",offlineDataSize +"");
                                break;
                            // directType is not reset here, so every later notification also lands
                            // in this case as an offline record until setOffLineData reaches 100
                            // percent and clears it. onStartOfflineDownload(true) is sent again
                            // for each of those notifications.
                            case 9 :
                                String offlineData  = Utils.byteToHex(characteristic.getValue());
                                if(callBack!=null){
                                    callBack.onStartOfflineDownload(true);
                                }

                                // Uses offlineDataSize from the last getPenOfflineDataList reply,
                                // so that request must come first; with a size of 0 the progress
                                // total passed on is 0.
                                setOffLineData(offlineData,offlineDataSize);
                                break;
                            case 10://接收离线笔记继续发送指令反馈，并解析离线笔记数据
                                // Like case 9, this keeps directType, so following records keep
                                // arriving here and the listener hears that the transfer continued
                                // on each one.
                                String  startOfflineDat= Utils.byteToHex(characteristic.getValue());
                                if(callBack!=null){
                                    callBack.onPenContinueOfflineDataTransferResponse(true);
                                }
                                setOffLineData(startOfflineDat,offlineDataSize);
                                Log.i("",startOfflineDat);
                                break;
                            case 11: //VII.发送蓝牙操作笔离线点阵暂停发送指令，并接收指令反馈
                                String  pauseOfflineData= Utils.byteToHex(characteristic.getValue());
                                if(callBack!=null){
                                    callBack.onPenPauseOfflineDataTransferResponse(false);
                                }
                                Log.i("",pauseOfflineData);
                                directType = 0;
                                break;
                            case 12:   //设置笔恢复出厂设置为N
                                String  penFactoryReset= Utils.byteToString(characteristic.getValue()).trim();
                                // First step of the reset: when the trimmed text reply equals a
                                // fixed literal, the second command is written at once and
                                // directType moves to 13 so its reply is handled there. Any other
                                // reply leaves directType at 12.
                                if(penFactoryReset.equals("")){
                                    directType = 13;
                                    RxChar.setValue(new byte[]{});
                                    // Writes through mBluetoothGatt from inside the callback, the
                                    // same handle saved when the connection came up.
                                    mBluetoothGatt.writeCharacteristic(RxChar);
                                }
                                Log.i("---------恢复出厂默认设置N",penFactoryReset);
                                break;
                            case 13:    //设置笔恢复出厂设置为V
                                String resetResponse=Utils.byteToHex(characteristic.getValue());
                                if(callBack!=null){
                                    callBack.onPenFactoryResetSetUpResponse(true);
                                }
                                Log.i("---------恢复出厂默认设置V",resetResponse);
                                directType = 0;
                                break;
                            case 14://X.发送蓝牙操作删除离线笔记指令，并接收指令反馈
                                String deleteResponse= Utils.byteToHex(characteristic.getValue());
                                if(callBack!=null){
                                    callBack.onPenDeleteOfflineDataResponse(true);
                                }
                                Log.i("",deleteResponse);
                                directType = 0;
                                break;
                            case 15:  //VI. 发送蓝牙操作笔离线点阵停止发送指令，并接收指令反馈
                                String  startFinishOfflineDat= Utils.byteToHex(characteristic.getValue());
                                if(callBack!=null){
                                    callBack.onStopOfflineDownload(false);
                                }
                                Log.i("",startFinishOfflineDat);
                                directType = 0;
                                break;

                            case 16:

                                break;
                            default:
                                // Code 0, or any code not listed, means no request is pending, so
                                // the bytes are parsed as a live stroke point.
                                setOriginalXY(hex);
                        }
                    }
                });
    }

    /**
     * 断开蓝牙笔连接
     * @param gatt
     */
    public void disconnect(BluetoothGatt gatt) {
        if (gatt != null) {
            // Only disconnects and does not close the BluetoothGatt; a null handle is ignored.
            gatt.disconnect();
        }
    }

    /**
     * 向笔写入数据
     * @param gatt
     * @param hex
     */
    public void sendData(BluetoothGatt gatt, String hex) {
        // setValue(String) stores the string's bytes. The write goes through the gatt passed in,
        // not the saved mBluetoothGatt, and whether it started is only logged. RxChar must already
        // have been set by service discovery.
        RxChar.setValue(hex);//这是要发送的数据
        boolean status = gatt.writeCharacteristic(RxChar);//这是发送数据的方法，前提是这个RxChar是从机获取到的特征
        if (status) {
            Log.i("****************", "true");
        } else {
            Log.i("****************", "false");
        }
    }
    /**
     * Byte-array form of sendData. It does not change directType, so the reply to this write is
     * parsed by whatever the current code selects.
     */
    public void sendData(BluetoothGatt gatt, byte value[]){
        RxChar.setValue(value);
        boolean status = gatt.writeCharacteristic(RxChar);
        if(status){
            Log.i("@@@@@@@@@@@@@@@@", "true");
        }else{
            Log.i("@@@@@@@@@@@@@@@@", "false");
        }
    }

    /**
     * Protocol state shared by the request methods and the callback: the code of the request whose
     * reply is expected next, with 0 meaning live stroke data. It is written on the caller's
     * thread and read on the Bluetooth callback thread.
     */
    private int directType =0;
    /**
     * Offline record counter, raised by 10 for each parsed record and reset to 0 when progress
     * reaches 100.
     */
    int count=0;
    /**
     * Null until onServicesDiscovered finds the matching characteristic; every request method
     * dereferences it.
     */
    private BluetoothGattCharacteristic RxChar = null;//这个是发送的特征
    /**
     * The characteristic the pen notifies on; it is set during discovery and not read after that.
     */
    private BluetoothGattCharacteristic TxChar = null;
    /**
     * Saved by the callback on connect; the request methods write through it, so they only work
     * once the connection is up.
     */
    private BluetoothGatt mBluetoothGatt = null;
    /**
     * 获取蓝牙笔固件版本信息
     */
    public void getPenBTFirmVersion() {
        // Every request follows the same order: store the expected reply code, set the value, then
        // write. The code must be in place before the reply can arrive.
        directType = 1;
        RxChar.setValue(new byte[]{});
        mBluetoothGatt.writeCharacteristic(RxChar);
    }

    /**
     * 获取蓝牙笔电量信息
     */
    public void getPenPowerStatus(){
        // The reply is parsed in case 6 into a battery value from 0 to 100.
        directType = 6;
        RxChar.setValue(new byte[]{});
        mBluetoothGatt.writeCharacteristic(RxChar);
    }

    /**
     * 获取笔内存使用情况
     */
    public void getPenUsedMemory() {
        directType = 7;
        RxChar.setValue(new byte[]{});
        mBluetoothGatt.writeCharacteristic(RxChar);
    }

    /**
     * 获取离线笔记列表
     */
    public void getPenOfflineDataList(){
        // The reply fills offlineDataSize, which the offline download needs, so this must run
        // before ReqOfflineDataTransfer(true).
        directType = 8;
        RxChar.setValue(new byte[]{});
        mBluetoothGatt.writeCharacteristic(RxChar);
    }

    /**
     * Record total from the last list reply; setOffLineData divides it by 10 for the progress
     * total, so 500 becomes 50.
     */
    private int offlineDataSize = 0;
    /**
     * 启动、停止离线笔记下载
     *
     * @param isStart true为开始,false为结束
     */
    public void ReqOfflineDataTransfer(boolean isStart){
        // true selects code 9, whose reply and the records that follow are parsed as offline
        // strokes; false selects code 15, whose reply reports onStopOfflineDownload.
        if (isStart){
            directType = 9;
            RxChar.setValue(new byte[]{});
            mBluetoothGatt.writeCharacteristic(RxChar);
            Log.i("","");
        }else {
            directType = 15;
            RxChar.setValue(new byte[]{});
            mBluetoothGatt.writeCharacteristic(RxChar);
        }

    }

    /**
     * 获取蓝牙笔MAC地址
     */
    public void getPenMac() {
        directType = 5; //设置蓝牙操作类型
        // Writes the text command as bytes; the reply is handled in case 5.
        RxChar.setValue("AT+GADD");
        mBluetoothGatt.writeCharacteristic(RxChar);
    }

    /**
     *获取蓝牙笔设备名称
     */
    public void getPenName() {
        directType = 3;
        // The reply is handled in case 3, which strips its prefix.
        RxChar.setValue("AT+GNAM");
        mBluetoothGatt.writeCharacteristic(RxChar);
    }
    /**
     * 设置蓝牙笔设备名称
     *  @param penName 要设置的笔的名称
     */
    public void setPenName(String penName) {

        directType = 4;
        // The new name is appended to the command prefix unchanged; the reply is handled in case
        // 4.
        RxChar.setValue("AT+SNAM+"+penName);
        mBluetoothGatt.writeCharacteristic(RxChar);
    }

    /**
     * 获取笔固件版本序列号
     */
    public void getPenMcuFirmVersion(){
        // The reply is handled in case 2 and reported as hex.
        directType = 2;
        RxChar.setValue(new byte[]{});
        mBluetoothGatt.writeCharacteristic(RxChar);
    }
    /**
     * 暂停离线发送或恢复继续发送
     */

    public void PauseOrContinueOfflineData(boolean isContinue){
        // Continue selects code 10, so records keep being parsed as offline data; pause selects
        // code 11, which reports the pause and returns to code 0.
        if (isContinue){
            directType = 10;
            RxChar.setValue(new byte[]{});
        }else {
            directType = 11;
            RxChar.setValue(new byte[]{});
        }
        mBluetoothGatt.writeCharacteristic(RxChar);
    }

    /**
     * 恢复出厂默认设置
     */

    public void setPenFactoryReset(){
        // Starts the two-step reset: the reply to this write is checked in case 12, which sends
        // the second command and switches to code 13.
        directType = 12;
        RxChar.setValue("");
        mBluetoothGatt.writeCharacteristic(RxChar);
    }

    /**
     * 清除离线笔记
     */

    public void RemoveOfflineData(){
        // The reply is handled in case 14, which reports the deletion and returns to code 0.
        directType = 14;
        RxChar.setValue(new byte[]{});
        mBluetoothGatt.writeCharacteristic(RxChar);
    }

    public void getPenPressure(){
        directType = 16;
        RxChar.setValue(new byte[]{});
        mBluetoothGatt.writeCharacteristic(RxChar);
    }
    /**
     * 把获取到的特征传给回调
     * @param characteristic
     */
    public void setCharacteristic(BluetoothGattCharacteristic characteristic){
        // Called on the GATT callback thread during service discovery.
        if (callBack!=null){
            callBack.getCharacteristic(characteristic);
        }
    }
    public void setConnectState(int state){
        // Compares with BluetoothProfile.STATE_CONNECTED, the same value as
        // BluetoothGatt.STATE_CONNECTED used in the callback.
        if (state== BluetoothProfile.STATE_CONNECTED){
            if (callBack!=null){
                callBack.onConnected();
            }
        }else{
            if (callBack!=null){
                callBack.onConnectFailed();
            }
        }
    }

    /**
     * Parses one offline record from its hex string and emits a new Dot to onReceiveOfflineStrokes
     * along with progress. When progress hits 100 it reports completion and resets directType and
     * count, which ends offline parsing.
     */
    private void setOffLineData( String senStr,int dataSize){

        System.out.println(""+senStr+"[count]"+dataSize);
        // Strings shorter than 16 hex characters are ignored and do not advance count.
        if (senStr.length() >= 16) {
            count += 10;
            Log.i("-----------point>>>", String.valueOf(count));
            // Layout in hex characters: 4-6 type, 6-10 page, 10-12 x integer, 12-14 y integer, 14
            // x fraction nibble, 15 y fraction nibble, and the last two pressure.
            String xPoint = senStr.substring(10, 12);
            String xfPoint = senStr.substring( 14, 15);
            String yPoint = senStr.substring( 12, 14);
            String yfPoint = senStr.substring( 15, 16);
            String page = senStr.substring(6,10);
            String pressure = senStr.substring(senStr.length()-2,senStr.length());
            // Pressure is the final byte read as hex, so "7F" gives 127.
            int force=Integer.parseInt(pressure,16);

            Log.i("-----------force>>>", String.valueOf(force));
            Log.i("-----------page>>>", page);
            // The fraction nibble adds sixteenths before the scale of 2.032: an integer part of 26
            // with nibble 8 gives (26 + 0.5) * 2.032 = 53.848.
            double xF = (Utils.hexToInt(xPoint) + Utils.hexToInt(xfPoint) / 16.0) * 2.032;
            double yF = (Utils.hexToInt(yPoint) + Utils.hexToInt(yfPoint) / 16.0) * 2.032;
            //获取笔迹点，并保存到笔迹数据类中

            if (senStr.substring( 4, 6 ).equals("")) {

                // Each record gets a fresh Dot so the listener can keep earlier ones; the record's
                // type field picks pen down, move or up by comparison with fixed literals.
                dot=new Dot();
                dot.setX(Utils.hexToInt(xPoint));
                dot.setFx(Utils.hexToInt(xfPoint));
                dot.setY(Utils.hexToInt(yPoint));
                dot.setFy(Utils.hexToInt(yfPoint));
                dot.set_x(xF);
                dot.set_y(yF);
                // The counter carries the running count, for example 30 after the third record.
                dot.setCounter(count);

                dot.setPoints(senStr);

                dot.setForce(force);
                dot.setType(DotType.PEN_DOWN);
                dot.setColor(Color.BLACK);
                dot.setPageID(Utils.hexToInt(page));

                if (callBack!=null){
                    callBack.onReceiveOfflineStrokes(dot);

                    // Progress compares count with dataSize/10 through Utils.getProgress, and the
                    // download counts as finished only when it returns exactly 100.
                    callBack.onReceiveOfflineProgress(Utils.getProgress(count, (dataSize/10)));
                    Log.i("-----------------count1", String.valueOf(count));
                    Log.i("", String.valueOf(Utils.getProgress(count,(dataSize/10))));
                    if ( Utils.getProgress(count,(dataSize/10))==100){
                        if (callBack!=null){
                            callBack.onFinishedOfflineDownload(true);
                        }
                        // Clearing directType sends the next notification to live parsing again.
                        directType=0;
                        count=0;
                    }

                }
            } else if (senStr.substring( 4, 6 ).equals("")) {
                dot = new Dot();
                dot.setX(Utils.hexToInt(xPoint));
                dot.setFx(Utils.hexToInt( xfPoint));
                dot.setY(Utils.hexToInt( yPoint));
                dot.setFy(Utils.hexToInt( yfPoint));
                dot.set_x(xF);
                dot.set_y(yF);
                dot.setCounter(count);
                dot.setPoints(senStr);
                dot.setForce(force);
                dot.setType(DotType.PEN_MOVE);
                dot.setColor(Color.BLACK);
                dot.setPageID(Utils.hexToInt(page));
                if (callBack != null) {
                    callBack.onReceiveOfflineStrokes(dot);
                    callBack.onReceiveOfflineProgress(Utils.getProgress(count, (dataSize/10)));
                    Log.i("-----------------count2", String.valueOf(count));
                    Log.i("", String.valueOf(Utils.getProgress(count,(dataSize/10))));
                    if ( Utils.getProgress(count,(dataSize/10)) == 100) {
                        if (callBack!=null){
                            callBack.onFinishedOfflineDownload(true);
                        }
                        directType = 0;
                        count = 0;
                    }
                }
            } else if (senStr.substring(4, 6 ).equals("38") || senStr.contains("3800")) {
                //笔抬起
            dot = new Dot();
            // Pen-up is chosen when the type is "38" or "3800" appears anywhere in the hex string;
            // this Dot is given no page id.
            dot.setX(Utils.hexToInt( xPoint));
            dot.setFx(Utils.hexToInt( xfPoint));
            dot.setY(Utils.hexToInt( yPoint));
            dot.setFy(Utils.hexToInt( yfPoint));
            dot.set_x(xF);
            dot.set_y(yF);
            dot.setCounter(count);

            dot.setPoints(senStr);

            dot.setForce(force);
            dot.setType(DotType.PEN_UP);
            dot.setColor(Color.BLACK);

            if (callBack != null) {
                callBack.onReceiveOfflineStrokes(dot);
                callBack.onReceiveOfflineProgress(Utils.getProgress(count, (dataSize/10)));
                Log.i("-----------------count3", String.valueOf(count));
                Log.i("", String.valueOf(Utils.getProgress(count, (dataSize/10))));
                if (Utils.getProgress(count, (dataSize/10)) == 100) {
                    if (callBack!=null){
                        callBack.onFinishedOfflineDownload(true);
                    }
                    directType = 0;
                    count = 0;
                }
            }

        }
    }
    }



    /**
     * 将原始数据处理成笔迹数据封装至笔迹数据类中
     *
     * @param senStr 每次笔发送过来的原始数据（16进制）
     */
    public void setOriginalXY( String senStr) {
        // Live points use the same field layout and coordinate math as setOffLineData, but update
        // the shared dot field in place and emit it through onReceiveDot, with no counter or
        // progress.
        System.out.println(""+senStr);
        // Strings shorter than 16 hex characters produce no dot.
        if (senStr.length() >= 16) {
            Log.i("===========point>>>", senStr);
            String xPoint = senStr.substring( 10, 12);
            String xfPoint = senStr.substring( 14, 15 );
            String yPoint = senStr.substring( 12, 14 );
            String yfPoint = senStr.substring( 15,  16);
            String page = senStr.substring(6,10);
            Log.i("===========page>>>", String.valueOf(Utils.hexToInt(page)));
            String pressure = senStr.substring(senStr.length()-2,senStr.length());
            int force=Integer.parseInt(pressure,16);
            Log.i("===========force>>>", String.valueOf(force));

            double xF = (Utils.hexToInt(xPoint) + Utils.hexToInt(xfPoint) / 16.0) * 2.032;
            double yF = (Utils.hexToInt(yPoint) + Utils.hexToInt(yfPoint) / 16.0) * 2.032;
            //获取笔迹点，并保存到笔迹数据类中

            if (senStr.substring(4, 6).equals("")) {
                // Every field of the shared Dot is overwritten, so it always holds the latest
                // notification's values.
                dot.setPoints(senStr);
                dot.setForce(force);
                dot.setPageID(Utils.hexToInt( page));
                dot.setX(Utils.hexToInt( xPoint));
                dot.setFx(Utils.hexToInt( xfPoint));
                dot.setY(Utils.hexToInt( yPoint));
                dot.setFy(Utils.hexToInt( yfPoint));
                dot.set_x(xF);
                dot.set_y(yF);
                dot.setType (DotType.PEN_DOWN );
                dot.setColor(Color.BLACK);

                if (callBack != null) {
                    callBack.onReceiveDot(dot);
                }
            } else if (senStr.substring( 4, 6).equals("")) {
                dot.setPoints(senStr);
                dot.setForce(force);
                dot.setPageID(Utils.hexToInt( page));
                dot.setX(Utils.hexToInt( xPoint));
                dot.setFx(Utils.hexToInt( xfPoint));
                dot.setY(Utils.hexToInt(yPoint));
                dot.setFy(Utils.hexToInt( yfPoint));
                dot.set_x(xF);
                dot.set_y(yF);
                dot.setType(DotType.PEN_MOVE);
                dot.setColor(Color.BLACK);

                if (callBack != null) {
                    callBack.onReceiveDot(dot);
                }
            } else if (senStr.substring( 4, 6).equals("38") || senStr.contains("3800")) {
                //笔抬起
                dot.setPoints(senStr);
                // Page id is not set in this branch, so the shared Dot keeps the page of the
                // previous point.
                dot.setForce(force);
                dot.setX(Utils.hexToInt( xPoint));
                dot.setFx(Utils.hexToInt( xfPoint));
                dot.setY(Utils.hexToInt( yPoint));
                dot.setFy(Utils.hexToInt( yfPoint));
                dot.set_x(xF);
                dot.set_y(yF);
                dot.setType(DotType.PEN_UP);
                dot.setColor(Color.BLACK);

                if (callBack != null) {
                    callBack.onReceiveDot(dot);
                }
            }
        }

    }


    public void setOnConnectionListener(IConnectionDevice listener){
        // Replaces any earlier listener; passing null silences all events.
        callBack=listener;
    }


}
