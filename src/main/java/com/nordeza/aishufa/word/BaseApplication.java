/*
 * Turns smart-pen input into page coordinates and strokes, receiving it from three sources: the
 * PenCommAgent listener methods (onReceiveDot and the other TQLPenSignal callbacks), the
 * BlueDelegate object, and the BlueAidlDelegate stub registered with a remote service bound in
 * bind3Bang. All three paths share the current-page fields (mSectionID, mOwnerID, mBookID,
 * mPageID), the open stroke mRealTimeDots and the static dots list, and they save each finished
 * stroke through DbManager. A background thread reads the saved strokes back and uploads them with
 * ReqStrokeUpload. When a point lands on an unresolved page, requestPaperInfo and requestPageType
 * resolve it and a ReqPageInfo fetches its details. onResponse then caches the result and opens an
 * activity or posts EventBus events.
 */
package com.nordeza.aishufa.word;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;

import com.dalrilor.bpen.BBBDelegates;
import com.dalrilor.bpen.command.BiBiCommand;
import com.dalrilor.bpen.delegate.BlueAidlDelegate;
import com.dalrilor.bpen.delegate.BlueDelegate;
import com.dalrilor.bpen.model.BleDevice;
import com.dalrilor.bpen.model.PointData;
import com.blankj.utilcode.util.ToastUtils;
import com.nordeza.aishufa.R;
import com.nordeza.aishufa.database.DbManager;
import com.nordeza.aishufa.database.Stroke;
import com.nordeza.aishufa.pojo.bbbBean;
import com.nordeza.aishufa.request.ReqCheckUserBookRoles;
import com.nordeza.aishufa.request.ReqPageInfo;
import com.nordeza.aishufa.request.ReqPageType;
import com.nordeza.aishufa.request.ReqStrokeUpload;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;
import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.requestNet.DesCallBack;
import com.nordeza.aishufa.requestNet.MainVM;
import com.nordeza.aishufa.utils.Events;
import com.nordeza.aishufa.utils.LogUtil;
import com.nordeza.aishufa.utils.SPUtils;
import com.nordeza.aishufa.v2.activity.BijiChangeActivity;
import com.nordeza.aishufa.v2.activity.OneWordActivity;
import com.nordeza.aishufa.v2.activity.ReviewV2Activity;
import com.nordeza.aishufa.v2.bean.WDot;
import com.tqltech.tqlpencomm.BLEException;
import com.tqltech.tqlpencomm.PenCommAgent;
import com.tqltech.tqlpencomm.bean.Dot;
import com.tqltech.tqlpencomm.listener.TQLPenSignal;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Abstract. The class is both the PenCommAgent listener and the BaseResponse callback that it
 * passes as BaseApplication.this to every ReqPageInfo it creates, so all page-info results come
 * back to onResponse and onResponseError below.
 */
public abstract class BaseApplication extends Application implements TQLPenSignal, BaseResponse<ReqPageInfo.Data> {
    public static boolean isBluetoothEnable;
    /**
     * Assigned only in onCreate. deviceConnect, isConnected and the name and battery tasks
     * dereference it, so none of them may run before onCreate.
     */
    public static PenCommAgent mPenAgent; // 笔连接代理
    /**
     * Static and written by all three input paths, so the last connect or disconnect callback from
     * any of them decides its value.
     */
    public static boolean mDeviceConnected; // 设备是否连接
    /**
     * onDisconnected returns early while this is null or starts with "BBB", and deviceDisconnect
     * sets it to null on purpose so that no second disconnect event is posted.
     */
    private static String mDeviceName;
    private static String mDeviceAddress;
    /**
     * Static list of drawn points. A point is appended only when Api.isDraw is false, and both
     * delegates clear the list when the first point of a batch is on a new page id.
     */
    public static List<WDot> dots = new ArrayList<>();

    /**
     * Stays empty until the first battery report. notifyBattery in both delegates and
     * onReceivePenBattery store the level as text.
     */
    private static String mPenBattery = "";
    public String getPenBattery() {
        return mPenBattery;
    }

    /**
     * Set from each ReqPageType response. The value 3 makes the upload thread send Api.wordid and
     * makes onResponse post OneRefresh instead of opening ReviewV2Activity.
     */
    public int bookType = 1;// 页码类型 3自研 别的 SDK
    /**
     * Written by checkJMG when its response arrives. While true, requestPageType stops early and
     * onResponse ignores page results.
     */
    public static boolean isJMG= false; // 本子使用权限校验未通过
    /**
     * Set true in onServiceConnected and false in onServiceDisconnected and onDes. onDes removes
     * the listener and unbinds only while it is true.
     */
    public static  Boolean isBound = false;
    public int nowStudy = 0;
    private Handler mHandler;
    /**
     * Position of the first point of the current stroke, exposed through
     * getLastDownX/getLastDownY. request() and setPage can overwrite it as well.
     */
    private float mLastDownX, mLastDownY;
    private int[] mBatteryLevel = {15, 20, 25, 30};
    private SparseBooleanArray mBatteryWarned = new SparseBooleanArray();

    /**
     * Runs 2200 ms after onConnected. The name it asks for arrives in onReceivePenName.
     */
    private Runnable mNameTask = new Runnable() {
        @Override
        public void run() {
            mPenAgent.getPenName();
        }
    };
    /**
     * First runs 2400 ms after onConnected. Each onReceivePenBattery reschedules it 60000 ms
     * later, so the battery is polled for as long as reports keep arriving. Disconnect paths
     * cancel it.
     */
    private Runnable mBatteryTask = new Runnable() {
        @Override
        public void run() {
            mPenAgent.getPenPowerStatus();
        }
    };
    /**
     * Upload loop, started in onCreate and again in bind3Bang if it is not alive. Strokes leave
     * the database only after a successful upload, so a stroke that fails is sent again on a later
     * pass.
     */
    private Thread mUploadThread = new Thread() {
        @Override
        public void run() {
            // Runs until interrupted. A pass reads every stored stroke and uploads them one at a
            // time.
            while (!isInterrupted()) {
                // 读取笔迹
                ArrayList<Stroke> strokes = DbManager.getInstance().getStrokes();
                // 上传
                BaseData data;
                // The check runs before each stroke. While a page lookup is pending (mPageRequest
                // not null) or no user with a token is logged in, the batch is dropped from the
                // list and the strokes stay in the database.
                for (Stroke stroke : strokes) {
                    // 清除已取消任务
                    if (mPageRequest != null || App.getInstance().getLoginUser() == null || TextUtils.isEmpty(App.getInstance().getLoginUser().token)) {
                        // Emptying the list makes the loop sleep 500 ms below before reading the
                        // database again.
                        strokes.clear();
                        break;
                    }
                    ReqStrokeUpload.Params params;
                    // Only pages with bookType 3 send Api.wordid, through the longer Params
                    // constructor.
                    if (bookType == 3) {
                        params = new ReqStrokeUpload.Params(App.getInstance().getLoginUser().user_id, stroke.SectionID, stroke.OwnerID, stroke.BookID, stroke.PageID, 0, 0, stroke.time, stroke.dots, Api.wordid);
                    } else {
                        params = new ReqStrokeUpload.Params(App.getInstance().getLoginUser().user_id, stroke.SectionID, stroke.OwnerID, stroke.BookID, stroke.PageID, 0, 0, stroke.time, stroke.dots);
                    }
                    // requestAsync returns the result on this thread. A null result or return code
                    // "1034" or "1044" ends the batch without deleting the stroke. The list is
                    // then not empty, so the next pass starts without the 500 ms pause.
                    data = new ReqStrokeUpload(params).requestAsync();
                    if (data == null || "1034".equals(data.return_code) || "1044".equals(data.return_code))
                        break;
                    // 删除已上传的笔迹
                    DbManager.getInstance().delStroke(stroke._id);
                }
                try {
                    // The loop sleeps only when nothing was read or the batch was cleared. After a
                    // full successful pass it reads again at once.
                    if (strokes.isEmpty())
                        Thread.sleep(500);
                } catch (Exception e) {
                    // An interrupt during the sleep ends the loop too.
                    interrupt();
                }
            }
        }
    };

    // 当前页面信息
    public int mSectionID = -1;
    /**
     * A value of -1 in mSectionID means no page has been resolved yet. Both delegates drop or
     * cache points while it is -1. resetPage puts all four fields back to -1.
     */
    public int mOwnerID = -1;
    public int mBookID = -1;
    /**
     * Page id of the last delegate batch that started a lookup. Later batches with the same page
     * id go straight to drawing. oldBBB_Id receives a copy of it when a lookup succeeds.
     */
    public int pageBBB_Id;
    public int oldBBB_Id;
    public int mPageID = -1;
    /**
     * Staged page that request() copies into the live page fields. resetPage sets these back to
     * -1.
     */
    public int mTSectionID = -1;
    public int mTOwnerID = -1;
    public int mTBookID = -1;
    public int mTPageID = -1;
    /**
     * Staged pen-down position, set by onReceiveDot in Api.isOne mode and by requestPaperInfo, and
     * copied to mLastDownX/Y by request().
     */
    private float mTLastDownX, mTLastDownY;
    private boolean isOverWeight = false;

    /**
     * Identifies the lookup currently in flight. onResponse compares each result with it and
     * ignores the rest. While it is non-null, onReceiveDot starts no new lookup and the upload
     * thread pauses.
     */
    private ReqPageInfo mPageRequest;
    /**
     * Cached page info, returned by getPageInfo. While either this or mPageRequest is set,
     * onReceiveDot asks for nothing new.
     */
    private ReqPageInfo.Data mPageResponse;

    // 离线数据
    private ArrayList<String> mOfflineDots;
    private int mOfflineSectionID = -1;
    private int mOfflineOwnerID = -1;
    private int mOfflineBookID = -1;
    private int mOfflinePageID = -1;
    /**
     * Each finished stroke list is appended in all three paths. nowBijiStrokes is filled only by
     * onReceiveDot when Api.isBIJI is set.
     */
    public List<List<String>> nowStrokes = new ArrayList<>();
    public List<List<String>> nowBijiStrokes = new ArrayList<>();

    /**
     * True means a low-battery warning may still be posted. It becomes false once a warning is
     * sent and true again when the level rises above 20 or a pen connects, so at most one warning
     * is sent per low spell.
     */
    private  boolean warned = true;
    /**
     * Points of the stroke being written, each an "x,y,force" string. It is null between strokes,
     * and the next point then starts a new list and is marked PEN_DOWN.
     */
    private ArrayList<String> mRealTimeDots;
    /**
     * Holds only the current callback's points: it is cleared and refilled on each real-time
     * batch.
     */
    private LinkedList<PointData> pointNowDrawArray = new LinkedList<>();
    /**
     * Used by the AIDL path: while mSectionID is -1, batches are kept here, starting from a batch
     * that opens a stroke, and they are drawn in front of the first batch after the page resolves.
     */
    private List<PointData> loadCache = new ArrayList<>();
    /**
     * Callback set for the BiBiCommand connection. Its real-time logic matches blueDelegateAll
     * except that it has no cache and does not skip mid-stroke batches.
     */
    public BlueDelegate blueDelegate = new BlueDelegate() {
        @Override
        public void didDiscoverWithPen(BluetoothDevice device, int rssi) {
            LogUtil.i( "blueDelegate", "blueDelegatedata " + device.getAddress() + "  " + rssi + "  " + device.getName());
            // Each discovered pen is posted as Bang3Connect so the UI can list it.
            EventBus.getDefault().post(new Events.Bang3Connect(device.getName(), device.getAddress()));
        }

        @Override
        public void didConnect(BluetoothDevice device, int status, int newStatus) {
            // A new connection re-arms the low-battery warning and records the device, with
            // "SmartPen" used when the name is empty.
            warned = true;
                LogUtil.i("blueDelegate", "didConnect  智能笔蓝牙连接成功 " + BiBiCommand.getConnectedDevice());
                    mDeviceConnected = true;
                    mDeviceName = TextUtils.isEmpty(device.getName()) ? "SmartPen" : device.getName();
                    mDeviceAddress = device.getAddress();
                    EventBus.getDefault().post(new Events.DeviceConnected(device.getName(), device.getAddress()));
                    EventBus.getDefault().post(new Events.DeviceV2Connected());
        }

        @Override
        public void didDisconnect(BluetoothDevice device, int status, int newState){
            LogUtil.i("blueDelegate", "printHexString Disconnected连接失败  " + BiBiCommand.getConnectedDevice());
            mDeviceConnected = false;
            EventBus.getDefault().post(new Events.DeviceDisconnected());
        }
        /**
         * 电量通知回调
         */
        @Override
        public void notifyBattery(int val){
            mPenBattery = "" + val+"";
            LogUtil.i("blueDelegate", "notifyBattery 电量 " + val);
            // A warning is posted once when the level falls to 20 or lower. Later low reports stay
            // silent until a report above 20 re-arms it.
            if (val > 20) {
                warned = true;
            } else {
                if (warned) {
                    warned = false;
                    EventBus.getDefault().post(new Events.ReceiveDeviceBattery(val, warned));
                }
            }
        }
        /**
         * 实时数据回调
         */
        @Override
        public void notifyRealTimePointData(List<PointData> data) {
            // Clears the previous callback's points so that only this batch is processed.
            pointNowDrawArray.clear();
            for (int i = 0; i < data.size(); i++) {
                LogUtil.i("blueDelegate", " x " + data.get(i).get_x() + " y "
                        + data.get(i).get_y() + " Page_no " + data.get(i).getPage_id() + " islast " + data.get(i).isStroke_end());
                pointNowDrawArray.add(data.get(i));
            }
            // The page is decided from the first point only. A new page id clears dots and starts
            // a lookup, and the points of this batch are not drawn.
            if (data.size() > 0 && pageBBB_Id != (int) data.get(0).getPage_id()) {//相同页码不重连
                dots.clear();
                // In Api.isSync mode, page id 217 only posts CheckBook(3) and is not looked up.
                if (Api.isSync && (int) data.get(0).getPage_id() == 217) {
                    EventBus.getDefault().post(new Events.CheckBook(3));
                    return;
                }
                // In Api.isOne mode the raw first point goes along so requestPaperInfo can stage
                // the pen-down position. pageBBB_Id stays unchanged, so later batches on this page
                // keep coming here. requestPaperInfo ignores them while its isLoad flag is set.
                if (Api.isOne && (int) data.get(0).getPage_id() != 217) {//一起写
                    requestPaperInfo(1, (int) data.get(0).getPage_id() + "", data.get(0).getPaper_type(), data.get(0).get_x(), data.get(0).get_y());
                    return;//第一次进来 先不画
                } else {
                    // Recording the page id sends later batches on this page to the drawing
                    // branch. When Api.isOne is set, this branch runs only for page id 217, and
                    // then no lookup is sent.
                    pageBBB_Id = (int) data.get(0).getPage_id();
                    if (!Api.isOne) {
                        requestPaperInfo(1, pageBBB_Id + "", data.get(0).getPaper_type(), 0, 0);
                    }
                }
            } else {
                // Batches on an already seen page are discarded until a lookup has set mSectionID.
                if (mSectionID == -1) {//没请求成功
                    return;
                }
                for (int sCount = 0; sCount < pointNowDrawArray.size(); sCount++) {
                    Dot dot = new Dot();
                    dot.SectionID = mSectionID;
                    dot.OwnerID = mOwnerID;
                    dot.PageID = mPageID;
                    dot.BookID = mBookID;
                    // Line width is scaled by 100 and truncated, so 0.357 becomes a force of 35.
                    dot.force =  (int) (pointNowDrawArray.get(sCount).getlinewidth() * 100);//笔迹宽度
                    // A point at (0,0) is not drawn, but it is still checked below for the end of
                    // the stroke.
                    if (pointNowDrawArray.get(sCount).get_x() != 0 || pointNowDrawArray.get(sCount).get_y() != 0) {
                        // Raw value plus 3, divided by 1.524, then split at the two-decimal text
                        // into whole and hundredths. For example raw 100 gives 103 / 1.524 =
                        // 67.585, formatted "67.59", so x = 67 and fx = 59.
                        float sx = (pointNowDrawArray.get(sCount).get_x()+3)/1.524f;//实时换算久单位
                        String new_x = formatCoordinate(sx);
                        if (new_x.contains(".")) {
                            int posDot = new_x.indexOf(".");
                            dot.x = Integer.parseInt(new_x.substring(0, posDot));
                            dot.fx = Integer.parseInt(new_x.substring(posDot + 1));
                        } else {
                            dot.x = (int) pointNowDrawArray.get(sCount).get_x();
                            dot.fx = 0;
                        }
                        float sy = (pointNowDrawArray.get(sCount).get_y()+3)/1.524f;//实时换算久单位
                        String new_y = formatCoordinate(sy);
                        if (new_y.contains(".")) {
                            int posDot = new_y.indexOf(".");
                            dot.y = Integer.parseInt(new_y.substring(0, posDot));
                            dot.fy = Integer.parseInt(new_y.substring(posDot + 1));
                        } else {
                            dot.y = (int) pointNowDrawArray.get(sCount).get_y();
                            dot.fy = 0;
                        }

                        // 页面切换/笔迹切换
                        if (mSectionID != dot.SectionID || mOwnerID != dot.OwnerID || mBookID != dot.BookID || mPageID != dot.PageID) {
                            mPageRequest = null;
                            mPageResponse = null;
                            if (mRealTimeDots != null) {
                                DbManager.getInstance().addStroke(mSectionID, mOwnerID, mBookID, mPageID, mRealTimeDots);
                                mRealTimeDots = null;
                            }
                        }

                        // 显示
                        float x = calculateX(dot);
                        // calculateY already subtracts 0.5, so the net shift here is +0.1. For
                        // example y = 67 and fy = 59 gives 67.59 − 0.5 + 0.6 = 67.69.
                        float y = calculateY(dot) + 0.6F;

                        // No open stroke means this point starts one. It records the pen-down
                        // position and gets the PEN_DOWN type before it is sent out.
                        if (mRealTimeDots == null) {
                            mLastDownX = x;
                            mLastDownY = y;
                            dot.type = Dot.DotType.PEN_DOWN;
                            mRealTimeDots = new ArrayList<>();
                        }
                        // For example x 67.59, y 67.69 and force 35 are stored as
                        // "67.59,67.69,35".
                        mRealTimeDots.add(formatCoordinate(x, y, dot.force));

                        // The point is kept in the static dots only when Api.isDraw is false,
                        // while ReceiveDot is posted either way with the live stroke list.
                        if (!isOverWeight) {
                            if (!Api.isDraw) {
                                dots.add((new WDot(x, y, dot, mRealTimeDots)));
                            }
                            EventBus.getDefault().post(new Events.ReceiveDot(x, y, dot, mRealTimeDots));
                        }
                    }
                    // 写完
                    if (pointNowDrawArray.get(sCount) == null || pointNowDrawArray.get(sCount).isStroke_end()) {
                        nowStrokes.add(mRealTimeDots);
                        Log.e("nowStrokes", "nowStrokes add:" + nowStrokes.size());

                        // 标记
                        DbManager.getInstance().addStroke(mSectionID, mOwnerID, mBookID, mPageID, mRealTimeDots);
                        mRealTimeDots = null;
                    }
                }
            }
        }

        @Override
        public void notifyBatchPointData(List<PointData> data) {
            // Batch (stored) data is only logged on this path.
            for (int i = 0; i < data.size(); i++) {
                LogUtil.i("blueDelegate", " x " + data.get(i).get_x() + " y "
                        + data.get(i).get_y() + " Page_no " + data.get(i).getPage_id() + " islast " + data.get(i).isStroke_end());
            }
        }

        @Override
        public void notifyFirmwareWithNewVersion(String newFirmwareVersion) {
            String url = newFirmwareVersion.substring(newFirmwareVersion.lastIndexOf("-") + 1);
            // The full version string is posted as BBBOTA.
            EventBus.getDefault().post(new Events.BBBOTA(newFirmwareVersion));
        }


        @Override
        public void unsynchronizedDataWithPercentage(float percentage) {
            LogUtil.i("blueDelegate " ,"unsynchronizedDataWithPercentage 已使用 百分之  " +percentage +"  ");
        }

        @Override
        public void notifySyncComplete() {
            LogUtil.i("blueDelegate " ,"同步完成 ");
        }

        @Override
        public void didConnectFail(BluetoothGatt gatt, int status, int newState) {

        }

        @Override
        public void notifyContinueToUseSuccess() {
            LogUtil.i("disconnect ","notifyContinueToUseSuccess ");
            // When continued use is granted, the sleep time is set to 60 through BiBiCommand.
            BiBiCommand.setsleeptime(getApplicationContext(), 60);
        }

        @Override
        public void notifyContinueToUseFail() {
            LogUtil.i("disconnect ","notifyContinueToUseFail ");
        }

        @Override
        public void notifyBoundMobile(String customerId) {
            LogUtil.i("disconnect ","notifyBoundMobile 连接失败  笔已经被尾号是 " + customerId +"手机号绑定了。");
        }

        @Override
        public void notifyModel(String model) {
            LogUtil.i("disconnect ","notifyModel  型号 " + model);
        }

        @Override
        public void notifyDataSynchronizationMode(int mode) {
        }

    };
    private List<PointData> loadData = new ArrayList<>();
    private boolean isLoadCache = true;
    /**
     * Stub registered with the remote service in onServiceConnected. Its callbacks reach the
     * service through myBinder, and its real-time handling is the one with the cache and
     * mid-stroke filtering.
     */
    public BlueAidlDelegate.Stub blueDelegateAll = new BlueAidlDelegate.Stub() {
        @Override
        public void didDiscoverWithPen(BleDevice device, int rssi) {
            Log.d("blueDelegate", "blueDelegatedata " + device.getMac() + "  " + rssi + "  " + device.getName());
        }

        @Override
        public void didConnect(BleDevice device, int status, int newState) {
            try {
                Log.d("blueDelegate", "didConnect  智能笔蓝牙连接成功 " + myBinder.getConnectedDevice() + " i:"+status +" i1:"+newState );
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Both branches record the device the same way. Only the posted events differ:
            // DeviceV3Connected when status and newState are both 1, and otherwise DeviceConnected
            // followed by DeviceV2Connected.
            if (status == 1 &&newState ==1){//自研 自提供成功走开始 EventBus
                warned = true;
                mDeviceConnected = true;
                mDeviceName = TextUtils.isEmpty(device.getName()) ? "SmartPen" : device.getName();
                mDeviceAddress = device.getMac();
                EventBus.getDefault().post(new Events.DeviceV3Connected());

            }else {//SDK 提供的连接成功
                warned = true;
                mDeviceConnected = true;
                mDeviceName = TextUtils.isEmpty(device.getName()) ? "SmartPen" : device.getName();
                mDeviceAddress = device.getMac();
                EventBus.getDefault().post(new Events.DeviceConnected(device.getName(), device.getMac()));
                EventBus.getDefault().post(new Events.DeviceV2Connected());
            }
        }

        @Override
        public void didDisconnect(BleDevice device, int status, int newState){
            try {
                Log.d("blueDelegate", "printHexString Disconnected连接断开  " + myBinder.getConnectedDevice()
                        + status + "  " + newState);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mDeviceConnected = false;
            EventBus.getDefault().post(new Events.DeviceDisconnected());
        }
        /**
         * 电量通知回调
         */
        @Override
        public void notifyBattery(int val){
            mPenBattery = "" + val+"";
            Log.d("blueDelegate", "notifyBattery 电量 " + val);
            // Same one-shot warning rule as in blueDelegate, sharing the same warned flag.
            if (val > 20) {
                warned = true;
            } else {
                if (warned) {
                    warned = false;
                    EventBus.getDefault().post(new Events.ReceiveDeviceBattery(val, warned));
                }
            }
        }
        /**
         * 实时数据回调
         */
        @Override
        public void notifyRealTimePointData(List<PointData> data) {
            pointNowDrawArray.clear();
            for (int i = 0; i < data.size(); i++) {
                LogUtil.i("blueDelegate", " xBx " + data.get(i).get_x() + " y "
                        + data.get(i).get_y() + " Page_no " + data.get(i).getPage_id()
                        + " islast:" + data.get(i).isStroke_end() + " isStart:" + data.get(i).isStroke_start()
                );
            }
            pointNowDrawArray.addAll(data);
            // The first batch is cached only if it opens a stroke, so the cache never begins
            // mid-stroke. After that, every batch is appended until the page resolves, including
            // the batch that starts the lookup below.
            if (mSectionID == -1) {//页卡未请求成功时先缓存笔迹
                if (loadCache.size()<1) {
                    if (data.get(0).isStroke_start()) {//从一笔的起点开始缓存
                        loadCache.addAll(data);
                    }
                } else {
                    loadCache.addAll(data);
                }
            }
            // On a new page id, dots are cleared and a batch that does not open a stroke is
            // ignored, so a lookup starts only at a pen-down.
            if (pointNowDrawArray.size() > 0 && pageBBB_Id != (int) pointNowDrawArray.get(0).getPage_id()) {//相同页码不重连
                dots.clear();//清空笔记
                if (!pointNowDrawArray.get(0).isStroke_start()) {
                    return;//中途加入的点不处理
                }
                // Same page-217 rule as in blueDelegate: in Api.isSync mode it only posts
                // CheckBook(3).
                if (Api.isSync && (int) pointNowDrawArray.get(0).getPage_id() == 217) {//跟读页面
                    EventBus.getDefault().post(new Events.CheckBook(3));
                    return;
                }
                if (Api.isOne && (int) pointNowDrawArray.get(0).getPage_id() != 217) {//一起写
                    requestPaperInfo(1, (int) pointNowDrawArray.get(0).getPage_id() + "", pointNowDrawArray.get(0).getPaper_type(), pointNowDrawArray.get(0).get_x(), pointNowDrawArray.get(0).get_y());
                    return;//第一次进来 先不画
                } else {
                    pageBBB_Id = (int) pointNowDrawArray.get(0).getPage_id();
                    if (!Api.isOne) {
                        requestPaperInfo(1, pageBBB_Id + "", pointNowDrawArray.get(0).getPaper_type(), 0, 0);
                    }
                }
            } else {
                if (mSectionID == -1) {//没请求成功
                    return;
                }

                // Points written while the page was being looked up are drawn first, in order.
                // Clearing the cache makes sure they are drawn only once.
                if (loadCache.size() > 0) {//如果刚刚连接开始有缓存
                    pointNowDrawArray.addAll(0, loadCache);//全加入到前面
                    loadCache.clear();//清空缓存链表
                }
                for (int sCount = 0; sCount < pointNowDrawArray.size(); sCount++) {
                    LogUtil.i("blueDelegate", " xAx " + pointNowDrawArray.get(sCount).get_x() + " y "
                            + pointNowDrawArray.get(sCount).get_y() + " Page_no " + pointNowDrawArray.get(sCount).getPage_id()
                            + " islast:" + pointNowDrawArray.get(sCount).isStroke_end() + " isStart:" + pointNowDrawArray.get(sCount).isStroke_start()
                    );
                    Dot dot = new Dot();
                    dot.SectionID = mSectionID;
                    dot.OwnerID = mOwnerID;
                    dot.PageID = mPageID;
                    dot.BookID = mBookID;
                    // Same scaling as in blueDelegate: a line width of 0.357 gives force 35.
                    dot.force =  (int)(pointNowDrawArray.get(sCount).getlinewidth() * 100);//笔迹宽度
                    if (pointNowDrawArray.get(sCount).get_x() != 0 || pointNowDrawArray.get(sCount).get_y() != 0) {
                        // Same conversion: raw 100 gives (100 + 3) / 1.524 = 67.585, formatted
                        // "67.59", so x = 67 and fx = 59.
                        float sx = (pointNowDrawArray.get(sCount).get_x()+3)/1.524f;//实时换算久单位
                        String new_x = formatCoordinate(sx);
                        if (new_x.contains(".")) {//"."这个点不存在就看成整数
                            int posDot = new_x.indexOf(".");
                            dot.x = Integer.parseInt(new_x.substring(0, posDot));
                            dot.fx = Integer.parseInt(new_x.substring(posDot + 1));
                        } else {
                            dot.x = (int) pointNowDrawArray.get(sCount).get_x();
                            dot.fx = 0;
                        }
                        float sy = (pointNowDrawArray.get(sCount).get_y()+3)/1.524f;//实时换算久单位
                        String new_y = formatCoordinate(sy);
                        if (new_y.contains(".")) {//"."这个点不存在就看成整数
                            int posDot = new_y.indexOf(".");
                            dot.y = Integer.parseInt(new_y.substring(0, posDot));
                            dot.fy = Integer.parseInt(new_y.substring(posDot + 1));
                        } else {
                            dot.y = (int) pointNowDrawArray.get(sCount).get_y();
                            dot.fy = 0;
                        }
                        // 页面切换/笔迹切换
                        if (mSectionID != dot.SectionID || mOwnerID != dot.OwnerID || mBookID != dot.BookID || mPageID != dot.PageID) {
                            mPageRequest = null;
                            mPageResponse = null;
                            if (mRealTimeDots != null) {
                                DbManager.getInstance().addStroke(mSectionID, mOwnerID, mBookID, mPageID, mRealTimeDots);
                                mRealTimeDots = null;
                            }
                        }
                        // 显示
                        float x = calculateX(dot);
                        // Net shift of +0.1 on y, as in blueDelegate.
                        float y = calculateY(dot) + 0.6F;


                        if (mRealTimeDots == null) {
                            mLastDownX = x;
                            mLastDownY = y;
                            dot.type = Dot.DotType.PEN_DOWN;

                            // 创建
                            mRealTimeDots = new ArrayList<>();
                        }
                        mRealTimeDots.add(formatCoordinate(x, y, dot.force));

                        if (!isOverWeight) {
                            if (!Api.isDraw) {
                                dots.add((new WDot(x, y, dot, mRealTimeDots)));
                            }
                            EventBus.getDefault().post(new Events.ReceiveDot(x, y, dot, mRealTimeDots));
                        }

                    }
                    // 写完
                    if (pointNowDrawArray.get(sCount) == null || pointNowDrawArray.get(sCount).isStroke_end()) {
                        nowStrokes.add(mRealTimeDots);

                        // 标记
                        DbManager.getInstance().addStroke(mSectionID, mOwnerID, mBookID, mPageID, mRealTimeDots);
                        mRealTimeDots = null;
                    }
                }
            }

        }

        @Override
        public void notifyBatchPointData(List<PointData> data) {
            Log.d("blueDelegate", "datanotifyBatchPointData " );
        }

        @Override
        public void notifyFirmwareWithNewVersion(String newFirmwareVersion) {
            String url = newFirmwareVersion.substring(newFirmwareVersion.lastIndexOf("-") + 1);
            EventBus.getDefault().post(new Events.BBBOTA(newFirmwareVersion));
        }


        @Override
        public void unsynchronizedDataWithPercentage(float percentage) {
            Log.d("blueDelegate " ,"unsynchronizedDataWithPercentage 已使用 百分之  " +percentage +"  ");
        }

        @Override
        public void notifySyncComplete() {

            Log.d("blueDelegate " ,"同步完成 ");
        }

        @Override
        public void notifyContinueToUseSuccess() {
            Log.d("disconnect ","notifyContinueToUseSuccess ");
            try {
                // When continued use succeeds, the sleep time is set back to 60 through the
                // service.
                myBinder.setsleeptime(60);//重新设置休眠时间
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyContinueToUseFail() {
            Log.d("disconnect ","notifyContinueToUseFail ");
            try {
                // When continued use fails, the pen is disconnected through the service.
                myBinder.disconnect();// 直接断开, 不展示弹框
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyBoundMobile(String customerId) {
            Log.d("disconnect ","notifyBoundMobile 连接失败  笔已经被尾号是 " + customerId +"手机号绑定了。");
        }

        @Override
        public void notifyModel(String model) {
            Log.d("disconnect ","notifyModel  型号 " + model);
        }

        @Override
        public void didConnectFail(String address, int status, int newState) {

        }

        @Override
        public void connectedDevice(BleDevice device) throws RemoteException {//判断系统端是否已连接了笔
            Log.d("disconnect ","connectedDevice ");
            if (!App.mDeviceConnected){
                mDeviceConnected = true;
                mDeviceName = device.getName();
                mDeviceAddress = device.getMac();
                EventBus.getDefault().post(new Events.DeviceV3Connected());
            }
        }

        @Override
        public void loadData(List<PointData> data)  {//缓存数据回调
            Log.d("disconnect ","loadData "  );
            // Cached batches are replayed through the real-time handler only when their first
            // point has page id 217. Other batches are dropped.
            if (data.get(0).getPage_id() == 217L){
                notifyRealTimePointData(data);
            }
        }

        @Override
        public void closeApp() {
            Log.d("disconnect ","closeApp " );
            // The service can close the app, which clears the activities through App.
            App.getInstance().activityClear();
        }

        @Override
        public void startScreenshot() throws RemoteException {//截取当前页面并发送给服务端
            // Sends PNG bytes of the current activity's window, built by screenshotView, back to
            // the service.
            myBinder.shareScreenshot(screenshotView());
        }

        @Override
        public void notifyScreenshotUri(String uri, long size) throws RemoteException {
            Log.d("blueDelegate","notifyScreenshotUri ");
        }

        @Override
        public void notifyDataSynchronizationMode(int mode) {

        }

        @Override
        public void notifyPageInfo(String pageInfo) {

        }

        @Override
        public void setRulerFunc(String refKeyToSet, String content) {

        }

    };
    /**
     * isLoad and isType each let one requestPaperInfo and one requestPageType run at a time. Each
     * is set when its call starts and cleared when its result or error arrives. isRequest is
     * cleared whenever a lookup ends, on any path.
     */
    private boolean isLoad = false;
    private boolean isType = false;
    public boolean isRequest = false;
    /**
     * 绑定服务接口
     */
    public ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("Scanactivity","conn+++++++++++++++  "+blueDelegateAll);
            myBinder = BBBDelegates.Stub.asInterface(service);
            BaseApplication.isBound = true;
            try {
                myBinder.addListen(blueDelegateAll);//添加监听
                myBinder.setAccessName("shufa");
             if (App.getInstance().nowAct !=null){
                myBinder.setNowPage(App.getInstance().nowAct.getLocalClassName());
             }
            } catch (RemoteException e) {
                Log.d("Scanactivity","conn+++++++++++++++  "+e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared here. myBinder keeps its last value.
            BaseApplication.isBound = false;
        }
    };

    /**
     * @Description: 获取x坐标偏移
     */
    private Float getOFFICE_X() {
        if (SPUtils.getInstance(this).contains("OFFICE_X")) {
            return SPUtils.getInstance(this).getFloat("OFFICE_X");
        }
        return 0f;
    }

    /**
     * @Description: 获取y坐标偏移
     */
    private Float getOFFICE_Y() {
        // Same as getOFFICE_X, using the "OFFICE_Y" key.
        if (SPUtils.getInstance(this).contains("OFFICE_Y")) {
            return SPUtils.getInstance(this).getFloat("OFFICE_Y");
        }
        return 0f;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created on the thread that runs onCreate, so the name and battery tasks run on that
        // thread.
        mHandler = new Handler();
        mPenAgent = PenCommAgent.GetInstance(this);
        // The listener must be set before the upload starts and before any connect, so that agent
        // callbacks reach this class.
        mPenAgent.setTQLPenSignalListener(this);
        mUploadThread.start();
    }

    /**
     * When the same address is already connected, the events are posted again without
     * reconnecting. Otherwise any previous pen is dropped and a new connect starts, and the
     * outcome comes back through onConnected or onConnectFailed.
     */
    public final void deviceConnect(String name, String mac) {
        mDeviceConnected = false;
        EventBus.getDefault().post(new Events.DeviceConnecting(name, mac));
        // mac must be non-null, since equals is called on it.
        if (mac.equals(mDeviceAddress) && mPenAgent.isConnect(mac)) {
            mDeviceConnected = true;
            EventBus.getDefault().post(new Events.DeviceConnected(name, mac));
            EventBus.getDefault().post(new Events.DeviceV2Connected());
        } else {
            if (mPenAgent.isConnect(mDeviceAddress))
                mPenAgent.disconnect(mDeviceAddress);
            mDeviceName = TextUtils.isEmpty(name) ? "SmartPen" : name;
            mDeviceAddress = mac;
            mPenAgent.connect(mac);
        }
    }

    public final void deviceDisconnect() {
        // The name and battery polls are cancelled so they do not run against a pen that is gone.
        mDeviceConnected = false;
        mHandler.removeCallbacks(mNameTask);
        mHandler.removeCallbacks(mBatteryTask);
        // The name is cleared below, so onDisconnected will not post the event: it is posted here.
        if (mPenAgent.isConnect(mDeviceAddress))
            mPenAgent.disconnect(mDeviceAddress);
        EventBus.getDefault().post(new Events.DeviceDisconnected());
        mDeviceName = null;
        mDeviceAddress = null;
    }

    public static void setmDeviceName(String mDeviceName) {
        BaseApplication.mDeviceName = mDeviceName;
    }

    public final String getDeviceName() {
        return mDeviceName;
    }

    public final String getDeviceNowAddress() {
        // Returns the address only while connected, and "" otherwise.
        if (mDeviceConnected) {
            return mDeviceAddress;
        }
        return "";
    }

    public final String getDeviceAddress() {
        return mDeviceAddress;
    }

    public static void setmDeviceAddress(String mDeviceAddress) {
        BaseApplication.mDeviceAddress = mDeviceAddress;
    }

    public final boolean isConnected() {
        // Asks the agent about the stored address rather than reading mDeviceConnected, so it can
        // disagree with that flag.
        return mPenAgent.isConnect(mDeviceAddress);
    }

    public final void requestOffline() {
        // Starts an offline data transfer on the agent.
        mPenAgent.ReqOfflineDataTransfer(true);
    }

    public final void requestOfflineDelete() {
        mPenAgent.RemoveOfflineData();
    }

    /**
     * A "isFirstConnect" key in SPUtils marks the first connection ever: that one posts
     * FirstConnect, and later ones post DeviceConnected and DeviceV2Connected. The name query is
     * scheduled 2.2 s and the battery query 2.4 s after the connect.
     */
    @Override
    public void onConnected() {
        mDeviceConnected = true;
        warned = true;
        mBatteryWarned.clear();
        if (!SPUtils.getInstance(this).contains("isFirstConnect")) {
            EventBus.getDefault().post(new Events.FirstConnect(mDeviceName, mDeviceAddress));
            SPUtils.getInstance(this).put("isFirstConnect", true);
        } else {
            EventBus.getDefault().post(new Events.DeviceConnected(mDeviceName, mDeviceAddress));
            EventBus.getDefault().post(new Events.DeviceV2Connected());
        }
        mHandler.postDelayed(mNameTask, 2200);
        mHandler.postDelayed(mBatteryTask, 2400);
    }

    @Override
    public void onDisconnected() {
        // Nothing is posted when the name is null (deviceDisconnect already posted the event),
        // when it starts with "BBB", or when the agent still reports the address as connected.
        if (mDeviceName == null || mDeviceName.startsWith("BBB"))
            return;
        else if (mPenAgent.isConnect(mDeviceAddress))
            return;

        mHandler.removeCallbacks(mNameTask);
        mHandler.removeCallbacks(mBatteryTask);
        mDeviceConnected = false;
        EventBus.getDefault().post(new Events.DeviceDisconnected());
    }

    @Override
    public void onConnectFailed() {
        // A failed connect goes through the same checks and events as a disconnect.
        onDisconnected();
    }

    @Override
    public void onReceiveDot(Dot dot) {
        // In Api.isSync mode, a dot on page 248 of book 4 only posts CheckBook(3).
        if (Api.isSync && dot.PageID == 248 && dot.BookID == 4) {
            EventBus.getDefault().post(new Events.CheckBook(3));
            return;
        }

        // In Api.isOne mode, any dot whose page is not 248 and whose book is not 4 stages its
        // position and asks for the page type. The dot is not drawn. A dot matching only one of
        // those two numbers goes on to be drawn.
        if (Api.isOne && dot.PageID != 248 && dot.BookID != 4) {//一起写
            // Same position as the drawing path below, kept as the staged pen-down for request().
            mTLastDownX = calculateX(dot) - 0.45f + getOFFICE_X();
            mTLastDownY = calculateY(dot) + 0.3f + getOFFICE_Y();
            requestPageType(dot.SectionID + "_" + dot.OwnerID + "_" + dot.BookID + "_" + dot.PageID, "");
            return;//第一次进来 先不画
        }

        // 页面切换/笔迹切换
        if (mSectionID != dot.SectionID || mOwnerID != dot.OwnerID || mBookID != dot.BookID || mPageID != dot.PageID) {
            mPageRequest = null;
            mPageResponse = null;
            if (mRealTimeDots != null) {
                if (!Api.isBIJI)
                    DbManager.getInstance().addStroke(mSectionID, mOwnerID, mBookID, mPageID, mRealTimeDots);
                mRealTimeDots = null;
            }
        }

        // 上报
        mSectionID = dot.SectionID;
        mOwnerID = dot.OwnerID;
        mBookID = dot.BookID;
        mPageID = dot.PageID;
        // 显示
        float x = calculateX(dot) - 0.45f + getOFFICE_X();
        float y = calculateY(dot) + 0.3f + getOFFICE_Y();

        if (mRealTimeDots == null) {
            mLastDownX = x;
            mLastDownY = y;
            dot.type = Dot.DotType.PEN_DOWN;

            // 创建
            mRealTimeDots = new ArrayList<>();
        }
        mRealTimeDots.add(formatCoordinate(x, y, dot.force));

        if (!isOverWeight) {
            if (!Api.isDraw) {
                dots.add((new WDot(x, y, dot, mRealTimeDots)));
            }
            EventBus.getDefault().post(new Events.ReceiveDot(x, y, dot, mRealTimeDots));
        }

        // 写完
        if (dot.type == Dot.DotType.PEN_UP) {
            // 标记
            if (!Api.isBIJI)
                DbManager.getInstance().addStroke(mSectionID, mOwnerID, mBookID, mPageID, mRealTimeDots);
            if (Api.isBIJI)
                nowBijiStrokes.add(mRealTimeDots);
            nowStrokes.add(mRealTimeDots);

            mRealTimeDots = null;
        }

        // Needs a logged-in user. The ReqPageInfo made here is sent only in Api.isBIJI mode.
        // Otherwise requestPageType builds its own request, but this one still keeps mPageRequest
        // non-null, so later dots on the same page start no new lookup.
        if (mPageRequest == null && mPageResponse == null) {
            mPageRequest = new ReqPageInfo(new ReqPageInfo.Params(App.getInstance().getLoginUser().user_id, mSectionID, mOwnerID, mBookID, mPageID), BaseApplication.this, null);

            if (Api.isBIJI) {
                mPageRequest.request();
            } else {
                requestPageType(mSectionID + "_" + mOwnerID + "_" + mBookID + "_" + mPageID, "");
            }
        }
    }

    @Override
    public void onOfflineDataList(int count) {
        // The offline download is offered only when the pen reports at least one stored item.
        if (count > 0) {
            EventBus.getDefault().post(new Events.ReceiveOffline());
        }
    }

    @Override
    public void onFinishedOfflineDownload(boolean isSuccess) {
        Log.d("tag", "onFinishedOfflineDownload");
        // Posts completion at 100 whether or not the download succeeded.
        EventBus.getDefault().post(new Events.ReceiveOfflineProgress(true, 100));
    }

    @Override
    public void onReceiveOfflineStrokes(Dot dot) {
        // Downloaded history: stored for upload like a live stroke, neither drawn nor looked up.
        float x = calculateX(dot) - 0.45f + getOFFICE_X();
        float y = calculateY(dot) + 0.3f + getOFFICE_Y();
        // A PEN_DOWN, or a missing list, starts a new offline stroke.
        if (mOfflineDots == null || dot.type == Dot.DotType.PEN_DOWN)
            mOfflineDots = new ArrayList<>();
        mOfflineDots.add(formatCoordinate(x, y, dot.force));

        // 写完
        if (dot.type == Dot.DotType.PEN_UP) {
            // Saved with the dot's own page ids rather than the live page fields, so offline
            // strokes do not disturb the current page.
            DbManager.getInstance().addStroke(dot.SectionID, dot.OwnerID, dot.BookID, dot.PageID, mOfflineDots);
            mOfflineDots = null;
        }
    }

    @Override
    public void onReceiveOfflineProgress(int progress) {
        Log.d("tag", "onReceiveOfflineProgress i" + progress);
        // The false flag marks a progress update. onFinishedOfflineDownload posts true at 100.
        EventBus.getDefault().post(new Events.ReceiveOfflineProgress(false, progress));
    }

    @Override
    public void onStartOfflineDownload(boolean isSuccess) {

    }

    @Override
    public void onStopOfflineDownload(boolean isSuccess) {

    }

    @Override
    public void onReceivePenName(String penName) {
        // Replaces the stored name with the one the pen reports. onDisconnected checks this name.
        mDeviceName = penName;
    }

    @Override
    public void onReceivePenTime(long time) {

    }

    @Override
    public void onReceivePenAutoOffTime(int minutes) {

    }

    @Override
    public void onReceivePenMcuVersion(String version) {

    }

    @Override
    public void onReceivePenMemory(int used) {

    }

    @Override
    public void onReceivePenBtFirmware(String firmware) {

    }

    @Override
    public void onReceivePenAutoPowerOnModel(boolean on) {

    }

    @Override
    public void onReceivePenLedConfig(int color) {

    }

    @Override
    public void onReceivePenHandwritingColor(int color) {

    }

    @Override
    public void onReceivePenSensitivity(int sensitivity) {

    }

    @Override
    public void onReceivePenBeepModel(boolean on) {

    }

    @Override
    public void onReceivePresssureValue(int minPressure, int maxPressure) {

    }

    @Override
    public void onReceivePenDotType(int type) {

    }

    @Override
    public void onPenBeepSetUpResponse(boolean isSuccess) {

    }

    @Override
    public void onPenAutoShutdownSetUpResponse(boolean isSuccess) {

    }

    @Override
    public void onPenFactoryResetSetUpResponse(boolean isSuccess) {

    }

    @Override
    public void onPenTimetickSetupResponse(boolean isSuccess) {

    }

    @Override
    public void onPenAutoPowerOnSetUpResponse(boolean isSuccess) {

    }

    @Override
    public void onPenChangeLedColorResponse(boolean isSuccess) {

    }

    @Override
    public void onPenNameSetupResponse(boolean isSuccess) {

    }

    @Override
    public void onPenLedConfigResponse(boolean isSuccess) {

    }

    @Override
    public void onPenSensitivitySetUpResponse(boolean isSuccess) {

    }

    @Override
    public void onPenContinueOfflineDataTransferResponse(boolean isSuccess) {

    }

    @Override
    public void onPenPauseOfflineDataTransferResponse(boolean isSuccess) {

    }

    @Override
    public void onPenDeleteOfflineDataResponse(boolean isSuccess) {

    }

    @Override
    public void onPenDotTypeResponse(boolean isSuccess) {

    }

    @Override
    public void onException(BLEException e) {

    }

    @Override
    public void onReceivePenBattery(int battery, boolean isCharging) {
        // Each report pushes the next battery poll 60 s into the future.
        mHandler.removeCallbacks(mBatteryTask);
        mHandler.postDelayed(mBatteryTask, 60000);

        mPenBattery = battery + "";

        if (battery > 20) {
            warned = true;
        } else {
            // The warning is posted only if isFastClick reports more than 800 ms since its last
            // pass. Otherwise warned stays true and the next low report can post it.
            if (warned) {
                if (!isFastClick()) {
                    warned = false;
                    EventBus.getDefault().post(new Events.ReceiveDeviceBattery(battery, warned));
                }
            }
        }
    }

    @Override
    public void onReceivePenMac(String mac) {
        // The MAC address is posted through the ReceiveDeviceName event.
        EventBus.getDefault().post(new Events.ReceiveDeviceName(mac));
    }

    @Override
    public void onWriteCmdResult(int code) {

    }

    /**
     * Whole part plus hundredths: x = 67 and fx = 59 give 67.59.
     */
    private float calculateX(Dot dot) {
        return dot.fx / 100f + dot.x;
    }

    /**
     * The same as calculateX, then 0.5 lower: y = 67 and fy = 59 give 67.09. Callers add their own
     * shift on top of this.
     */
    private float calculateY(Dot dot) {
        return dot.fy / 100f + dot.y - 0.5f;
    }

    /**
     * Two decimals for x and y, and the force as an integer. Locale.US keeps '.' as the decimal
     * mark. For example 9.8, 67.09 and 35 give "9.80,67.09,35".
     */
    private String formatCoordinate(float x, float y, int force) {
        return String.format(Locale.US, "%1$.2f,%2$.2f,%3$d", x, y, force);
    }

    /**
     * Puts a known page in place without a lookup: the section is fixed at 1 and the given data
     * becomes the cached response, so onReceiveDot starts no request. The open stroke is set to
     * null, so the next point begins a new one.
     */
    public void setPage(int oid, int bid, int pid, ReqPageInfo.Data data, float lastX, float lastY) {
        mSectionID = 1;
        mOwnerID = oid;
        mBookID = bid;
        mPageID = pid;
        mPageRequest = null;
        mPageResponse = data;
        mLastDownX = lastX;
        mLastDownY = lastY;
        mRealTimeDots = null;
    }

    /**
     * Forgets the current and staged page so the next point triggers a new lookup. mRealTimeDots
     * and the isLoad/isType guards are left as they are.
     */
    public void resetPage() {
        mPageRequest = null;
        mPageResponse = null;
        mSectionID = -1;
        mOwnerID = -1;
        mBookID = -1;
        mPageID = -1;
        pageBBB_Id = -1;
        oldBBB_Id = -1;
        mTSectionID = -1;
        mTOwnerID = -1;
        mTBookID = -1;
        mTPageID = -1;
    }

    public int getSectionID() {
        return mSectionID;
    }

    public int getOwnerID() {
        return mOwnerID;
    }

    public int getBookID() {
        return mBookID;
    }

    public int getPageID() {
        return mPageID;
    }

    public ReqPageInfo.Data getPageInfo() {
        return mPageResponse;
    }

    public ArrayList<String> getLastStroke() {
        return mRealTimeDots;
    }

    public float getLastDownX() {
        return mLastDownX;
    }

    public float getLastDownY() {
        return mLastDownY;
    }

    /**
     * Sends the staged page from onReceiveDot or requestPaperInfo as a ReqPageInfo. The result
     * goes to onResponse. It needs a logged-in user, and the mT* fields stay at -1 unless
     * something has staged them.
     */
    public void request() {
        mSectionID = mTSectionID;
        mOwnerID = mTOwnerID;
        mBookID = mTBookID;
        mPageID = mTPageID;
        mLastDownX = mTLastDownX;
        mLastDownY = mTLastDownY;
        mPageRequest = new ReqPageInfo(new ReqPageInfo.Params(App.getInstance().getLoginUser().user_id, mSectionID, mOwnerID, mBookID, mPageID), BaseApplication.this, null);
        mPageRequest.request();
    }

    /**
     * Always renders two decimals, so the digits after the '.' are hundredths. Callers parse them
     * into the integer fraction field, and calculateX/calculateY divide it by 100 again. Example:
     * 67.5853 becomes "67.59", giving x = 67 and fx = 59. Locale.US keeps the '.' that callers
     * split on.
     */
    private String formatCoordinate(float f) {
        return String.format(Locale.US, "%1$.2f", f);
    }

    private void requestPaperInfo(int type, String paperId, int paper_type, float _x, float _y) {
        // Only one paper lookup runs at a time. Calls made while one is in flight are dropped, not
        // queued.
        if(isLoad){
            return;
        }
        isLoad = true;
        // The reply's Sonp must be "section_owner_book_page". A null value, or one without '_', is
        // ignored apart from releasing the guard.
        MainVM.INSTANCE.getPaperInfo(type, paperId, paper_type, new DesCallBack<bbbBean>(){

            @Override
            public void failed(Throwable e) {
                isLoad = false;
                isRequest = false;
            }

            @Override
            public void success(bbbBean bean) {
                isLoad = false;
                if (bean.getSonp() != null && bean.getSonp().contains("_")) {
                    String[] keys = bean.getSonp().split("_");
                    // In Api.isOne mode the page is not applied yet. The pen-down is converted to
                    // page units and staged in mTLastDownX/Y, and the page type is checked with
                    // the paper id passed along.
                    if (Api.isOne) {//一起写

                        Dot dot = new Dot();
                        float sx = (_x+3)/1.524f;//实时换算久单位
                        String new_x = formatCoordinate(sx);
                        if (new_x.contains(".")) {//"."这个点不存在就看成整数
                            int posDot = new_x.indexOf(".");
                            dot.x = Integer.parseInt(new_x.substring(0, posDot));
                            dot.fx = Integer.parseInt(new_x.substring(posDot + 1));
                        } else {
                            dot.x = (int) _x;
                            dot.fx = 0;
                        }
                        float sy = _y /1.524f;//实时换算久单位
                        String new_y = formatCoordinate(sy);
                        if (new_y.contains(".")) {//"."这个点不存在就看成整数
                            int posDot = new_y.indexOf(".");
                            dot.y = Integer.parseInt(new_y.substring(0, posDot));
                            dot.fy = Integer.parseInt(new_y.substring(posDot + 1));
                        } else {
                            dot.y = (int) _y;
                            dot.fy = 0;
                        }
                        // Same final shift as the real-time path: calculateY subtracts 0.5, so the
                        // net change is +0.1.
                        mTLastDownX = calculateX(dot);
                        mTLastDownY = calculateY(dot) + 0.6f;
                        requestPageType(bean.getSonp(), paperId);
                    } else {
                        // In other modes the live page fields are set at once, which lets the
                        // delegates draw later batches on this page.
                        mSectionID = Integer.parseInt(keys[0]);
                        mOwnerID = Integer.parseInt(keys[1]);
                        mBookID = Integer.parseInt(keys[2]);
                        mPageID = Integer.parseInt(keys[3]);
                        requestPageType(bean.getSonp(), "");
                    }
                }
            }
        });
    }

    private void requestPageType(String pageId, String bbbId) {
        // Only one page-type lookup runs at a time. A call that finds one running is dropped.
        if (isType) {
            isRequest = false;
            return;
        }
        isType = true;
        // isJMG is read right after checkJMG returns, so it holds whatever value the check has set
        // by that moment.
        checkJMG(pageId);//检测本子使用权限
        if (isJMG) {
            isRequest = false;
            isType = false;
            return;
        }
        new ReqPageType(new ReqPageType.Params(pageId, App.getInstance().getLoginUser().user_id), new BaseResponse<ReqPageType.Data>() {
            @Override
            public void onResponseError(BaseRequest request) {
                isType = false;
                isRequest = false;
            }

            @Override
            public void onResponse(BaseRequest request, ReqPageType.Data response) {
                isType = false;
                String[] keys = pageId.split("_");
                // For any book type other than 3: if App's nowStudy is 3, CheckBook is posted with
                // the page and paper ids and nothing is fetched. Otherwise page info is requested
                // for the four ids in pageId.
                if (response.bookType != 3) {// 非自研页码
                    if (App.getInstance().nowStudy == 3) {
                        EventBus.getDefault().post(new Events.CheckBook(response.bookType, pageId, bbbId));
                        isRequest = false;
                        return;
                    }

                    bookType = response.bookType;
                    mPageRequest = new ReqPageInfo(new ReqPageInfo.Params(App.getInstance().getLoginUser().user_id, Integer.parseInt(keys[0]), Integer.parseInt(keys[1]), Integer.parseInt(keys[2]), Integer.parseInt(keys[3])), BaseApplication.this, null);
                    mPageRequest.request();
                } else {
                    // For book type 3: in Api.isSync mode a toast is shown and nothing is fetched.
                    // In Api.isOne mode a ReqPageInfo is staged but not sent. In all other modes
                    // OneWordActivity is opened.
                    bookType = response.bookType;
                    if (Api.isSync) {//跟读
                        ToastUtils.showShort("请使用正确的本子书写哦~");
                        isRequest = false;
                        return;
                    }
                    if (Api.isOne) {//一起写
                        if (mPageRequest ==null) {
                            // Created only if none is pending, and not sent here. The ReqPageInfo
                            // in mPageRequest is compared against each response in onResponse.
                            mPageRequest = new ReqPageInfo(new ReqPageInfo.Params(App.getInstance().getLoginUser().user_id, Integer.parseInt(keys[0]), Integer.parseInt(keys[1]), Integer.parseInt(keys[2]), Integer.parseInt(keys[3])), BaseApplication.this, null);
                        }
                    } else {
                        isRequest = false;

                            // NEW_TASK is needed because the activity is started from the
                            // Application context.
                            Intent intent = new Intent(App.getContext(), OneWordActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent);
                    }
                }
            }
        }, null).request();
    }

    private void checkJMG (String bookID) {
        // Sends the page key, pen address and both user ids. Return code "400" sets isJMG and
        // shows the server message, any other code clears it, and a request error leaves it
        // unchanged.
        new ReqCheckUserBookRoles(new ReqCheckUserBookRoles.Params(bookID, mDeviceAddress,  ""+App.getInstance().getLoginUser().user_id, SPUtils.getInstance(getApplicationContext()).getUserId()), new BaseResponse<BaseData>() {
            @Override
            public void onResponse(BaseRequest request, BaseData response) {
                if (response.return_code.equals("400")) {
                    isJMG = true;
                    ToastUtils.showShort(response.return_msg);
                }else {
                    isJMG = false;
                }
            }

            @Override
            public void onResponseError(BaseRequest request) {

            }
        },null).request();
    }

    @Override
    public void onResponse(BaseRequest request, ReqPageInfo.Data response) {
        isRequest = false;
        // Results from any request other than the current mPageRequest are ignored.
        if (request != mPageRequest)
            return;

        if (response != null) {
            if (isJMG) {
                return;
            }

            // For "1052", StudyOverweight is posted and mPageRequest stays set. Until it is reset,
            // onReceiveDot starts no lookup and the upload thread keeps pausing.
            if ("1052".equals(response.return_code)) {
                EventBus.getDefault().post(new Events.StudyOverweight(response.return_msg));
            } else if ("success".equals(response.return_code)) {
                // On success the response is cached and the lookup released, the page id is
                // remembered in oldBBB_Id, and a null ReceiveError is posted to clear any shown
                // error.
                mPageRequest = null;
                mPageResponse = response;
                oldBBB_Id = pageBBB_Id;
                EventBus.getDefault().post(new Events.ReceiveError(null));
                // In Api.isBIJI mode BijiChangeActivity is opened, and neither page-refresh event
                // is posted.
                if (Api.isBIJI) {
                    Intent intent = new Intent(BaseApplication.this, BijiChangeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;
                }
                // Book type 3 refreshes the open one-word page. Other types close it and open
                // ReviewV2Activity.
                if (bookType ==3) {
                    EventBus.getDefault().post(new Events.OneRefresh());//一起写刷新页面
                }else {
                    EventBus.getDefault().post(new Events.OneClose());
                    Intent intent = new Intent(BaseApplication.this, ReviewV2Activity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                }

            } else {
                // Any other return code drops the lookup so the next dot retries it, and the
                // page-version message is posted.
                mPageRequest = null;
                mPageResponse = null;
                EventBus.getDefault().post(new Events.ReceiveError("请使用最新版的书法字帖哦~"));

            }

        } else {
            // A null response is handled like a request error.
            mPageRequest = null;
            mPageResponse = null;
            EventBus.getDefault().post(new Events.ReceiveError(getString(R.string.form_error_message)));
        }
    }

    @Override
    public void onResponseError(BaseRequest request) {
        // Clearing both fields lets the next dot in onReceiveDot start a new lookup.
        isRequest = false;
        if (request != mPageRequest)
            return;

        mPageRequest = null;
        mPageResponse = null;
        EventBus.getDefault().post(new Events.ReceiveError(getString(R.string.form_error_message)));
    }

    public void bind3Bang() {
        // The service is found by action and package. The conn callbacks complete the setup.
        Intent intent = new Intent();
        intent.setAction("alauncher.cn.xplauncher.server.AidlServer");
        intent.setPackage("alauncher.cn.xplauncher");
        this.bindService(intent, conn, BIND_AUTO_CREATE);
        // Starts the upload thread only if it is not already running.
        if (!mUploadThread.isAlive())
            mUploadThread.start();
    }
    /**
     * Set in onServiceConnected. Every blueDelegateAll callback that talks to the service uses it.
     */
    public BBBDelegates myBinder;  // 蓝牙服务端接口
    public void  onDes() {
        // The listener is removed and the service unbound only while bound, so a second call does
        // nothing. The connected flag is cleared in every case.
        if (isBound) {
            isBound= false;
            try {
                Log.d("onDestroy", "调用了 myBinder.removeListen");
                myBinder.removeListen(blueDelegateAll);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // 解绑服务
            unbindService(conn);
        }

        App.mDeviceConnected=false;
    }

    private byte[] screenshotView() {
        View view = App.getInstance().getNowAct().getWindow().getDecorView();
        // Needs a laid-out view: Bitmap.createBitmap throws for a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The PNG format ignores the quality argument, and the bytes are returned in full.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    private long lastClickTime;
    /**
     * Returns true for calls within 800 ms of the last call that returned false. Only calls that
     * return false move the timestamp. For example, calls at 0, 500 and 900 ms return false, true,
     * false.
     */
    public boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
