package com.tqltech.tqlpencomm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tqltech.tqlpencomm.bean.Dot;
import com.tqltech.tqlpencomm.listener.TQLPenSignal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the TQL pen SDK's PenCommAgent (not served by any registry). It plays one pen at
 * whatever address it is asked to connect to, answering through the TQLPenSignal listener on the
 * main thread as the SDK does. What the pen writes comes from feedDots: dots fed while the pen
 * is connected arrive through onReceiveDot; dots fed while it is not are kept in the pen as
 * offline data, announced on the next connect and handed over by ReqOfflineDataTransfer.
 */
@SuppressLint("MissingPermission")
public class PenCommAgent {
    private static PenCommAgent instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Dot> offlineDots = new ArrayList<>();
    private TQLPenSignal listener;
    private String connectedMac;

    private PenCommAgent() {
    }

    public static synchronized PenCommAgent GetInstance(Context context) {
        if (instance == null) {
            instance = new PenCommAgent();
        }
        return instance;
    }

    public void setTQLPenSignalListener(TQLPenSignal listener) {
        this.listener = listener;
    }

    /**
     * Fails while Bluetooth is off or for a malformed address.
     */
    public void connect(String mac) {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            handler.post(() -> listener.onConnectFailed());
            return;
        }
        connectedMac = mac;
        int offline = offlineDots.size();
        handler.post(() -> {
            listener.onConnected();
            listener.onOfflineDataList(offline);
        });
    }

    public void disconnect(String mac) {
        if (isConnect(mac)) {
            connectedMac = null;
            handler.post(() -> listener.onDisconnected());
        }
    }

    public boolean isConnect(String mac) {
        return mac != null && mac.equals(connectedMac);
    }

    /**
     * The pen's name is the one its Bluetooth device has.
     */
    public void getPenName() {
        String name = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(connectedMac).getName();
        handler.post(() -> listener.onReceivePenName(name));
    }

    /**
     * The played pen is fully charged and not on its charger.
     */
    public void getPenPowerStatus() {
        handler.post(() -> listener.onReceivePenBattery(100, false));
    }

    /**
     * true hands over the offline dots, which the pen keeps until RemoveOfflineData; false stops
     * the transfer.
     */
    public void ReqOfflineDataTransfer(boolean start) {
        if (!start) {
            handler.post(() -> listener.onStopOfflineDownload(true));
            return;
        }
        List<Dot> dots = new ArrayList<>(offlineDots);
        handler.post(() -> {
            listener.onStartOfflineDownload(true);
            for (int i = 0; i < dots.size(); i++) {
                listener.onReceiveOfflineStrokes(dots.get(i));
                listener.onReceiveOfflineProgress((i + 1) * 100 / dots.size());
            }
            listener.onFinishedOfflineDownload(true);
        });
    }

    public void RemoveOfflineData() {
        offlineDots.clear();
        handler.post(() -> listener.onPenDeleteOfflineDataResponse(true));
    }

    /**
     * Writing with the pen: each stroke is a PEN_DOWN dot, PEN_MOVE dots and a PEN_UP dot, with
     * the page it is written on (SectionID, OwnerID, BookID, PageID).
     */
    public void feedDots(Dot... dots) {
        if (connectedMac == null) {
            offlineDots.addAll(Arrays.asList(dots));
            return;
        }
        handler.post(() -> {
            for (Dot dot : dots) {
                listener.onReceiveDot(dot);
            }
        });
    }
}
