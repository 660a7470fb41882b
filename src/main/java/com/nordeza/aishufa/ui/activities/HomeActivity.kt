/*
 * Hosts the app's four bottom-tab screens in a navigation host, keeps the tab icons and status-bar
 * flags in step with the current destination, and binds the Bluetooth LE service so a device scan
 * can start. Most of the rest reacts to EventBus events. Connection events show or dismiss a
 * loading dialog and set App.isConnected. Offline-package events drive a chain of prompt, progress
 * and delete dialogs, and video events open VideoPlayActivity, after a network lookup in the
 * GetVideoUrl case. The nullable dialog fields act as shared guards between handlers, and isBound
 * decides whether onDestroy unbinds the service connection.
 */
package com.nordeza.aishufa.ui.activities

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController

import com.dalrilor.bpen.binder.BiBiBinder
import com.dalrilor.bpen.command.BiBiCommand
import com.dalrilor.bpen.service.BluetoothLEService
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.aishufa.R
import com.nordeza.aishufa.dialog.PlayerDialog
import com.nordeza.aishufa.pojo.VideoPlayBean
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.ui.view.LoadingDialog
import com.nordeza.aishufa.utils.Events
import com.nordeza.aishufa.utils.LogUtil
import com.nordeza.aishufa.utils.StatusBarUtils
import com.nordeza.aishufa.v2.activity.VideoPlayActivity
import com.nordeza.aishufa.word.App
import com.nordeza.aishufa.word.BaseActivity
import com.google.android.material.bottomnavigation.BottomNavigationView

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : BaseActivity() {
    /**
     * Created on the first StartConnect and reused after that; either connection-state event
     * dismisses it if it is showing.
     */
    private var dialog: LoadingDialog? = null
    private var dialogPlayer: PlayerDialog? = null
    /**
     * Holds either the VIP prompt or the offline-update prompt. Any non-null value, even a
     * dismissed dialog, makes the ReceiveOffline handler return early.
     */
    private var dialogOffline: AlertDialog? = null
    private var dialogOfflineDelete: AlertDialog? = null
    private var dialogOfflineProgress: AlertDialog? = null
    /**
     * These two views belong to the current progress dialog and are reassigned each time a new one
     * is inflated.
     */
    private var dialogOfflineProgressBar: ProgressBar? = null
    private var dialogOfflineProgressPercent: TextView? = null


    /**
     * Set true when the service connects and also on JumpDeviceList; onDestroy calls unbindService
     * only while it is true.
     */
    private var isBound = false
    private var service: BluetoothLEService? = null
    /**
     * Assigned only when the nav host fragment is found in onCreate; as a lateinit, reading it
     * before that throws.
     */
    lateinit var host: NavHostFragment
    private lateinit var bottomNav: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.with(this).init()
        setContentView(R.layout.activity_home)

        // If the fragment is missing or is not a NavHostFragment, the whole block is skipped,
        // including the service binding and the scan.
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
        navHostFragment?.let {
            host = it
            val navController = it.navController
            bottomNav = findViewById(R.id.bottom_navigation)

            // Runs on every destination change. All four icons are set to their off state first
            // and then the current tab's on icon is set, so only one tab looks active. The cases
            // pick items by position 0 to 3, while resetToDefaultIcon finds them by id.
            navController.addOnDestinationChangedListener { _, destination, _ ->

                resetToDefaultIcon()
                when (destination.id) {
                    R.id.fragment_page_home -> {
                        val homeItem = bottomNav.menu.getItem(0)
                        homeItem.setIcon(R.mipmap.tab_home_on)
                        // The light status-bar flag exists from API 23, hence the check. The my
                        // tab replaces the flags without it, so its status-bar icons go back to
                        // the default style; course and notes leave the flags unchanged.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val window = window
                            val decorView = window.decorView
                            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                        }
                    }

                    R.id.fragment_page_course -> bottomNav.menu.getItem(1).setIcon(R.mipmap.tab_course_on)
                    R.id.fragment_page_notes -> bottomNav.menu.getItem(2).setIcon(R.mipmap.tab_notes_on)

                    R.id.fragment_page_my -> {
                        bottomNav.menu.getItem(3).setIcon(R.mipmap.tab_my_on)
                        val window = window
                        val decorView = window.decorView
                        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                    }
                }
            }

            setupBottomNavMenu(navController)


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The permission request is asynchronous, so the binding and scan below run before
                // the user answers. Request code 1 identifies the request.
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    //申请权限
                    requestPermissions(arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), 1)
                }
            }

            // BIND_AUTO_CREATE creates the service if needed. The binder arrives later in conn,
            // whose onServiceConnected starts another scan.
            bindService(Intent(this, BluetoothLEService::class.java), conn, BIND_AUTO_CREATE)

            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // If the first scan attempt returns false, the adapter is enabled and the scan is
            // tried once more. The result of the second attempt is not checked.
            if (!BiBiCommand.startScanWithQueue(this@HomeActivity)) {
                LogUtil.i("blueDelegate ", " 蓝牙没连上")
                bluetoothAdapter.enable()
                BiBiCommand.startScanWithQueue(this@HomeActivity)
            } else {
                LogUtil.i("blueDelegate ", " 蓝牙连上了")
            }
        }
    }

    private fun setupBottomNavMenu(navController: NavController) {
        // A null tint list lets the on/off mipmap drawables show their own colours instead of a
        // tint.
        bottomNav.setItemIconTintList(null)
        bottomNav.setupWithNavController(navController)

        // Replaces the item listener installed by setupWithNavController. Each tap pops the
        // current destination inclusively and navigates single-top, so only the chosen tab stays
        // on the back stack. An IllegalArgumentException from navigate makes the listener return
        // false, so the item is not selected.
        bottomNav.setOnNavigationItemSelectedListener { item ->
            val builder = NavOptions.Builder()
                .setPopUpTo(navController.currentDestination!!.id, true)
                .setLaunchSingleTop(true)

            val options = builder.build()

            try {
                navController.navigate(item.itemId, null, options)
                true
            } catch (e: IllegalArgumentException) {
                false
            }
        }
    }

    /**
     * Looks the items up by id, so it does not depend on menu order.
     */
    private fun resetToDefaultIcon() {
        bottomNav.menu.findItem(R.id.fragment_page_home).setIcon(R.mipmap.tab_home_off)
        bottomNav.menu.findItem(R.id.fragment_page_course).setIcon(R.mipmap.tab_course_off)
        bottomNav.menu.findItem(R.id.fragment_page_notes).setIcon(R.mipmap.tab_notes_off)
        bottomNav.menu.findItem(R.id.fragment_page_my).setIcon(R.mipmap.tab_my_off)
    }

    private val conn: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            LogUtil.i("blueDelegate ", " blueDelegate onServiceDisconnected ")
            isBound = false
        }

        // The delegate is handed to the service before the scan starts. The cast assumes the
        // service returns a BiBiBinder.
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            isBound = true
            LogUtil.i("blueDelegate ", " blueDelegate ")
            service = (binder as BiBiBinder).service
            service?.setblueDelegate(App.getInstance().blueDelegate)
            BiBiCommand.startScanWithQueue(this@HomeActivity)
        }

    }

    /**
     * Restarts the scan without binding again, although it marks the connection as bound.
     */
    override fun getEvent(event: Events.JumpDeviceList?) {
        super.getEvent(event)
        isBound = true
        BiBiCommand.startScanWithQueue(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.JumpVideoPlay?) {
        // Uses the same name/address extra keys as jump.
        val intent = Intent(this, VideoPlayActivity::class.java)
        val bundle = Bundle()
        bundle.putString("name", event?.name)
        bundle.putString("address", event?.address)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.GetVideoUrl?) {
        // A null event is ignored.
        if (event != null) {
            requestVideo(event.name)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.VipStatus) {
        // Vip
        if (event.isVip) {
            // The VIP path reconnects to the cached device only when the cached address is neither
            // null nor empty. The non-VIP prompt is stored in dialogOffline, which also blocks
            // later offline-update prompts.
            val app = App.getInstance()
            val name = app.deviceNameCache
            val address = app.deviceAddressCache
            // 设备连接
            if (!TextUtils.isEmpty(address)) {
                deviceConnect(name, address)
            }
        } else {
            // 提示开通VIP
            dialogOffline = AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                .setTitle(R.string.main_offline_title)
                .setMessage(R.string.vip_content)
                .setPositiveButton(
                    R.string.main_delete_button1
                ) { di: DialogInterface, _: Int -> dialogCancel(di) }
                .create()
            dialogShow(dialogOffline)
        }
    }

    private fun requestVideo(name: String) {
        // A failed request is ignored, so no message is shown.
        MainVM.requestVideoPlay(name, object : DesCallBack<VideoPlayBean> {
            override fun success(any: VideoPlayBean) {
                // Without a qiniuVideo list a toast is shown. Otherwise the src of the entry at
                // index 1 is played, or of the only entry when the list holds one.
                if (any.resource!!.qiniuVideo != null) {
                    val src = any.resource.qiniuVideo.getOrElse(1) { any.resource.qiniuVideo[0] }!!.src
                    jump(name, src!!)
                } else {
                    ToastUtils.showShort("暂未上传七牛高清视频资源哦~")
                }
            }

            override fun failed(e: Throwable) {

            }

        })
    }

    /**
     * Called from requestVideo, so the address extra carries the video src rather than a device
     * address.
     */
    private fun jump(name: String, address: String) {
        val intent = Intent(this, VideoPlayActivity::class.java)
        val bundle = Bundle()
        bundle.putString("name", name)
        bundle.putString("address", address)
        intent.putExtras(bundle)
        startActivity(intent)
    }


    override fun getEvent(event: Events.DeviceConnecting?) {
        super.getEvent(event)
    }

    override fun getEvent(event: Events.DeviceConnected?) {
        super.getEvent(event)
        // Both connection-state handlers update App.isConnected and close the connecting dialog if
        // it is showing.
        App.isConnected = true
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    override fun getEvent(event: Events.DeviceDisconnected?) {
        super.getEvent(event)
        App.isConnected = false
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    override fun getEvent(event: Events.ReceiveDeviceBattery) {
        super.getEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.StartConnect) {
        // The dialog is built once with its fixed message and shown again on later events.
        if (dialog == null) {
            dialog = LoadingDialog(this, "正在连接设备...")
        }
        dialog?.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.ReceiveOffline) {
        // Three guards keep the prompt from stacking: any earlier dialogOffline, or a delete
        // prompt or progress dialog that is showing, suppresses it.
        if (dialogOffline != null) return
        if (dialogOfflineDelete != null && dialogOfflineDelete!!.isShowing) return
        if (dialogOfflineProgress != null && dialogOfflineProgress!!.isShowing) return

        dialogOffline = AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
            .setTitle(R.string.main_offline_title)
            .setMessage(R.string.main_offline_message)
            .setPositiveButton(
                R.string.main_offline_button1
            ) { di, _ ->
                dialogCancel(di)
                // 请求更新离线包
                App.getInstance().requestOffline()
            }
            .setNegativeButton(R.string.main_offline_button2
            ) { di, _ -> dialogCancel(di) }
            .setCancelable(false)
            .create()
        dialogShow(dialogOffline)
    }

    /**
     * A progress of 100 skips the bar update, and finished triggers the switch to the delete
     * prompt. For example, progress 40 shows 40 on the bar and "40%" in the label. Progress 100
     * with finished set closes the progress dialog and opens the delete prompt. A value below 100
     * with finished set updates the bar first and then closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.ReceiveOfflineProgress) {
        // 更新离线进度
        if (event.progress != 100) {
            // A new dialog is inflated when none exists or the previous one is no longer showing,
            // so a closed dialog is never updated.
            if (dialogOfflineProgress == null || !dialogOfflineProgress!!.isShowing) {
                val view =
                    LayoutInflater.from(this).inflate(R.layout.dialog_offline, null, false)
                dialogOfflineProgressBar = view.findViewById(R.id.bar)
                dialogOfflineProgressPercent = view.findViewById(R.id.percent)
                dialogOfflineProgress = AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                    .setView(view)
                    .setCancelable(false)
                    .create()
                dialogShow(dialogOfflineProgress)
            }
            dialogOfflineProgressBar?.progress = event.progress
            if (dialogOfflineProgressPercent != null) {
                dialogOfflineProgressPercent!!.text = String.format(
                    Locale.getDefault(),
                    "%d%%",
                    event.progress
                )
            }
        }
        // 更新离线完成
        if (event.finished) {
            dialogCancel(dialogOfflineProgress)
            // Clearing the field lets the next progress event build a fresh dialog and keeps the
            // ReceiveOffline guard from matching a closed dialog.
            dialogOfflineProgress = null
            dialogOfflineDelete = AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                .setTitle(R.string.main_delete_title)
                .setMessage(R.string.main_delete_message)
                .setPositiveButton(
                    R.string.main_delete_button1
                ) { di, _ ->
                    dialogCancel(di)
                    // Both buttons clear the field, so a non-null value means the delete prompt is
                    // still open.
                    dialogOfflineDelete = null
                    // 删除离线数据
                    App.getInstance().requestOfflineDelete()
                }
                .setNegativeButton(R.string.main_delete_button2
                ) { di, _ ->
                    dialogCancel(di)
                    dialogOfflineDelete = null
                }
                .setCancelable(false)
                .create()
            dialogShow(dialogOfflineDelete)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Teardown order: EventBus unregistration, the Bluetooth flag, device disconnects, and
        // finally unbinding while isBound is true.
        EventBus.getDefault().unregister(this)
        App.isBluetoothEnable = false
        val app = App.getInstance()
        // 设备断连
        if (app.isConnected) {
            app.deviceDisconnect()
        }
        // The command-level disconnect runs only for device names with this prefix, on top of the
        // app-level disconnect above.
        if (null != app.deviceName && app.deviceName.startsWith("BBB")) {
            BiBiCommand.disconnect(this)
        }
        if (isBound) {
            unbindService(conn)
            isBound = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.ReceiveDeviceName) {

    }

    /**
     * Stops the scan, passes the name and MAC to callback when it is set, and then posts
     * StartConnect. This class handles StartConnect itself by showing the connecting dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bang3Connect(event: Events.Bang3Connect) {
        //停止扫描
        BiBiCommand.stopscan(this)
        //回调设备名和地址
        callback?.callback(event.name, event.mac)
        //通知开始连接
        EventBus.getDefault().post(Events.StartConnect())
    }

}
