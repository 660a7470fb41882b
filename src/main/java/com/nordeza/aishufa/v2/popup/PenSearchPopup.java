/*
 * Scans for smart pens over Bluetooth LE while the popup shows and hands the chosen device to
 * BtnClick. The constructor builds the list, asks for Bluetooth (calling enable() if it is off),
 * registers a receiver for adapter state changes and starts a 60-second search countdown. When
 * Api.isXiaozhuangyuan is set, it also starts a scan through App's binder. The first matching
 * result swaps the searching animation for the device list and stops the countdown. If the adapter
 * holds exactly one item a second after the scan starts, a short countdown auto-picks the first
 * device unless the user has already picked one.
 */
package com.nordeza.aishufa.v2.popup;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.nordeza.aishufa.R;
import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.utils.LogUtil;
import com.nordeza.aishufa.v2.adapter.SearchV2Adapter;
import com.nordeza.aishufa.word.App;
import com.tqltech.tqlpencomm.util.BLEByteUtil;

import razerdp.basepopup.BasePopupWindow;

public class PenSearchPopup extends BasePopupWindow {
    private BtnClick btnClick;
    /**
     * True from startLeScan until stopScan(); it keeps a second scan from starting with the same
     * callback and keeps stopScan() from acting when no scan runs.
     */
    private boolean isScanning;
    /**
     * Set when the user picks a device or the popup is destroyed, so the short timer's onFinish
     * does not pick a device as well.
     */
    private boolean isConnect = false;
    /**
     * True while waiting for the adapter to turn on after enable(), so repeat calls do not call
     * enable() again; it is cleared once the adapter is found enabled.
     */
    private boolean isRequesting;
    private int REQUEST_BLUETOOTH_ENABLE = 300;

    private RecyclerView recycler_devices;
    private LinearLayout linear_search;
    private FrameLayout iv_popup_deleted;
    private AppCompatImageView search_gif;
    private TextView text_daojishi;
    private SearchV2Adapter searchV2Adapter;
    /**
     * 60 seconds with a tick each second; for example, 59500 ms left shows 59. If no matching pen
     * appears before the end, onFinish reports timeout() and closes the popup.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            text_daojishi.setText("正在搜索智能笔(" + millisUntilFinished / 1000 + ")...");
        }

        @Override
        public void onFinish() {
            if (btnClick != null) {
                btnClick.timeout();
            }
            dismiss();
        }
    };

    /**
     * 3200 ms with 1-second ticks gives the adapter 3, 2, 1 through integer division (3200/1000 =
     * 3, 2200/1000 = 2, 1200/1000 = 1).
     */
    private CountDownTimer count3DownTimer = new CountDownTimer(3200, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            searchV2Adapter.daojishi((int) (millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            if (btnClick != null) {
                // An empty list leaves nothing to pick, for example after stopScan() has cleared
                // it.
                if (searchV2Adapter.getDevices().size() == 0) {
                    return;
                }
                // Picks the first listed device only if no manual pick has happened.
                if (!isConnect) {
                    btnClick.click(searchV2Adapter.getDevices().get(0));
                }
            }
        }
    };
    /**
     * Only adapter state changes are received; the receiver is registered in the constructor and
     * unregistered in dismiss().
     */
    private IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // STATE_OFF stops the scan and clears the list; STATE_ON starts the scan.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            LogUtil.i("搜索蓝牙的BroadcastReceiver");
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    requestBluetooth();
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    break;
                case BluetoothAdapter.STATE_OFF:
                    stopScan();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    break;
                default:
                    break;
            }
        }
    };

    public PenSearchPopup(Context context) {
        super(context);
        recycler_devices = findViewById(R.id.recycler_devices);
        ((SimpleItemAnimator) recycler_devices.getItemAnimator()).setSupportsChangeAnimations(false);
        linear_search = findViewById(R.id.linear_search);
        search_gif = findViewById(R.id.search_gif);
        text_daojishi = findViewById(R.id.text_daojishi);
        Glide.with(getContext()).load(R.mipmap.iv_sacan_gif).into(search_gif);
        iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
        iv_popup_deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the timeout first keeps onFinish from reporting timeout() after a
                // manual close. dismiss() stops the scan and unregisters the receiver.
                countDownTimer.cancel();
                dismiss();
            }
        });
        // The adapter must exist before requestBluetooth(), because its delayed check and the scan
        // callback both use searchV2Adapter.
        initAdapter();
        requestBluetooth();
        // If enable() was called above, the later STATE_ON broadcast reaches this receiver, which
        // calls requestBluetooth() again to start the scan.
        getContext().registerReceiver(receiver, filter);
        countDownTimer.start();
        // A RemoteException from the binder is only printed; the popup keeps running on its own LE
        // scan.
        if(Api.isXiaozhuangyuan){
            try {
                if(App.getInstance().myBinder != null){
                    App.getInstance().myBinder.startScanWithQueue();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void initAdapter() {
        recycler_devices.setLayoutManager(new LinearLayoutManager(getContext()));
        searchV2Adapter = new SearchV2Adapter(getContext());
        recycler_devices.setAdapter(searchV2Adapter);
        searchV2Adapter.setOnItemClickListener(new SearchV2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(BluetoothDevice device) {
                // A pick counts only when a listener is set; isConnect and the timer cancel then
                // keep the auto-pick from sending a second device.
                if (btnClick != null) {
                    isConnect = true;
                    count3DownTimer.cancel();
                    btnClick.click(device);
                }
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_pen_search);
    }

    public interface BtnClick {
        void click(BluetoothDevice device);

        void timeout();
    }

    public PenSearchPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return PenSearchPopup.this;
    }

    /**
     * 请求打开蓝牙
     */
    private void requestBluetooth() {
        LogUtil.i("开始搜索蓝牙");
        // With no adapter, or one that is off, the method asks for Bluetooth once and returns.
        // Otherwise it starts one LE scan and, a second later, checks whether to begin the
        // auto-pick countdown.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            if (isRequesting) return;
            isRequesting = true;
            // With no adapter at all, isRequesting stays true, so later calls return here at once.
            if (adapter != null) adapter.enable();
            return;
        }
        isRequesting = false;
        if (isScanning) return;
        isScanning = true;
        adapter.startLeScan(scanCallback);
        // This check runs once; pens that first appear after that second never start the auto-pick
        // countdown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (searchV2Adapter.getItemCount() == 1) {
                    count3DownTimer.start();
                }
            }
        }, 1000);
    }

    private void stopScan() {
        if (!isScanning) return;
        isScanning = false;
        // Clearing the list means a Bluetooth-off event empties the shown devices, so a pending
        // auto-pick finds nothing.
        searchV2Adapter.clearDevice();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.stopLeScan(scanCallback);
    }

    /**
     * Scan results arrive off the main thread, so list and view changes are posted with
     * runOnUiThread.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            if (device != null) {
                if (device.getName() != null) {
                    // A device is kept if its name contains "GM" or "BBB", or if
                    // BLEByteUtil.isToneSmartPen accepts its scan record; devices with no name are
                    // dropped before the record is checked.
                    if (device.getName().contains("GM")
                            || device.getName().contains("BBB")
                            || BLEByteUtil.isToneSmartPen(scanRecord)) {

                        if (getContext() != null) {
                            getContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the first match switches views and cancels the
                                    // 60-second timeout; later matches only add rows.
                                    if (linear_search.getVisibility() == View.VISIBLE) {
                                        linear_search.setVisibility(View.GONE);
                                        recycler_devices.setVisibility(View.VISIBLE);
                                        countDownTimer.cancel();
                                    }
                                    // Every matching result is passed to the adapter; whether
                                    // repeat results for the same device are merged is up to the
                                    // adapter.
                                    searchV2Adapter.addDevice(device, scanRecord);
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    @Override
    public void dismiss() {
        // Every way the popup closes (close button, timeout, a chosen pen, its screen destroyed)
        // stops the scan and unregisters the receiver registered in the constructor, once.
        stopScan();
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
        super.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With isConnect set and both timers cancelled, neither timer can pick a device or report
        // a timeout after destruction.
        isConnect = true;
        countDownTimer.cancel();
        count3DownTimer.cancel();
    }
}
