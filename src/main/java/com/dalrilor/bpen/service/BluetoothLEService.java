package com.dalrilor.bpen.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.dalrilor.bpen.binder.BiBiBinder;
import com.dalrilor.bpen.blemanager.PenPacketHandler;
import com.dalrilor.bpen.callback.PenScanCallback;
import com.dalrilor.bpen.common.BlueToothAction;
import com.dalrilor.bpen.common.Constants;
import com.dalrilor.bpen.delegate.BlueDelegate;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Drives one BBB pen over Bluetooth LE, on behalf of the delegate set by the screen that binds
 * it. BiBiCommand talks to it with broadcasts (send data, connect, disconnect, scan, stop scan).
 * The pen offers the Nordic UART service: commands go to its RX characteristic, and the pen's
 * packets (see Constants) come as notifications of its TX characteristic. Every delegate call
 * is made on the main thread.
 */
@SuppressLint("MissingPermission")
public class BluetoothLEService extends Service {
    private static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** As last reported by the pen; kept after it disconnects. */
    public static String firmwareVersion;
    public static String deviceCode;
    /** The connected pen, null while none is. */
    public static String connectedAddress;
    private static BluetoothDevice connectedPen;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BlueDelegate delegate;
    private PenScanCallback scanCallback;
    private PenPacketHandler packetHandler;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic rx;

    public static String getConnectedDevice() {
        return connectedPen == null ? null : connectedPen.getName();
    }

    public static BluetoothDevice getConnectedPen() {
        return connectedPen;
    }

    public void setblueDelegate(BlueDelegate delegate) {
        this.delegate = delegate;
        scanCallback.setDelegate(delegate);
        // The page packet the handler builds on a new page is the pen's page acknowledgement.
        packetHandler = new PenPacketHandler(this, this::write, delegate);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scanCallback = new PenScanCallback(this, null);
        IntentFilter filter = new IntentFilter();
        for (String name : new String[]{"SDK_ACTION_SEND_DATA", "SDK_ACTION_CONNECT", "SDK_ACTION_DISCONNECTED", "SDK_ACTION_SCAN", "SDK_ACTION_STOP_SCAN"}) {
            filter.addAction(BlueToothAction.getAction(name));
        }
        // BiBiCommand sends to this app's package only.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BiBiBinder(this);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        closeGatt();
        super.onDestroy();
    }

    /**
     * Drops the current link, if any, without a word to the delegate.
     */
    private void closeGatt() {
        if (gatt != null) {
            gatt.close();
        }
        gatt = null;
        rx = null;
        connectedPen = null;
        connectedAddress = null;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (BlueToothAction.getAction("SDK_ACTION_SEND_DATA").equals(action)) {
                write(intent.getByteArrayExtra("data"));
            } else if (BlueToothAction.getAction("SDK_ACTION_CONNECT").equals(action)) {
                closeGatt();
                gatt = adapter.getRemoteDevice(intent.getStringExtra("address")).connectGatt(BluetoothLEService.this, false, gattCallback);
            } else if (BlueToothAction.getAction("SDK_ACTION_DISCONNECTED").equals(action)) {
                if (gatt != null) {
                    gatt.disconnect();
                }
            } else if (BlueToothAction.getAction("SDK_ACTION_SCAN").equals(action)) {
                adapter.getBluetoothLeScanner().startScan(scanCallback);
            } else if (BlueToothAction.getAction("SDK_ACTION_STOP_SCAN").equals(action)) {
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
        }
    };

    /**
     * Sends a command to the connected pen; without one it goes nowhere.
     */
    private void write(byte[] data) {
        if (rx == null) {
            return;
        }
        rx.setValue(data);
        gatt.writeCharacteristic(rx);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            handler.post(() -> {
                // A link closed in the meantime has nothing more to say.
                if (gatt != BluetoothLEService.this.gatt) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                    return;
                }
                // Losing a pen that was ready is a disconnect; anything earlier, a failed connect.
                BluetoothDevice pen = connectedPen;
                closeGatt();
                if (pen != null) {
                    delegate.didDisconnect(pen, status, newState);
                } else {
                    delegate.didConnectFail(gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            handler.post(() -> {
                if (gatt != BluetoothLEService.this.gatt) {
                    return;
                }
                BluetoothGattService uart = gatt.getService(UART_SERVICE);
                if (status != BluetoothGatt.GATT_SUCCESS || uart == null) {
                    // Not a pen: dropping the link reports a failed connect.
                    gatt.disconnect();
                    return;
                }
                BluetoothGattCharacteristic tx = uart.getCharacteristic(UART_TX);
                gatt.setCharacteristicNotification(tx, true);
                BluetoothGattDescriptor config = tx.getDescriptor(CLIENT_CONFIG);
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(config);
                rx = uart.getCharacteristic(UART_RX);
                connectedPen = gatt.getDevice();
                connectedAddress = connectedPen.getAddress();
                delegate.didConnect(connectedPen, status, BluetoothProfile.STATE_CONNECTED);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            handler.post(() -> onPacket(data));
        }
    };

    private void onPacket(byte[] data) {
        switch (data[1]) {
            case Constants.PACKET_POINT_DATA:
                packetHandler.handleData(data);
                break;
            case Constants.PACKET_BATTERY:
                delegate.notifyBattery(data[2]);
                break;
            case Constants.PACKET_FIRMWARE_VERSION:
                firmwareVersion = new String(data, 2, data.length - 2, StandardCharsets.US_ASCII);
                delegate.notifyFirmwareWithNewVersion(firmwareVersion);
                break;
            case Constants.PACKET_MODEL:
                deviceCode = new String(data, 2, data.length - 2, StandardCharsets.US_ASCII);
                delegate.notifyModel(deviceCode);
                break;
        }
    }
}
