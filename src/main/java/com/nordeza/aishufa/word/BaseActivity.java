/*
 * Base activity for the app's screens that adds pen (Bluetooth) connection handling, shared
 * dialogs, app-update download and password reset on top of AppCompatActivity. Each instance
 * registers with App and with the default EventBus in onCreate and unregisters in onDestroy, so
 * the @Subscribe handlers react to connection, battery, book-check, error and logout events,
 * mostly only when this activity is on top. Connecting a pen runs as a chain: showStart or a popup
 * button calls requestPenPermissions, which opens the search popup; a tapped device is checked by
 * the server in checkMac, and doConnectPen routes it by name prefix. Dialogs opened through
 * dialogShow go into one shared list, so dialogClear and onDestroy can cancel them together.
 */
package com.nordeza.aishufa.word;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.dalrilor.bpen.command.BiBiCommand;
import com.blankj.utilcode.util.ToastUtils;
import com.nordeza.aishufa.R;
import com.nordeza.aishufa.pojo.SendSmsCodeBean;
import com.nordeza.aishufa.request.ReqSysVersion;
import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.requestNet.DesCallBack;
import com.nordeza.aishufa.requestNet.MainVM;
import com.nordeza.aishufa.ui.view.LoadingDialog;
import com.nordeza.aishufa.utils.Events;
import com.nordeza.aishufa.utils.LogUtil;
import com.nordeza.aishufa.utils.SPUtils;
import com.nordeza.aishufa.utils.StatusBarUtil;
import com.nordeza.aishufa.v2.MainV2Activity;
import com.nordeza.aishufa.v2.activity.BijiChangeActivity;
import com.nordeza.aishufa.v2.activity.OneWordActivity;
import com.nordeza.aishufa.v2.activity.ReviewV2Activity;
import com.nordeza.aishufa.v2.activity.ReviewV2OneActivity;
import com.nordeza.aishufa.v2.bean.WhiteMacBean;
import com.nordeza.aishufa.v2.popup.CheckBookPopup;
import com.nordeza.aishufa.v2.popup.PenBijiPopup;
import com.nordeza.aishufa.v2.popup.PenConnectPopup;
import com.nordeza.aishufa.v2.popup.PenConnectedPopup;
import com.nordeza.aishufa.v2.popup.PenDianliangPopup;
import com.nordeza.aishufa.v2.popup.PenSearchPopup;
import com.nordeza.aishufa.v2.popup.UpdatePwdPopup;
import com.nordeza.aishufa.v2.utils.AudioUtils;
import com.nordeza.aishufa.word.activities.LoginActivity;
import com.nordeza.bbb.callback.ConnectionInterface;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.tqltech.tqlpencomm.util.BLEByteUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses inherit the full-screen window setup, the status-bar offset for a view with id
 * title_content, and every event handler below; MainV2Activity is special-cased in several
 * handlers and in doConnectPen.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult; any other code
     * falls through to super, so subclass codes must differ from these four.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 10;
    private static final int PERMISSION_REQUEST_LOCATION = 20;
    private static final int REQUEST_BLUETOOTH_ENABLE = 30;
    private static final int REQUEST_SEARCH_DEVICE = 40;
    public CheckBookPopup checkBookPopup;
    private CountDownTimer count3DownTimer;
    /**
     * Pending connection target, held across the asynchronous storage, location and Bluetooth
     * steps of deviceConnect; cleared once the connect goes to App or Bluetooth reports STATE_ON.
     */
    private String deviceAddress;
    private String deviceName;
    private AlertDialog dialog_battery;
    private AlertDialog dialog_disconnect;
    private AlertDialog dialog_error;
    private AlertDialog dialog_logout;
    /**
     * Time of the last accepted click, shared by both isFastClick overloads.
     */
    private long lastClickTime;
    private LoadingDialog loadingDialog;
    private PenConnectPopup penConnectPopup;
    PenConnectedPopup penConnectedPopup;
    private PenDianliangPopup penDianliangPopup;
    protected PenSearchPopup penSearchPopup;
    protected UpdatePwdPopup updatePwdPopup;
    /**
     * Dialogs opened via dialogShow; a copy-on-write list, so dialogClear can remove entries while
     * iterating.
     */
    private CopyOnWriteArrayList<DialogInterface> dialogs = new CopyOnWriteArrayList<>();
    private IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    /**
     * Registered only while waiting for Bluetooth to switch on (enableBluetoothAndConnect,
     * showSearchPopup). On STATE_ON it unregisters itself, so each wait needs a fresh
     * registerReceiver; STATE_OFF only shows a toast and leaves it registered.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The Integer.MIN_VALUE default means a missing extra matches neither branch.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
            if (state != BluetoothAdapter.STATE_OFF) {
                if (state == BluetoothAdapter.STATE_ON) {
                    LogUtil.i("onReceive 蓝牙打开");
                    BaseActivity.this.requestPenPermissions();
                }
            } else {
                ToastUtils.showShort("需要打开蓝牙才能连接智能笔哦~");
            }
            // The state is read again. On STATE_ON the pending name and address are dropped, so
            // connecting continues through requestPenPermissions and the search popup rather than
            // the stored target.
            if (BluetoothAdapter.STATE_ON == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                BaseActivity.this.unregisterReceiver(BaseActivity.this.receiver);
                App.isBluetoothEnable = true;
                BaseActivity.this.deviceName = null;
                BaseActivity.this.deviceAddress = null;
            }
        }
    };
    /**
     * Connect hook called by doConnectPen for names starting with "B". With Api.isXiaozhuangyuan
     * set, the address goes to the bound service through App's myBinder; if the binder is null
     * nothing happens. Otherwise BiBiCommand.connect is called with the application context.
     */
    protected ConnectionInterface callback = new ConnectionInterface() {
        @Override
        public void callback(String name, String address) {
            if (Api.isXiaozhuangyuan) {
                try {
                    Log.w("blueDelegate", "callback myBinder.connect");
                    if (App.getInstance().myBinder != null) {
                        App.getInstance().myBinder.connect(address);
                        return;
                    }
                    return;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return;
                }
            }
            BiBiCommand.connect(App.getContext(), address);
        }
    };
    /**
     * Devices seen by the 300 ms LE scan in showStart; cleared at the start of each scan and read
     * when the delay ends.
     */
    public List<BluetoothDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags; hideStable then lets layout extend under the system bars as well.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        App.getInstance().activityCreate(this);
        // Paired with unregister in onDestroy; until then every handler below receives events,
        // even while this activity is in the background, which is why most of them check
        // activityNotTop.
        EventBus.getDefault().register(this);
        hideStable();
    }

    @Override 
    protected void onResume() {
        super.onResume();
        App.getInstance().activityResume(this);
        // Tells the bound service the local class name of App's current activity; skipped when the
        // service isn't bound, the binder is null or nowAct is unknown.
        if (App.isBound && App.getInstance().myBinder != null && App.getInstance().nowAct != null) {
            try {
                App.getInstance().myBinder.setNowPage(App.getInstance().nowAct.getLocalClassName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Popups are dismissed and tracked dialogs cancelled while the window still exists.
        // Unregistering from EventBus before super.onDestroy stops events from reaching a
        // destroyed activity.
        if (this.penSearchPopup != null && this.penSearchPopup.isShowing()) {
            this.penSearchPopup.dismiss();
        }
        if (this.checkBookPopup != null && this.checkBookPopup.isShowing()) {
            this.checkBookPopup.dismiss();
        }
        if (this.penConnectedPopup != null && this.penConnectedPopup.isShowing()) {
            this.penConnectedPopup.dismiss();
        }
        if (this.updatePwdPopup != null && this.updatePwdPopup.isShowing()) {
            this.updatePwdPopup.dismiss();
        }
        dialogClear();
        App.getInstance().activityDestroy(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initTitle();
    }

    @Override 
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initTitle();
    }

    @Override 
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initTitle();
    }

    /**
     * Layouts without a title_content view are left as they are. Otherwise StatusBarUtil offsets
     * that view, since content is drawn under the transparent status bar set in hideStable.
     */
    private void initTitle() {
        View titleContent = findViewById(R.id.title_content);
        if (titleContent != null) {
            StatusBarUtil.addViewOffset(titleContent);
        }
    }

    /**
     * Shows the dialog, then tracks it. Dialogs opened with a plain show(), such as the
     * download-error dialog, are not tracked, and dialogClear does not close them.
     */
    public void dialogShow(Dialog dialog) {
        dialog.show();
        dialogs.add(dialog);
    }

    /**
     * Calls dismiss and cancel, then stops tracking. It accepts any DialogInterface; for one that
     * was never added, remove finds nothing.
     */
    public void dialogCancel(DialogInterface dialog) {
        dialog.dismiss();
        dialog.cancel();
        dialogs.remove(dialog);
    }

    /**
     * The iterator walks a snapshot of the copy-on-write list, so removing each dialog inside the
     * loop does not disturb iteration. cancel is used, so cancel listeners such as the download
     * dialog's also run.
     */
    public void dialogClear() {
        Iterator<DialogInterface> iterator = dialogs.iterator();
        while (iterator.hasNext()) {
            DialogInterface dialog = iterator.next();
            dialog.cancel();
            dialogs.remove(dialog);
        }
    }

    @Override 
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_STORAGE) {
            if (requestCode != PERMISSION_REQUEST_LOCATION) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enableBluetoothAndConnect();
            } else {
                dialogShow(new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog).setTitle(R.string.permission_title).setMessage(R.string.permission_location_message).setPositiveButton(R.string.permission_button, (dialog, which) -> dialogCancel(dialog)).setCancelable(false).create());
            }
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkLocationAndConnect();
        } else {
            dialogShow(new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog).setTitle(R.string.permission_title).setMessage(R.string.permission_sdcard_message).setPositiveButton(R.string.permission_button, new DialogInterface.OnClickListener() { 
                @Override 
                public void onClick(DialogInterface dialog, int which) {
                    BaseActivity.this.dialogCancel(dialog);
                }
            }).setCancelable(false).create());
        }
    }

    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_BLUETOOTH_ENABLE) {
            if (requestCode != REQUEST_SEARCH_DEVICE) {
                super.onActivityResult(requestCode, resultCode, data);
            } else if (data == null || resultCode == RESULT_CANCELED) {
                // With no result, reconnect to the pen App remembers, but only if nothing is
                // connected and an address is stored.
                if (!App.mDeviceConnected && !TextUtils.isEmpty(App.getInstance().getDeviceAddress())) {
                    deviceConnect(App.getInstance().getDeviceName(), App.getInstance().getDeviceAddress());
                }
            } else {
                deviceConnect(data.getStringExtra("deviceName"), data.getStringExtra("deviceAddress"));
                // Posted after deviceConnect starts, which may still be waiting on a permission
                // dialog.
                EventBus.getDefault().post(new Events.StartConnect());
            }
        } else if (resultCode == RESULT_OK) {
        } else {
            unregisterReceiver(this.receiver);
            dialogShow(new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog).setTitle(R.string.permission_title).setMessage(R.string.permission_bluetooth_message).setPositiveButton(R.string.permission_button, (dialog, which) -> dialogCancel(dialog)).setCancelable(false).create());
        }
    }

    /**
     * Stores the target, then checks storage, location and Bluetooth in that order. Each missing
     * permission pauses the chain until onRequestPermissionsResult resumes it with the stored
     * fields.
     */
    public void deviceConnect(String name, String address) {
        this.deviceName = name;
        this.deviceAddress = address;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
        } else {
            checkLocationAndConnect();
        }
    }

    private void checkLocationAndConnect() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_LOCATION);
        } else {
            enableBluetoothAndConnect();
        }
    }

    /**
     * With Bluetooth on, the target goes to App and is cleared, so a later permission result
     * cannot connect it again. Otherwise the receiver is registered before enable(), so the
     * STATE_ON broadcast can't arrive unobserved.
     */
    private void enableBluetoothAndConnect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            App.getInstance().deviceConnect(this.deviceName, this.deviceAddress);
            this.deviceName = null;
            this.deviceAddress = null;
            return;
        }
        registerReceiver(this.receiver, this.filter);
        adapter.enable();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.UserLogout logout) {
        App.getInstance().setUser(null);
        if (App.getInstance().activityNotTop(this) || this.dialog_logout != null) {
            return;
        }
        dialogClear();
        dialogShow(this.dialog_logout = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog).setTitle(R.string.logout_title).setMessage(R.string.logout_message).setPositiveButton(R.string.logout_button1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.this.dialogCancel(dialog);
                App.getInstance().setUser(null);
                App.getInstance().activityClear();
                BaseActivity.this.startActivity(new Intent(BaseActivity.this, LoginActivity.class));
            }
        }).setNegativeButton(R.string.logout_button2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.this.dialogCancel(dialog);
                App.getInstance().activityClear();
            }
        }).setCancelable(false).create());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.ButtonLogout logout) {
        dialogClear();
        dialogShow(this.dialog_logout = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog).setTitle(R.string.login_out_title).setMessage(R.string.login_out_content).setPositiveButton(R.string.login_out_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.this.dialogCancel(dialog);
                App.getInstance().setUser(null);
                App.getInstance().activityClear();
                BaseActivity.this.startActivity(new Intent(BaseActivity.this, LoginActivity.class));
            }
        }).setNegativeButton(R.string.login_out_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.this.dialogCancel(dialog);
                BaseActivity.this.dialog_logout = null;
            }
        }).setCancelable(false).create());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.LoginStatus event) {
        App.getInstance().setUser(null);
        App.getInstance().activityClear();
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * No-op here; as a public method it can be overridden by subclasses, like the other empty
     * handlers below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.DeviceConnecting connecting) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.DeviceConnected connected) {
        Api.isCheckMac = false;
        AudioUtils.INSTANCE.openAssetMusics(this, "audio_4_yilianjie.mp3");
        if (this.penSearchPopup != null && this.penSearchPopup.isShowing()) {
            this.penSearchPopup.dismiss();
        }
        SPUtils.getInstance(App.getContext()).put("last_connect_mac", connected.address);
        SPUtils.getInstance(App.getContext()).put("last_connect_name", connected.name);
        if (this instanceof MainV2Activity) {
            return;
        }
        showConnectedPopup();
    }

    /**
     * Shown only on the top activity. The review-screen test is done before the popup opens; the
     * button brings BijiChangeActivity forward, and review screens finish so they don't stay below
     * it.
     */
    protected void showBijiPopup() {
        if (App.getInstance().activityNotTop(this)) {
            return;
        }
        boolean isReviewScreen = this instanceof ReviewV2OneActivity || this instanceof ReviewV2Activity;
        new PenBijiPopup(this).setBtnClick(new PenBijiPopup.BtnClick() {
            @Override
            public void click() {
                Intent intent = new Intent(BaseActivity.this, BijiChangeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseActivity.this.startActivity(intent);
                if (isReviewScreen) {
                    BaseActivity.this.finish();
                }
            }
        }).showPopupWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.DeviceDisconnected disconnected) {
        Api.isCheckMac = false;
        dismissLoading();
        ToastUtils.showShort("智能笔已断开");
        AudioUtils.INSTANCE.openAssetMusics(this, "audio_5_duankai.mp3");
        if (App.getInstance().activityNotTop(this) || (this instanceof MainV2Activity)) {
            return;
        }
        if (this.penConnectedPopup != null && this.penConnectedPopup.isShowing()) {
            return;
        }
        if (this.penConnectedPopup == null) {
            this.penConnectedPopup = new PenConnectedPopup(this).setBtnClick(new PenConnectedPopup.BtnClick() { 
                @Override
                public void click() {
                    BaseActivity.this.showSearchPopup();
                }
            });
        }
        this.penConnectedPopup.showPopupWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.FirstConnect connect) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.ReceiveDeviceBattery battery) {
        if (App.getInstance().activityNotTop(this)) {
            return;
        }
        if (this.penDianliangPopup != null && this.penDianliangPopup.isShowing()) {
            return;
        }
        AudioUtils.INSTANCE.openAssetMusics(this, "audio_7_dianliangbuzu.mp3");
        this.penDianliangPopup = new PenDianliangPopup(this, battery.battery);
        this.penDianliangPopup.showPopupWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.CheckBook event) {
        dialogClear();
        if (App.getInstance().activityNotTop(this)) {
            return;
        }
        if (this.checkBookPopup != null && this.checkBookPopup.isShowing()) {
            return;
        }
        this.checkBookPopup = new CheckBookPopup(this, event.type).setBtnClick(new CheckBookPopup.BtnClick() {
            @Override
            public void click(int bookType) {
                App.getInstance().resetPage();
                if (bookType == 1 || bookType == 2 || bookType == 4) {
                    Api.oneWordSum = 0;
                    Api.recordBeanList.clear();
                    App.rangeInfo = null;
                    App.getInstance().nowStrokes.clear();
                    Log.e("nowStrokes", "CheckBookPopup:");
                    Api.isOne = false;
                    App.getInstance().bookType = bookType;
                    App.getInstance().nowStudy = 0;
                    // sonp must hold at least four underscore-separated integers, e.g. "5_12_3_40"
                    // gives section 5, owner 12, book 3, page 40. Extra parts are ignored; a
                    // non-numeric part throws NumberFormatException.
                    String[] id = event.sonp.split("_");
                    App.getInstance().mTSectionID = Integer.parseInt(id[0]);
                    App.getInstance().mTOwnerID = Integer.parseInt(id[1]);
                    App.getInstance().mTBookID = Integer.parseInt(id[2]);
                    App.getInstance().mTPageID = Integer.parseInt(id[3]);
                    // pageBBB_Id keeps its earlier value when bbbPage is null or empty.
                    if (event.bbbPage != null && event.bbbPage.length() > 0) {
                        App.getInstance().pageBBB_Id = Integer.parseInt(event.bbbPage);
                    }
                    LogUtil.i("点击了OK");
                    // Runs only after every id above is set, since the request reads them from
                    // App.
                    App.getInstance().request();
                } else if (bookType == 3) {
                    Api.isSync = false;
                    BaseActivity.this.jumpActivity(OneWordActivity.class);
                    BaseActivity.this.finish();
                }
            }
        });
        this.checkBookPopup.showPopupWindow();
    }

	@Subscribe(threadMode = ThreadMode.MAIN) 
    public void getEvent(Events.ReceiveError e) {
        if (TextUtils.isEmpty(e.message)) {
            if (this.dialog_error != null && this.dialog_error.isShowing()) {
                dialogCancel(this.dialog_error);
                return;
            }
            return;
        }
        if (App.getInstance().activityNotTop(this) || this.dialog_logout != null || this.dialog_disconnect != null) {
            return;
        }
        if (this.dialog_error != null && this.dialog_error.isShowing()) {
            this.dialog_error.setMessage(e.message);
            return;
        }
        this.dialog_error = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog).setTitle(R.string.form_error_title).setMessage(e.message).setPositiveButton(R.string.form_error_button,(dialog, which) -> dialogCancel(dialog)).setCancelable(false).create();
        dialogShow(this.dialog_error);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.StudyOverweight overweight) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.JumpDeviceList list) {
    }

    public void showUpdateDialog(final ReqSysVersion.VersionBean version) {
        // Both buttons clear App's version info. Confirm downloads the APK with Ion into the
        // public Downloads folder with a progress dialog, then starts the system installer.
        dialogShow(new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher).setMessage(version.remark).setTitle(getString(R.string.update_title, version.client_version_name)).setPositiveButton(R.string.update_button1, new DialogInterface.OnClickListener() {
            
			// Kept as fields of the listener so the download lambdas below share the progress
			// dialog and the Future used for cancelling.
			private ProgressDialog dialog_update_download;
            private Future<File> downloading;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                App.getInstance().setVersionInfo(null);
                BaseActivity.this.dialogCancel(dialog);
                dialog_update_download = new ProgressDialog(BaseActivity.this);
                dialog_update_download.setTitle(R.string.download_title);
                dialog_update_download.setCancelable(false);
                dialog_update_download.setIcon(R.mipmap.ic_launcher);
                dialog_update_download.setCanceledOnTouchOutside(false);
                dialog_update_download.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The button and a cancel of the progress dialog both stop the transfer through
                // the Future.
                dialog_update_download.setButton(DialogInterface.BUTTON_POSITIVE, BaseActivity.this.getString(R.string.download_button), (di, which2) -> {
                    BaseActivity.this.dialogCancel(di);
                    downloading.cancel();
                });
                dialog_update_download.setOnCancelListener(di -> {
                    BaseActivity.this.dialogCancel(di);
                    downloading.cancel();
                });
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The file is named from a fixed prefix plus the version name; an older copy is
                // deleted first, so the write starts from an empty file.
                File file = new File(dir, "GoodWord_" + version.client_version_name + ".apk");
                if (file.exists()) {
                    file.delete();
                }
                downloading = Ion.with(BaseActivity.this).load(version.download_url).progressDialog(dialog_update_download).write(file).setCallback((e, result) -> {
                    // Skipped once the activity is finishing, since dialogs can no longer be shown
                    // on it.
                    if (BaseActivity.this.isFinishing()) {
                        return;
                    }
                    BaseActivity.this.dialogCancel(dialog_update_download);
                    if (e != null) {
                        // A plain show(), so this dialog is not tracked in dialogs.
                        new AlertDialog.Builder(BaseActivity.this).setIcon(R.mipmap.ic_launcher).setTitle(R.string.download_error_title).setMessage(R.string.download_error_message).setNegativeButton(R.string.download_error_button, (di, which1) -> di.cancel()).create().show();
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                        BaseActivity.this.startActivity(installIntent);
                    } else {
                        Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        Uri contentUri = FileProvider.getUriForFile(BaseActivity.this, "com.nordeza.aishufa.fileProvider", result);
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setData(contentUri);
                        BaseActivity.this.startActivity(installIntent);
                    }
                });
                BaseActivity.this.dialogShow(dialog_update_download);
            }
		}).setNegativeButton(R.string.update_button2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                App.getInstance().setVersionInfo(null);
                BaseActivity.this.dialogCancel(dialog);
            }
        }).setCancelable(false).create());
    }

    /**
     * Returns true for a click within 800 ms of the last accepted one; rejected clicks don't
     * update lastClickTime. After an accepted click at 10000, a click at 10500 is rejected (500 <
     * 800) and one at 10900 is accepted (900).
     */
    public boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - this.lastClickTime < 800) {
            return true;
        }
        this.lastClickTime = time;
        return false;
    }

    /**
     * Same rule with a window chosen by the caller. Both overloads share lastClickTime, so a click
     * accepted by either one gates the other.
     */
    public boolean isFastClick(long delay) {
        long time = System.currentTimeMillis();
        if (time - this.lastClickTime < delay) {
            return true;
        }
        this.lastClickTime = time;
        return false;
    }

    protected void hideStable() {
        // Lays content out behind the status and navigation bars and makes the status bar
        // transparent; this is why initTitle offsets the title view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied on every focus gain, because the system clears HIDE_NAVIGATION when the user
        // touches the screen. IMMERSIVE_STICKY lets a swipe reveal the bars only for a moment.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Reuses an instance already at the top instead of stacking a duplicate. The Bundle overload
     * below adds no flags.
     */
    protected void jumpActivity(Class ac) {
        Intent intent = new Intent(this, ac);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    protected void jumpActivity(Class ac, Bundle bnd) {
        Intent intent = new Intent(this, ac);
        intent.putExtras(bnd);
        startActivity(intent);
    }

    /**
     * Routes the popup's buttons: code requests go to sendYzmCode and submit goes to forget.
     * Outside touches don't close it; a successful reset does.
     */
    protected void showUpdatePwdPopup(String phone) {
        this.updatePwdPopup = new UpdatePwdPopup(this, phone).setBtnClick(new UpdatePwdPopup.BtnClick() { 
            @Override
            public void click(String mobile, String code, String password) {
                BaseActivity.this.forget(mobile, code, password);
            }

            @Override
            public void sendCode(String mobile) {
                BaseActivity.this.sendYzmCode(mobile);
            }
        });
        this.updatePwdPopup.setOutSideDismiss(false);
        this.updatePwdPopup.showPopupWindow();
    }

    protected void sendYzmCode(String mobile) {
        // Success is silent; failure toasts the throwable's message.
        MainVM.INSTANCE.sendRegCode(mobile, new DesCallBack<SendSmsCodeBean>() {
            @Override
            public void success(SendSmsCodeBean bean) {
            }

            @Override
            public void failed(Throwable throwable) {
                App.getInstance().showToast(throwable.getMessage());
            }
        });
    }

    private void forget(String mobile, String code, String password) {
        // The password is sent as both password and re_password, with type "2" and businessCode
        // "1" fixed. Success toasts and closes the popup; failure shows a generic error and leaves
        // the popup open for another try.
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        params.put("re_password", password);
        params.put("businessCode", "1");
        MainVM.INSTANCE.passportFindPwd(params, new DesCallBack<Object>() {
            @Override
            public void failed(Throwable throwable) {
                App.getInstance().showToast(R.string.request_error);
            }

            @Override 
            public void success(Object o) {
                App.getInstance().showToast(R.string.udate_success);
                if (BaseActivity.this.updatePwdPopup != null) {
                    BaseActivity.this.updatePwdPopup.dismiss();
                }
            }
        });
    }

    /**
     * One LoadingDialog is created on first use and reused, with only its text changed. Background
     * activities skip it. The other two overloads follow the same steps, with custom text or the
     * default text.
     */
    protected void showLoading() {
        if (App.getInstance().activityNotTop(this)) {
            return;
        }
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this, "加载中...");
        } else {
            this.loadingDialog.setContent("加载中...");
        }
        LogUtil.i("showLoading--->" + getClass().getSimpleName());
        this.loadingDialog.show();
    }

    protected void showLoading(String content) {
        if (App.getInstance().activityNotTop(this)) {
            return;
        }
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this, content);
        } else {
            this.loadingDialog.setContent(content);
        }
        LogUtil.i("showLoading--->" + getClass().getSimpleName());
        this.loadingDialog.show();
    }

    protected void showLoading(long delayMillis) {
        if (App.getInstance().activityNotTop(this)) {
            return;
        }
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this, "加载中...");
        } else {
            this.loadingDialog.setContent("加载中...");
        }
        LogUtil.i("showLoading--->" + getClass().getSimpleName());
        this.loadingDialog.show();
    }

    /**
     * Does nothing when no dialog is showing; also cancels count3DownTimer if it was set.
     */
    public void dismissLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        if (this.count3DownTimer != null) {
            this.count3DownTimer.cancel();
        }
    }

    /**
     * Without coarse location, plays a prompt and shows the connect popup. Otherwise it runs a 300
     * ms LE scan for pens: names containing "GM" or "BBB", or a scan record that BLEByteUtil
     * recognizes. If any are found the permission flow starts; if none, the connect popup appears.
     */
    protected void showStart() {
        if (this.penConnectPopup != null && this.penConnectPopup.isShowing()) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AudioUtils.INSTANCE.openAssetMusics(getApplicationContext(), "audio_9_tishi.mp3");
            showStartPop();
            return;
        }
        this.devices.clear();
        final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (device == null || device.getName() == null) {
                    return;
                }
                if (device.getName().contains("GM") || device.getName().contains("BBB") || BLEByteUtil.isToneSmartPen(scanRecord)) {
                    BaseActivity.this.devices.add(device);
                }
            }
        };
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // When Bluetooth is off it is only switched on, with no scan, so the delayed check finds
        // no devices and shows the connect popup.
        if (adapter == null || !adapter.isEnabled()) {
            adapter.enable();
        } else {
            adapter.startLeScan(mLeScanCallback);
        }
        // The Handler posts to the current thread's looper; after 300 ms the scan is stopped and
        // the size of devices picks the next step.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.stopLeScan(mLeScanCallback);
                if (BaseActivity.this.devices.size() > 0) {
                    BaseActivity.this.requestPenPermissions();
                } else {
                    AudioUtils.INSTANCE.openAssetMusics(BaseActivity.this.getApplicationContext(), "audio_9_tishi.mp3");
                    BaseActivity.this.showStartPop();
                }
            }
        }, 300L);
    }

    /**
     * Not shown while the connect or search popup is already open. Its button calls
     * requestPenPermissions, which leads on to the search popup.
     */
    private void showStartPop() {
        if (this.penConnectPopup != null && this.penConnectPopup.isShowing()) {
            return;
        }
        if (this.penSearchPopup != null && this.penSearchPopup.isShowing()) {
            return;
        }
        this.penConnectPopup = new PenConnectPopup(this).setBtnClick(new PenConnectPopup.BtnClick() { 
            @Override
            public void click() {
                BaseActivity.this.requestPenPermissions();
            }
        });
        this.penConnectPopup.showPopupWindow();
    }

    protected void showSearchPopup() {
        // Bluetooth off: registers the receiver and enables the adapter, and on STATE_ON the
        // receiver calls requestPenPermissions, which comes back here. isGpsEnable false: opens
        // location settings. Otherwise opens the search popup, which outside touches and back
        // presses can't close.
        if (this.penSearchPopup != null && this.penSearchPopup.isShowing()) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            registerReceiver(this.receiver, this.filter);
            adapter.enable();
        } else if (!isGpsEnable().booleanValue()) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        } else {
            AudioUtils.INSTANCE.openAssetMusics(this, "audio_3_xuanzebi.mp3");
            this.penSearchPopup = new PenSearchPopup(App.getContext());
            this.penSearchPopup.setBtnClick(new PenSearchPopup.BtnClick() { 
                @Override
                public void click(BluetoothDevice device) {
                    // Taps within 800 ms of the last accepted click are ignored, so a double tap
                    // doesn't start two whitelist checks.
                    if (BaseActivity.this.isFastClick(800L)) {
                        return;
                    }
                    BaseActivity.this.checkMac(device);
                }

                @Override
                public void timeout() {
                    // No pen found before the popup's timeout: plays a sound and falls back to the
                    // connect popup.
                    AudioUtils.INSTANCE.openAssetMusics(BaseActivity.this, "audio_8_meiyoupen.mp3");
                    BaseActivity.this.showStartPop();
                }
            });
            this.penSearchPopup.setOutSideDismiss(false);
            this.penSearchPopup.setBackPressEnable(false);
            this.penSearchPopup.showPopupWindow();
        }
    }

    protected void doConnectPen(String deviceName, String deviceAddress) {
        // Outside MainV2Activity the search popup is dismissed without a null check, so it must
        // already exist there.
        if (!(this instanceof MainV2Activity)) {
            this.penSearchPopup.dismiss();
        }
        LogUtil.i("name:" + deviceName);
        LogUtil.i("address:" + deviceAddress);
        // Routing by prefix: "B" first stops the scan, through the service binder or BiBiCommand
        // depending on Api.isXiaozhuangyuan, then goes to callback; "Smart" goes to
        // App.deviceConnect; any other name is ignored here.
        if (deviceName.startsWith("B")) {
            if (Api.isXiaozhuangyuan) {
                try {
                    if (App.getInstance().myBinder != null) {
                        App.getInstance().myBinder.stopscan();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                BiBiCommand.stopscan(this);
            }
            this.callback.callback(deviceName, deviceAddress);
        } else if (deviceName.startsWith("Smart")) {
            App.getInstance().deviceConnect(deviceName, deviceAddress);
        }
    }

    /**
     * Same routing for a BluetoothDevice, but an unknown prefix shows a toast. The device must
     * report a name, since startsWith is called on it.
     */
    protected void doConnectPen(BluetoothDevice device) {
        String address = device.getAddress();
        String name = device.getName();
        if (!(this instanceof MainV2Activity)) {
            this.penSearchPopup.dismiss();
        }
        if (name.startsWith("B")) {
            if (Api.isXiaozhuangyuan) {
                try {
                    if (App.getInstance().myBinder != null) {
                        App.getInstance().myBinder.stopscan();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                BiBiCommand.stopscan(this);
            }
            this.callback.callback(name, address);
        } else if (name.startsWith("Smart")) {
            App.getInstance().deviceConnect(name, address);
        } else {
            ToastUtils.showShort("暂不支持");
        }
    }

    /**
     * Here it only closes loading and toasts; subclasses may override it.
     */
    protected void showConnectedPopup() {
        dismissLoading();
        ToastUtils.showShort("智能笔已连接！");
    }

    /**
     * Returns true here, so showSearchPopup opens location settings only when a subclass overrides
     * this to return false.
     */
    protected Boolean isGpsEnable() {
        return true;
    }

    /**
     * Asks the server through pencilConnect whether this address may connect, with loading shown.
     * isCheckMac is cleared by a later connect or disconnect event or by a failure. A false flag
     * only dismisses loading.
     */
    protected void checkMac(BluetoothDevice device) {
        if (device.getAddress() == null) {
            return;
        }
        showLoading(10000L);
        Api.isCheckMac = true;
        final String address = device.getAddress();
        // The name is read but not kept; doConnectPen reads it again from the device.
        device.getName();
        MainVM.INSTANCE.pencilConnect(address, new DesCallBack<WhiteMacBean>() {
            @Override
            public void success(WhiteMacBean whiteMacBean) {
                if (whiteMacBean.isFlag()) {
                    BaseActivity.this.doConnectPen(device);
                } else {
                    BaseActivity.this.dismissLoading();
                }
            }

            @Override public void failed(Throwable throwable) {
                Api.isCheckMac = false;
                App.getInstance().showToast(throwable.getMessage());
                BaseActivity.this.dismissLoading();
            }
        });
    }

    /**
     * Same check driven by name and address, with no loading dialog; a false flag leaves the
     * screen unchanged.
     */
    protected void checkMac(String deviceAddress, String deviceName) {
        if (deviceAddress == null) {
            return;
        }
        Api.isCheckMac = true;
        MainVM.INSTANCE.pencilConnect(deviceAddress, new DesCallBack<WhiteMacBean>() {
            @Override public void success(WhiteMacBean whiteMacBean) {
                if (whiteMacBean.isFlag()) {
                    BaseActivity.this.doConnectPen(deviceName, deviceAddress);
                }
            }

            @Override public void failed(Throwable throwable) {
                Api.isCheckMac = false;
                BaseActivity.this.dismissLoading();
                App.getInstance().showToast(throwable.getMessage());
            }
        });
    }

    protected void requestPenPermissions() {
        // From Android 11 (R), broad storage access comes from the all-files-access settings
        // screen, not a runtime permission. That screen is opened when needed, and only the two
        // location permissions are requested at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivity(intent);
            }
            XXPermissions.with(this).permission(Manifest.permission.ACCESS_FINE_LOCATION).permission(Manifest.permission.ACCESS_COARSE_LOCATION).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    if (all) {
                        BaseActivity.this.showSearchPopup();
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    XXPermissions.startPermissionActivity(BaseActivity.this, permissions);
                }
            });
            return;
        }
        // Before R, WRITE_EXTERNAL_STORAGE is requested with both location permissions. The search
        // popup opens only when all are granted; any denial opens the app's permission settings
        // through XXPermissions.
        XXPermissions.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).permission(Manifest.permission.ACCESS_FINE_LOCATION).permission(Manifest.permission.ACCESS_COARSE_LOCATION).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    BaseActivity.this.showSearchPopup();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                XXPermissions.startPermissionActivity(BaseActivity.this, permissions);
            }
        });
    }
}
