/*
 * Runs the home screen. It shows the logged-in user's profile and writing totals, a horizontal row
 * of practice entries and the chosen writing level, plus a bar that switches between a connect-pen
 * prompt and a connected indicator. Pen state arrives as EventBus events handled on the main
 * thread, and these toggle connect_pen and connected_yes. In onCreate the activity either binds
 * BluetoothLEService or, when isXiaozhuangyuan is set, calls App.bind3Bang instead; onDestroy
 * reverses this and disconnects the pen by its name prefix. Firmware updates flow from a BBBOTA
 * event through a version check, a confirmation popup and a storage permission step to
 * OtaUpdateManager, whose callbacks drive otaCheckPopup.
 */
package com.nordeza.aishufa.v2

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalrilor.bpen.binder.BiBiBinder
import com.dalrilor.bpen.blemanager.OtaUpdateManager
import com.dalrilor.bpen.callback.CheckVersionCallback
import com.dalrilor.bpen.callback.OtaUpdateCallback
import com.dalrilor.bpen.command.BiBiCommand
import com.dalrilor.bpen.service.BluetoothLEService
import com.dalrilor.bpen.service.DfuService
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.nordeza.aishufa.R
import com.nordeza.aishufa.pojo.UserDataBean
import com.nordeza.aishufa.pojo.VideoPlayBean
import com.nordeza.aishufa.request.ReqHwrReport
import com.nordeza.aishufa.request.core.BaseRequest
import com.nordeza.aishufa.request.core.BaseResponse
import com.nordeza.aishufa.requestNet.Api
import com.nordeza.aishufa.requestNet.Api.isXiaozhuangyuan
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.ui.activities.UseInfoActivity
import com.nordeza.aishufa.utils.Events
import com.nordeza.aishufa.utils.LogUtil
import com.nordeza.aishufa.utils.SPUtils
import com.nordeza.aishufa.utils.SettingUtil
import com.nordeza.aishufa.v2.activity.CalligraphyRecordActivity
import com.nordeza.aishufa.v2.activity.CourseV2Activity
import com.nordeza.aishufa.v2.activity.InformationV2Activity
import com.nordeza.aishufa.v2.activity.OneWordActivity
import com.nordeza.aishufa.v2.activity.StrokeRadicalActivity
import com.nordeza.aishufa.v2.activity.SyncCalligraphyActivity
import com.nordeza.aishufa.v2.activity.VideoPlayActivity
import com.nordeza.aishufa.v2.adapter.MainV2Adapter
import com.nordeza.aishufa.v2.bean.MainV2Bean
import com.nordeza.aishufa.v2.popup.OTACheckPopup
import com.nordeza.aishufa.v2.popup.PenInfoPopup
import com.nordeza.aishufa.v2.popup.WritingLevelPopup
import com.nordeza.aishufa.v2.utils.AudioUtils
import com.nordeza.aishufa.v2.utils.FileUtil
import com.nordeza.aishufa.v2.utils.ViewUtil
import com.nordeza.aishufa.word.App
import com.nordeza.aishufa.word.BaseActivity
import com.nordeza.aishufa.word.activities.LoginActivity
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zalnonor.blesdk.base.ScannerBluetoothDevice
import com.zalnonor.blesdk.interfaces.OnBLEScanListener

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_v2_main.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页，有连接笔的提示显示与隐藏
 */
@SuppressLint("MissingPermission")
class MainV2Activity : BaseActivity() , View.OnClickListener{
    /**
     * Assigned in initAdapter during onCreate, so reading it before that point throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainV2Adapter: MainV2Adapter
    /**
     * Null until startCheckOta runs; each call of startCheckOta replaces it with a new manager.
     */
    var otaUpdateManager : OtaUpdateManager? = null
    /**
     * Keeps the most recent pen info popup so the disconnect event handler can dismiss it.
     */
    var penInfo : PenInfoPopup? = null
    /**
     * Set by showOTAPopup. Every OTA callback that touches it first checks that it is non-null and
     * showing, so updates that arrive before the popup exists or after it closes are dropped.
     */
    private var otaCheckPopup : OTACheckPopup? = null
    /**
     * Set from bindService's return value in onCreate, set again by onServiceConnected, and
     * cleared only after the unbind in onDestroy.
     */
    private var isBound = false
    /**
     * Null until onServiceConnected delivers the binder.
     */
    private var service: BluetoothLEService? = null
    private var task: TimerTask?=null
    /**
     * The same instance has to be passed to both bindService and unbindService, because Android
     * matches the unbind against the connection it registered.
     */
    private val conn: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName,
                                        binder: IBinder) {
            isBound = true
            LogUtil.i("blueDelegate "," blueDelegate ")
            // The cast assumes the bound service returns a BiBiBinder; a binder of any other type
            // throws ClassCastException here.
            service = (binder as BiBiBinder).service
            // Hands the App-wide blueDelegate to the service as soon as it is reachable.
            service?.setblueDelegate( App.getInstance().blueDelegate)
        }
        override fun onServiceDisconnected(name: ComponentName) {
            // The binding stays registered (Android reconnects when the service restarts), so
            // isBound stays set for the unbind in onDestroy.
            LogUtil.i("blueDelegate "," blueDelegate onServiceDisconnected ")
        }
    }

    /**
     * Being in the companion object, this value is shared by every instance and survives activity
     * recreation. The GetVideoUrl handler compares against it to skip a request identical to the
     * last one.
     */
    companion object {
        var videoUrlBean: Events.GetVideoUrl?=null //当前请求视频

    }


    /**
     * setContentView has to run before any synthetic view property such as text_version is read;
     * before that, the lookups find no views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideStable()
        setContentView(R.layout.activity_v2_main)
        text_version.text = SettingUtil.getVersionName(this)

        connect_pen.setOnClickListener(this)
        entry_level.setOnClickListener(this)
        use_explanation.setOnClickListener(this)
        frame_v2_information.setOnClickListener(this)
        connected_yes.setOnClickListener(this)

        ViewUtil.onTouchClick(connect_pen)
        ViewUtil.onTouchClick(entry_level)
        ViewUtil.onTouchClick(use_explanation)
        ViewUtil.onTouchClick(connected_yes)
        ViewUtil.onTouchClick(frame_lianzi)

        // initAdapter and init both use views from the layout, so they must come after
        // setContentView.
        initAdapter()
        init()
        if (isXiaozhuangyuan){
            App.getInstance().bind3Bang()
            XXPermissions.with(this)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    }
                })
        }else{
            // The profile area gets the touch handling only outside isXiaozhuangyuan mode; in that
            // mode its click does nothing either.
            ViewUtil.onTouchClick(frame_v2_information)
            // BIND_AUTO_CREATE creates the service if it is not already running. A true return
            // means the connection is registered even before onServiceConnected fires, which is
            // why isBound takes this value directly.
            val intent = Intent(this, BluetoothLEService::class.java)
            isBound = bindService(
                intent,
                conn,
                BIND_AUTO_CREATE
            )
        }
        // When IS_PEN is 1, the activity tries to reach the stored device at start-up. With
        // Bluetooth on, it shows loading and calls checkMac with the App's saved address and name.
        // With Bluetooth off, it only calls enable() and does not call checkMac here. On a device
        // with no Bluetooth adapter, the whole step is skipped.
        if (App.IS_PEN == 1){
            LogUtil.w("isConnect true true")
            val adapter = BluetoothAdapter.getDefaultAdapter()
            if (adapter != null){
                if (adapter.isEnabled) {
                    // The loading indicator is dismissed by the connected or disconnected event
                    // handlers below.
                    showLoading()
                    checkMac(App.getInstance().deviceAddress, App.getInstance().deviceName)
                }
                else
                    adapter.enable()
            }
        }
    }

    /**
     * Runs on every return to this screen, so the profile, the writing totals and the level label
     * are refreshed each time. reqHwrReport may finish the activity if no user is logged in.
     */
    override fun onResume() {
        super.onResume()
        requestUserInfo()
        reqHwrReport()
        App.getInstance().resetPage()
        // Only levels 1 to 3 have labels. Any other value leaves text_level with whatever text it
        // already had.
        if (App.getInstance().level == 1){
            text_level.text = "入门级"
        }else if (App.getInstance().level == 2){
            text_level.text = "中等级"
        }else if (App.getInstance().level == 3){
            text_level.text = "大师级"
        }
    }

    /**
     * Builds the four home entries. Each entry's display name later selects its destination.
     */
    private fun initAdapter(){
        val items = ArrayList<MainV2Bean>()
        items.add(MainV2Bean("同步练字", R.mipmap.iv_home_item_1))
        items.add(MainV2Bean("笔画偏旁", R.mipmap.iv_home_item_2))
        items.add(MainV2Bean("一字一练", R.mipmap.iv_home_item_3))
        items.add(MainV2Bean("书法资源", R.mipmap.iv_home_item_6))
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_home.layoutManager = layoutManager
        mainV2Adapter = MainV2Adapter(this)
        recycler_home.adapter = mainV2Adapter
        mainV2Adapter.setData(items)
        mainV2Adapter.setListener(object : MainV2Adapter.OnItemClickListener{
            override fun onItemClick(name: String) {
                // Routing is by substring, and the first matching branch wins. For example, "同步练字"
                // contains "练字" and goes to the sync practice screen, while "一字一练" has no "练字"
                // (its 练 is not followed by 字) and falls through to the "一字" branch. Renaming an
                // entry can therefore change where it leads.
                when {
                    name.contains("练字") -> {
                        jumpActivity(SyncCalligraphyActivity::class.java)
                    }
                    name.contains("资源") -> {
                        jumpActivity(CourseV2Activity::class.java)
                    }

                    name.contains("笔画") -> {
                        jumpActivity(StrokeRadicalActivity::class.java)
                    }
                    name.contains("一字") -> {
                        jumpActivity(OneWordActivity::class.java)
                    }
                }
            }
        })
    }


    /**
     * backMain, the button for returning to the previous screen, is made visible only in
     * isXiaozhuangyuan mode. In other modes it stays in its layout state.
     */
    private fun init() {
        if (isXiaozhuangyuan){
            backMain.visibility = View.VISIBLE
        }
        if (App.getInstance().level == 1){
            text_level.text = "入门级"
        }else if (App.getInstance().level == 2){
            text_level.text = "中等级"
        }else if (App.getInstance().level == 3){
            text_level.text = "大师级"
        }
        val scanner = ScannerBluetoothDevice()
        scanner.FindAllDevices(object :OnBLEScanListener{
            override fun onScanFailed(errorCode: Int) {
            }
            override fun onScanResult(result: ScanResult?) {
            }
        })
    }

    /**
     * Whenever isFastClick(800) returns true, the click is dropped before any branch runs.
     */
    override fun onClick(v: View?) {
        if (isFastClick(800))
            return
        when(v?.id){
            R.id.backMain ->{   //小状元，后退回原页面
                // Clears App.isJMG, runs onDes in isXiaozhuangyuan mode, and then closes this
                // screen.
                App.isJMG = false
                if (isXiaozhuangyuan){
                    App.getInstance().onDes()
                }
                finish()
            }
            R.id.connected_yes-> {  //已连接的状态栏，弹窗显示笔的信息
                showPenInfo()
            }
            R.id.connect_pen-> showStart()  //没连接笔的提示条
            R.id.frame_lianzi->{ //同步练字下方的栏，点击去练字记录
                val bundle = Bundle()
                bundle.putInt("formType",1) //所有练字记录
                jumpActivity(CalligraphyRecordActivity::class.java,bundle)

            }
            R.id.frame_v2_information->{ //头像信息区域， 点击去我的界面
                if (isXiaozhuangyuan){
                }
                else
                    jumpActivity(InformationV2Activity::class.java)
            }
            R.id.entry_level->{ //等级切换， 点击弹窗
                // The popup reports the chosen level, which is stored in App and shown as its
                // label. A value outside 1 to 3 changes neither.
                WritingLevelPopup(this).setBtnClick(object : WritingLevelPopup.BtnClick{
                    override fun click(level: Int) {
                        when (level) {
                            1 -> {
                                App.getInstance().level = 1
                                text_level.text = "入门级"
                            }
                            2 -> {
                                App.getInstance().level = 2
                                text_level.text = "中等级"
                            }
                            3 -> {
                                App.getInstance().level = 3
                                text_level.text = "大师级"
                            }
                        }
                    }
                }).showPopupWindow()
            }
            R.id.use_explanation->jumpActivity(UseInfoActivity::class.java) //  使用说明
        }
    }

    /**
     *  点击显示已连接的笔信息弹窗
     */
    private fun showPenInfo(){
        // The popup's button disconnects the pen. Api.isZidongConnect is cleared on every click,
        // even when no pen is connected.
        penInfo = PenInfoPopup(this).setBtnClick(object : PenInfoPopup.BtnClick{
                override fun click() {
                    Api.isZidongConnect = false
                    LogUtil.i("App.getInstance().deviceName:"+ App.getInstance().deviceName)
                    // Nothing is disconnected unless App.mDeviceConnected is true. The device name
                    // then picks the path: names containing "BBB" go through myBinder in
                    // isXiaozhuangyuan mode (a RemoteException is caught and printed) or through
                    // BiBiCommand otherwise, names containing "Smart" go through mPenAgent with
                    // the stored address, and any other name is left alone.
                    if (App.mDeviceConnected){
                        LogUtil.i("App.getInstance().deviceName:"+ App.getInstance().deviceName)
                        if (App.getInstance().deviceName.contains("BBB")){ //BBB笔断开
                            LogUtil.i("BBB 断开")
                            if (isXiaozhuangyuan){
                                try {
                                    App.getInstance().myBinder.disconnect()
                                }catch (ex:RemoteException){
                                    ex.printStackTrace()
                                }
                            }
                            else{
                                BiBiCommand.disconnect(this@MainV2Activity)
                            }
                        }else if (App.getInstance().deviceName.contains("Smart")){ //3代笔断开
                            App.mPenAgent.disconnect(App.getInstance().deviceAddress)
                        }
                    }
                }
            })
        penInfo?.showPopupWindow()
    }

    /**
     * 接收筛选连接成功后的弹窗连接事件
     */
    override fun getEvent(event: Events.DeviceConnected?) {
        // Lets the base class handle the event first, then shows the connected popup.
        super.getEvent(event)
        showConnectedPopup()
    }

    /**
     *  全连接，包括筛选和自动连接 下位机自动拉起
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.DeviceV2Connected?) {
        dismissLoading()
        connected_yes.visibility = View.VISIBLE
        connect_pen.visibility = View.GONE
        if (null != penSearchPopup)
            penSearchPopup.dismiss()
        if (!isXiaozhuangyuan){
            showConnectedPopup()
        }
        devices.clear()
    }
    /**
     *  全连接，包括筛选和自动连接 下位机自动拉起
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.DeviceV3Connected?) {
        dismissLoading()
        connected_yes.visibility = View.VISIBLE
        connect_pen.visibility = View.GONE
        if (null != penSearchPopup)
            penSearchPopup.dismiss()
        devices.clear()
    }

    /***
     * 接收与笔第一次连接的事件
     */
    override fun getEvent(event: Events.FirstConnect?) {
        connected_yes.visibility = View.VISIBLE
        connect_pen.visibility = View.GONE
        if (null != penSearchPopup)
            penSearchPopup.dismiss()
        dismissLoading()
        ToastUtils.showShort("智能笔已连接")
        AudioUtils.openAssetMusics(this,"audio_4_yilianjie.mp3")
        SPUtils.getInstance(App.getContext()).put("last_connect_mac",event!!.address)
        SPUtils.getInstance(App.getContext()).put("last_connect_name",event.name)
        showBijiPopup()
    }

    /**
     *  接收笔断开事件
     */
    override fun getEvent(event: Events.DeviceDisconnected?) {
        // Loading is dismissed before super runs, so the indicator clears even if a connect
        // attempt was still pending.
        dismissLoading()
        super.getEvent(event)
        if (penInfo != null)
            penInfo?.dismiss()
        connected_yes.visibility = View.GONE
        connect_pen.visibility = View.VISIBLE
    }


    override fun onStop() {
        super.onStop()
    }

    /**
     * Cleanup order matters here: pending handler messages and the timer are stopped first, then
     * the pen is disconnected, then the service is unbound, and super.onDestroy runs last. Unlike
     * showPenInfo, the name is matched here by prefix with startsWith rather than contains.
     */
    override fun onDestroy() {
        Log.w("onDestroy","关闭了首页")
        handler.removeCallbacksAndMessages(null)
        task?.cancel()
        timer.cancel()
        // Clears the App-wide flag isBluetoothEnable as the activity goes away.
        App.isBluetoothEnable = false
        if (App.getInstance().deviceName != null&&App.getInstance().deviceName.startsWith("BBB")){
            if (!isXiaozhuangyuan)
                BiBiCommand.disconnect(this)
        }else if (App.getInstance().deviceName != null&&App.getInstance().deviceName.startsWith("Smart")){
            App.getInstance().deviceDisconnect() //3代主动断开笔
        }
        // isBound is set when bindService registered the connection, connected yet or not. The guard
        // skips unbindService otherwise, because Android throws when asked to unbind a connection
        // that is not registered.
        if (isBound){
            unbindService(conn)
            isBound = false
        }
        if (isXiaozhuangyuan){
            App.getInstance().onDes()
        }
        super.onDestroy()
    }

    /**
     * java.util.Timer starts its background thread when it is constructed, so the cancel in
     * onDestroy is what ends that thread.
     */
    private val timer = Timer()
    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, which
     * here is the main thread. Its queued messages are removed in onDestroy.
     */
    var handler = object : Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    ///////////////////////////////////////////////////////个人信息资源/////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 请求个人信息
     */
    private fun requestUserInfo(){
        // Reads the saved token and user id from SPUtils. A failed request is ignored, and the
        // profile views keep their previous content.
        val token = SPUtils.getInstance(this).auth_token
        val userID = SPUtils.getInstance(this).userId
        MainVM.requestUserInfo(token, userID,object : DesCallBack<UserDataBean>{
            override fun success(userData: UserDataBean) {
                setData(userData)
            }
            override fun failed(e: Throwable) {
            }
        })
    }

    /**
     * 设置信息资源
     */
    private fun setData(userData: UserDataBean) {
        // The callback can arrive after the activity is destroyed. Glide.with throws for a
        // destroyed activity, so the whole update is skipped in that case.
        if (!isDestroyed){
            Glide.with(this)
                .asBitmap()
                .load(userData.user.logo)
                .placeholder(R.mipmap.iv_logo_head)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(image_user_logo)
            // These views are looked up by id with safe calls, so a missing view is simply not
            // updated.
            val user_nick =  findViewById<TextView>(R.id.text_user)
            user_nick?.text = userData.user.nick_name
            val uid = findViewById<TextView>(R.id.text_uid)
            uid?.text = "UID:"+userData.user.id
        }
    }

    ///////////////////////////////////////////////////////资源用的/////////////////////////////////////////////////////////////////////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.JumpVideoPlay?) {
        // Opens the player directly with the event's name and address. A null event puts null
        // extras into the bundle.
        val intent = Intent(this, VideoPlayActivity::class.java)
        val bundle = Bundle()
        bundle.putString("name",event?.name)
        bundle.putString("address",event?.address)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    //接收跳转播放页的请求
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.GetVideoUrl?) {
        // Skips only an exact repeat of the stored request. For example, if the stored request is
        // name A with address X, a second (A, X) event returns here, while (A, Y) replaces the
        // stored value and requests again. A null event clears videoUrlBean and requests nothing.
        if (videoUrlBean!=null && event!=null && videoUrlBean?.name == event?.name && videoUrlBean?.address == event?.address){
            return
        }else{
            videoUrlBean = event
        }

        // A successful request leaves videoUrlBean set, so the same video is fetched only once
        // until a failure clears it.
        if (event != null) {
            requestVideo(event.name)
        }
    }

    /**
     * 请求视频播放地址
     */
    private fun requestVideo(name: String) {
        // The request is keyed by name alone; the address stored in videoUrlBean plays no part in
        // it.
        MainVM.requestVideoPlay(name,object : DesCallBack<VideoPlayBean>{
            override fun success(video: VideoPlayBean) {
                if(video.resource.qiniuVideo!=null && video.resource.qiniuVideo.size > 1){
                    // Takes the second qiniuVideo entry, the high-definition one; with fewer than
                    // two there is none.
                    jump(name,video.resource.qiniuVideo[1].src)
                }else{
                    ToastUtils.showShort("暂未上传七牛高清视频资源哦~")
                }
            }
            override fun failed(e: Throwable) {
                // Forgotten, so the same video can be asked for again.
                videoUrlBean = null
                ToastUtils.showShort("获取视频信息失败")
            }
        })
    }

    /**
     * Uses the same bundle keys, name and address, that the JumpVideoPlay handler uses, so the
     * player reads both launches the same way.
     */
    private fun jump(name:String,address:String) {
        val intent = Intent(this, VideoPlayActivity::class.java)
        val bundle = Bundle()
        bundle.putString("name",name)
        bundle.putString("address",address)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     *  点击后退
     */
    override fun onBackPressed() {
        // In isXiaozhuangyuan mode, onDes runs before the default back handling closes the
        // activity.
        if (isXiaozhuangyuan){
            App.getInstance().onDes()
        }
        super.onBackPressed()
    }

    private fun reqHwrReport(){
        // With no logged-in user, the activity opens the login screen and finishes itself. Because
        // onResume calls this method, the redirect happens on every return to this screen while
        // logged out.
        if (App.getInstance().loginUser==null){
           startActivity(Intent(this,LoginActivity::class.java))
            finish()
            return
        }
        val params = ReqHwrReport.Params(App.getInstance().loginUser.user_id)
        val response = object : BaseResponse<ReqHwrReport.Data> {
            override fun onResponseError(request: BaseRequest<*, *>?) {
                App.getInstance().showToast(R.string.request_error)
            }

            override fun onResponse(request: BaseRequest<*, *>?, data: ReqHwrReport.Data?) {
                // Fills in total practice days, total words written and words written today from
                // the report.
                text_day.text = "${data?.totalDayNum}天"
                text_sum.text = "${data?.totalWordNum}字"
                text_day_num.text = "${data?.todayWordNum}字"
            }
        }
        ReqHwrReport(params,response,null).request()

    }

    internal fun showToast(msg: String) {
        ToastUtils.showShort(msg)
    }

    ////////////////////////////////////////////////////OTA升级相关///////////////////////////////////////////////////////////////////////////////////////
    var otafileurl: String? = null
    /**
     * Callbacks that touch the popup post their updates through runOnUiThread. Progress goes to
     * setPb, onDfuProcessStarting switches it to setUpgrade, onDfuCompleted to setSuccess, and
     * download or update errors to setFail.
     */
    var otaUpdateCallback =object : OtaUpdateCallback{
        override fun downloadSucesscallback() {
            Log.d("OtaUpdateManager","固件下载成功  ")
            showToast("固件下载成功  ")
        }
        override fun downloadProgresscallback(progress: Int) {
            runOnUiThread {
                if (otaCheckPopup != null && otaCheckPopup!!.isShowing)
                    otaCheckPopup!!.setPb(progress)
            }
            Log.d("OtaUpdateManager","固件下载进度  $progress")
        }
        override fun onFirmwareValidating(address: String) {
            Log.d("OtaUpdateManager","onFirmwareValidating  $address")
        }
        override fun onDownloadErrorCallback(code: Int, message: String) {
            Log.d("OtaUpdateManager","onDownloadErrorCallback  $code  $message")
            showToast("固件下载失败  ")
            runOnUiThread {
                if (otaCheckPopup != null && otaCheckPopup!!.isShowing)
                    otaCheckPopup!!.setFail()
            }
        }
        override fun onDeviceConnecting(address: String) {
            Log.d("OtaUpdateManager","onDeviceConnecting  $address")
            showToast("设备连接中  ")
        }
        override fun onDeviceConnected(address: String) {
            Log.d("OtaUpdateManager","onDeviceConnected  $address")
            showToast("设备连接完成  ")
        }
        override fun onDfuProcessStarting(address: String) {
            Log.d("OtaUpdateManager","onDfuProcessStarting  $address")
            runOnUiThread {
                if (otaCheckPopup != null && otaCheckPopup!!.isShowing)
                    otaCheckPopup!!.setUpgrade()
            }
            showToast("升级开始  ")
        }
        override fun onDfuProcessStarted(address: String) {
            Log.d("OtaUpdateManager","onDfuProcessStarted  $address")
            showToast("升级结束  ")
        }
        override fun onProgressChanged(text: String, progress: Int, speed: Float, averageSpeed: Float, index: Int, total: Int) {
            Log.d("OtaUpdateManager","onProgressChanged  ${text}  $progress  $speed  $averageSpeed  $index  $total")
        }
        override fun onDeviceDisconnecting(address: String) {
            Log.d("OtaUpdateManager","onDeviceDisconnecting  $address")
            showToast("设备断开中  ")
        }
        override fun onDeviceDisconnected(address: String) {
            Log.d("OtaUpdateManager","onDeviceDisconnected  $address")
            showToast("设备已经断开  ")
        }
        override fun onDfuCompleted(address: String) {
            Log.d("OtaUpdateManager","onDfuCompleted  $address")
            showToast("设备完成  ")
            runOnUiThread {
                if (otaCheckPopup != null && otaCheckPopup!!.isShowing)
                    otaCheckPopup!!.setSuccess()
            }
        }
        override fun onError(code: Int, message: String) {
            Log.d("OtaUpdateManager","onError  $code $message")
            showToast("固件升级失败  $code $message")
            runOnUiThread {
                if (otaCheckPopup != null && otaCheckPopup!!.isShowing)
                    otaCheckPopup!!.setFail()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.BBBOTA) {
        Log.w("Ota  CheckVersion","BBBOTA")
        val version = event.version
        otaCheckVersion(version)
    }

    private fun otaCheckVersion(version:String){
        // Only status 1 counts as a successful check. The versions are compared by exact string
        // inequality, so any difference prompts an update; for example, current "1.0.2" against
        // server "1.0.3" stores the path and shows the popup, while "1.0.3" against "1.0.3" does
        // nothing.
        BiBiCommand.checkFirmwareVersion(object : CheckVersionCallback {
            override fun callback(status: Int, newVersion: String?, path: String?) {
                if (1 == status) {
                    if (version != newVersion){
                        otafileurl = path
                        Log.w("Ota  CheckVersion" ,"vewversion " +newVersion)
                        runOnUiThread {
                            showOTAPopup()
                        }
                    }
                } else {
                    Log.w("Ota  CheckVersion" ,"v请求固件版本失败")
                }
            }
            override fun onError(status: Int, msg: String?) {
                Log.w("checkFirmwareVersion","onError   $status  $msg")
            }
        })
    }

    /**
     * 检查版本弹窗
     */
    fun showOTAPopup(){
        // A click type of 2 calls activityClear, and any other type starts the upgrade path. On
        // Android 11 and later, all-files access is required: without it the system settings page
        // opens and the method returns, so the user has to press upgrade again after granting
        // access. Earlier versions request the storage group through XXPermissions instead.
        otaCheckPopup = OTACheckPopup(this).setBtnClick(object : OTACheckPopup.BtnClick {
            override fun click(type: Int) {
                if (type==2){
                    App.getInstance().activityClear()
                }else{ //升级
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) { //如果内存管理权限未授权
                            val intent = Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                            startActivity(intent)
                            return
                        }else{
                            startCheckOta()
                        }
                    } else {
                        XXPermissions.with(this@MainV2Activity)
                            .permission(Permission.Group.STORAGE)
                            .request(object : OnPermissionCallback {
                                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                                    startCheckOta()
                                }

                                override fun onDenied(permissions: List<String?>, doNotAskAgain: Boolean) {
                                    // After a permanent denial, asking again shows no dialog, so
                                    // the user is sent to the app's permission settings instead.
                                    if (doNotAskAgain) {
                                        ToastUtils.showShort("您已永久拒绝权限")
                                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                        XXPermissions.startPermissionActivity(this@MainV2Activity, permissions)
                                    } else {
                                        ToastUtils.showShort("获取权限失败，请授予权限后再次进入")
                                    }
                                }
                            })
                    }
                }
            }
        })
        // The popup cannot be closed by an outside tap or by the back key, so it stays up while an
        // update runs.
        otaCheckPopup?.setOutSideDismiss(false)
        otaCheckPopup?.setBackPressEnable(false)
        otaCheckPopup?.showPopupWindow()
    }

    /**
     * 开始升级
     */
    fun startCheckOta(){
        // Switches the popup into its started state before the manager is created.
        if (otaCheckPopup != null && otaCheckPopup!!.isShowing)
            otaCheckPopup!!.start()
        //实例化DFU升级管理对象
        otaUpdateManager = OtaUpdateManager(this, DfuService::class.java, otaUpdateCallback)
        //调用DFU升级管理对象OTA升级方法
        if (otafileurl!=null&&otafileurl !=""){
            Log.d("OtaUpdateManager","type  2 $otafileurl")
            otaUpdateManager!!.otaUpdate(otafileurl, FileUtil.FOLD_PATH)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.MainV2BlueOFF?) {
    }


}
