/*
 * Holds process-wide state for the app. On start it sets up toasts, permissions, the cloud upload
 * client, MMKV, the HTTP client and crash reporting, and it restores the stored pen thickness and
 * logged-in user. Settings and the user live in one private SharedPreferences file, opened lazily
 * through getConfig. Thickness is also kept in a field, while the password and pending version
 * info are kept only in fields. Activities report their create, resume and destroy calls so an
 * ordered list tracks which one is on top, and activityCreate shows an update dialog only after
 * setVersionInfo has stored newer version info. Screens reach all of this through the static
 * getInstance.
 */
package com.nordeza.aishufa.word;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nordeza.aishufa.R;
import com.nordeza.aishufa.request.ReqPageInfo;
import com.nordeza.aishufa.request.ReqSysVersion;
import com.nordeza.aishufa.request.ReqUserLogin;
import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.requestNet.download.ReleaseServer;
import com.nordeza.aishufa.requestNet.download.RequestHandler;
import com.nordeza.aishufa.word.activities.HelloActivity;
import com.hjq.http.EasyConfig;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.hjq.toast.style.BlackToastStyle;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.tqltech.tqlpencomm.bean.ElementCode;
import com.tqltech.tqlpencomm.bean.PenStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.OkHttpClient;

public class App extends BaseApplication
{

    public static ReqPageInfo.RangeInfo rangeInfo;
    private static final String KEY_CONFIG = "config";
    private static final String KEY_CONFIG_USER = "data_user";
    private static final String KEY_CONFIG_DEVICE_NAME = "device_name";
    private static final String KEY_CONFIG_DEVICE_ADDRESS = "device_address";
    private static final String KEY_CONFIG_LEVEL = "level";
    private static final String KEY_CONFIG_THICKNESS = "thickness";
    private static final String KEY_CONFIG_SPEED = "speed";
    private static final String KEY_CONFIG_PASSWORD = "password";
    private static final String KEY_CONFIG_ACCOUNT = "account";
    /**
     * Set in onCreate; both static getters return null until then.
     */
    private static App instance;
    private SharedPreferences mConfig;
    /**
     * These stay 0 and null if the package lookup in onCreate fails.
     */
    private int mVersionCode;
    private String mVersionName;

    //得到application对象
    public static Context getContext()
    {
        return instance;
    }

    public static App getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        // Assigned before super.onCreate() so that any code reached from there that calls
        // getInstance() or getContext() gets this object instead of null.
        instance = this;
        super.onCreate();
        //初始化吐司工具类
        ToastUtils.init(this);
        //设置居中
        ToastUtils.setGravity(Gravity.CENTER);
        //设置背景颜色
        ToastUtils.setStyle(new BlackToastStyle());
        XXPermissions.setScopedStorage(true);
        try
        {
            PackageInfo pkgInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            // versionCode is the integer that setVersionInfo compares server versions against.
            mVersionCode = pkgInfo.versionCode;
            mVersionName = pkgInfo.versionName;
        }
        catch (Exception ignored)
        {
        }

        // Thickness is cached in mThickness so getThickness needs no preference read; the default
        // of 3 applies until setThickness first stores a value.
        mThickness = getConfig().getInt(KEY_CONFIG_THICKNESS, 3);
        String userJson = getConfig().getString(KEY_CONFIG_USER, null);
        // Only a non-empty stored JSON string is parsed; otherwise mUser stays null until setUser
        // is called.
        if (!TextUtils.isEmpty(userJson))
        {
            mUser = JSON.parseObject(userJson, ReqUserLogin.UserBean.class);
        }

        init();

    }


    /**
     * Called at the end of onCreate, after the stored thickness and user have been read.
     */
    public void init()
    {
        configuration();

        //集成存储
        MMKV.initialize(this);
        //Http
        ReleaseServer releaseServer = new ReleaseServer();
        //Okhttp初始化配置
        OkHttpClient client = new OkHttpClient.Builder()
                .build();
        // Each request made through this global configuration goes to ReleaseServer and uses
        // RequestHandler with this application as its context, and a failed request is retried
        // once with a retry time of 2000.
        EasyConfig.with(client)

                .setServer(releaseServer)
                .setHandler(new RequestHandler(this))
                .setRetryCount(1)
                .setRetryTime(2000)
                .into();

        initBugly();
    }


    /**
     * These pen callbacks override the base class, and this one and every one below have empty
     * bodies, so the application ignores these events.
     */
    @Override
    public void onPenWriteCustomerIDResponse(boolean isSuccess)
    {
        //写入编码
    }

    @Override
    public void onReceiveElementCode(ElementCode codebean)
    {
    }

    @Override
    public void onReceivePenCustomer(String custom)
    {
    }

    @Override
    public void onReceivePenEnableLed(boolean ledEnable)
    {
    }

    @Override
    public void onReceivePenType(String penType)
    {
    }

    @Override
    public void onReceivePenTypeInt(int penType)
    {
    }

    @Override
    public void onReceivePenAllStatus(PenStatus penStatus)
    {
    }

    @Override
    public void onReceivePenDataType(byte m_Type)
    {
    }

    @Override
    public void onWritePenSaveOfflineDataResponse(boolean isSuccess)
    {
    }

    private void configuration()
    {

        // With these sizes a 1,048,576-byte file is above the 524,288-byte threshold and is sent
        // as four 262,144-byte chunks, while a 400,000-byte file is sent in one piece.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)         //分片上传时，每片的大小
                .putThreshhold(512 * 1024)     // 启用分片上传阀值
                .connectTimeout(10)          // 链接超时，单位秒
                .responseTimeout(60)          // 服务器响应超时，单位秒
                .zone(Api.UP_ZONE)                 // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                .build();
        // One client is shared through the public uploadManager field for the whole process.
        uploadManager = new UploadManager(config);

    }

    /**
     * 七牛云上传
     */
    public UploadManager uploadManager;

    private void initBugly()
    {
        // 初始化Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    /**
     * 获取版本号
     */
    public int getVersionCode()
    {
        return mVersionCode;
    }

    /**
     * 获取版本名
     */
    public String getVersionName()
    {
        return mVersionName;
    }


    /**
     * Activity 栈
     */
    private ArrayList<BaseActivity> activities = new ArrayList<>();

    /**
     * Records a new activity and, if setVersionInfo has stored a newer version, shows the update
     * dialog on it; HelloActivity is skipped, so only screens created later show the dialog.
     */
    public void activityCreate(BaseActivity activity)
    {
        activities.add(activity);

        ReqSysVersion.VersionBean versionBean = mVersionInfo;
        if (versionBean == null || activity instanceof HelloActivity)
        {
            return;
        }

        activity.showUpdateDialog(versionBean);
    }

    public void activityResume(BaseActivity activity)
    {
        // Removing and then re-adding moves the activity to the end of the list, which is the
        // position activityNotTop and getNowAct treat as the top.
        activities.remove(activity);
        activities.add(activity);

        // nowAct is only assigned here, so it holds the last resumed activity; getNowAct instead
        // reads the end of the list, which activityDestroy keeps current.
        nowAct = activity;
    }

    public void activityDestroy(BaseActivity activity)
    {
        activities.remove(activity);
    }

    public void activityClear()
    {
        // Each tracked activity has its dialogs cleared before it is finished; this loop itself
        // removes no entries from the list.
        for (BaseActivity activity : activities)
        {
            activity.dialogClear();
            activity.finish();
        }
    }

    public boolean activityNotTop(BaseActivity activity)
    {
        int size = activities.size();
        // With no tracked activity, every activity counts as not on top, so the result is true.
        if (size == 0)
        {
            return true;
        }
        // Compared by reference against the last entry in the list.
        return activity != activities.get(size - 1);
    }

    public Activity getNowAct()
    {
        int size = activities.size();
        if (size == 0)
        {
            return null;
        }
        return activities.get(size - 1);
    }

    public Activity nowAct;

    private Toast toast;

    public void showToast(int resId)
    {
        showToast(getString(resId));
    }

    public void showToast(String words)
    {
        // A single Toast is created on first use and then reused, with its text reset on each
        // call.
        if (toast == null)
        {
            toast = Toast.makeText(this, words, Toast.LENGTH_SHORT);
        }
        // The literal "success" is replaced by the localized request_success string; any other
        // text is shown as given.
        toast.setText("success".equals(words) ? getResources().getString(R.string.request_success) : words);
        toast.show();
    }

    private SharedPreferences getConfig()
    {
        // Opened on first use and cached; the first call comes from onCreate.
        if (mConfig == null)
        {
            mConfig = getSharedPreferences(KEY_CONFIG, Context.MODE_PRIVATE);
        }
        return mConfig;
    }

    public String getAccount()
    {
        return getConfig().getString(KEY_CONFIG_ACCOUNT, null);
    }

    public void setAccount(String account)
    {
        // An empty or null account deletes the key, so getAccount then returns null rather than an
        // empty string.
        if (TextUtils.isEmpty(account))
        {
            getConfig().edit().remove(KEY_CONFIG_ACCOUNT).apply();
        }
        else
        {
            getConfig().edit().putString(KEY_CONFIG_ACCOUNT, account).apply();
        }
    }

    private String mPassword;

    public String getPassword()
    {
        return mPassword;
    }

    /**
     * Kept in memory only, never in the preferences (plain text there); null or empty gives null
     * again. A password an earlier version stored there is removed.
     */
    public void setPassword(String password)
    {
        mPassword = TextUtils.isEmpty(password) ? null : password;
        getConfig().edit().remove(KEY_CONFIG_PASSWORD).apply();
    }

    private ReqUserLogin.UserBean mUser;
    /**
     * These mutable static fields are shared by the whole process and return to these starting
     * values whenever the process restarts.
     */
    public static int IS_PEN = 0;
    public static int toDaySum = 0;
    public static int toSum = 0;
    public static int page_id = -1;
    public static boolean isConnected = false;
    public ReqUserLogin.UserBean getLoginUser()
    {
        return mUser;
    }

    public void setUser(ReqUserLogin.UserBean user)
    {
        // The user is stored as JSON so that onCreate can restore it on the next launch; null
        // removes the entry, and the next launch then starts with no user.
        mUser = user;
        if (mUser == null)
        {
            getConfig().edit().remove(KEY_CONFIG_USER).apply();
        }
        else
        {
            getConfig().edit().putString(KEY_CONFIG_USER, JSON.toJSONString(mUser)).apply();
        }
    }

    public String getDeviceNameCache()
    {
        return getConfig().getString(KEY_CONFIG_DEVICE_NAME, null);
    }

    public void setDeviceNameCache(String deviceName)
    {
        // Passing null to putString has the same effect as removing the key.
        getConfig().edit().putString(KEY_CONFIG_DEVICE_NAME, deviceName).apply();
    }

    public String getDeviceAddressCache()
    {
        return getConfig().getString(KEY_CONFIG_DEVICE_ADDRESS, null);
    }

    public void setDeviceAddressCache(String deviceAddress)
    {
        getConfig().edit().putString(KEY_CONFIG_DEVICE_ADDRESS, deviceAddress).apply();
    }

    public int getLevel()
    {
        // Defaults to 1 when no level has ever been stored.
        return getConfig().getInt(KEY_CONFIG_LEVEL, 1);
    }

    public void setLevel(int level)
    {
        getConfig().edit().putInt(KEY_CONFIG_LEVEL, level).apply();
    }

    public boolean getSpeed()
    {
        // Defaults to true; the speed switch in HomeworkInfoActivity reads and writes this flag.
        return getConfig().getBoolean(KEY_CONFIG_SPEED, true);
    }

    public void setSpeed(boolean speed)
    {
        getConfig().edit().putBoolean(KEY_CONFIG_SPEED, speed).apply();
    }

    private int mThickness;

    public int getThickness()
    {
        return mThickness;
    }

    public void setThickness(int thickness)
    {
        // The cached field and the stored value are updated together, so getThickness and the next
        // launch agree; HomeworkInfoActivity keeps the value within 1 to 6, but this setter checks
        // no range.
        mThickness = thickness;
        getConfig().edit().putInt(KEY_CONFIG_THICKNESS, thickness).apply();
    }

    private ReqSysVersion.VersionBean mVersionInfo;

    public void setVersionInfo(ReqSysVersion.VersionBean versionBean)
    {
        // Null clears any pending update info.
        if (versionBean == null)
        {
            mVersionInfo = null;
            return;
        }
        try
        {
            // client_version is parsed as a float and compared with the integer version code: with
            // a code of 11, "12" is stored, while "11" or "10.5" is ignored.
            if (Float.parseFloat(versionBean.client_version) <= getVersionCode())
            {
                return;
            }
        }
        catch (Exception ignored)
        {
            // A missing or unparsable client_version is ignored and leaves any earlier stored info
            // unchanged.
            return;
        }

        // Only a version greater than the installed one reaches this line; activityCreate then
        // shows it on each later non-HelloActivity screen.
        mVersionInfo = versionBean;
    }

    /**
     * Runs when the class loads, before any refresh layout exists; the header lambda reads
     * App.getInstance() only when a layout asks for a header, by which time onCreate has set the
     * instance.
     */
    static
    {

        //设置全局颜色样式，必须放在布局Layout之前才生效，否则无效
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) ->
        {
            layout.setPrimaryColorsId(R.color.c272727);
            return new ClassicsHeader(context).setTimeFormat(new SimpleDateFormat(App.getInstance().getResources().getString(R.string.refresh_date), Locale.getDefault()));
        });

        //经典的Classics Footer 需要配置 drawable 尺寸
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) ->
        {
            return new ClassicsFooter(context).setDrawableSize(20);
        });


    }

}
