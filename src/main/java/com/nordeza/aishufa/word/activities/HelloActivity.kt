/*
 * Runs the launch screen, which first gets consent to the service terms, then checks the server
 * for a newer app package and finally sends the user to the main or login screen. On first start a
 * privacy dialog must be accepted; on later starts the stored consent key skips it. The version
 * check either goes straight to jump() or shows an update dialog that asks for storage permission,
 * downloads the package with progress in the dialog and a notification, and hands the file to the
 * system installer. The downloaded file's path is kept in SharedPreferences, so the next launch
 * can offer to install the same version again without downloading it. The path, the update dialog
 * and the last file sent to install() are kept in fields that these callbacks share.
 */
package com.nordeza.aishufa.word.activities

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.aishufa.R
import com.nordeza.aishufa.dialog.UpdateVersionDialog
import com.nordeza.aishufa.dialog.UpdateVersionDialog.onClickListenerForce
import com.nordeza.aishufa.dialog.UpdateVersionDialog.onClickListenerInstall
import com.nordeza.aishufa.dialog.UpdateVersionDialog.onClickListenerNoForce
import com.nordeza.aishufa.download.DUtil
import com.nordeza.aishufa.pojo.AppNewVersionBean
import com.nordeza.aishufa.requestNet.Api
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.ui.activities.WebInfoActivity
import com.nordeza.aishufa.ui.view.PrivacyDialog
import com.nordeza.aishufa.ui.view.PrivacyDialog.ClickInterface
import com.nordeza.aishufa.utils.SDCardUtils
import com.nordeza.aishufa.utils.SPUtils
import com.nordeza.aishufa.v2.MainV2Activity
import com.nordeza.aishufa.word.App
import com.nordeza.aishufa.word.BaseActivity
import com.nordeza.aishufa.download.callback.SimpleDownloadCallback
import com.nordeza.aishufa.download.ui.NotificationUtil
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

import java.io.File

/**
 * The only entry points are onCreate and the dialog callbacks. Every path that does not stop at an
 * install prompt ends in jump(), which finishes this activity.
 */
class HelloActivity : BaseActivity() {
    /**
     * The file last passed to install() once it exists on disk; onRequestPermissionsResult reads
     * it back to retry the install.
     */
    private var appfile: File? = null

    /**
     * Holds whichever permission alert was shown last, from either noPermission() or
     * noInstallPermission(), so it can be dismissed later.
     */
    var dialogNoPermission: AlertDialog? = null
    /**
     * Set by checkVersion() or update() and set to null in onDestroy(); download callbacks use
     * null-safe calls because the screen may be gone by the time they arrive.
     */
    internal var updateVersionDialog: UpdateVersionDialog? = null

    /**
     * Path of a package downloaded on an earlier run, read from the "app_path" preference; an
     * empty value means there is nothing to offer for install.
     */
    private var path = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //白底黑字
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setContentView(R.layout.activity_hello)
        val mContext: Context = this@HelloActivity
        // The path must be loaded before requestVersion(), because isInstall() compares it against
        // the version the server returns.
        if (SPUtils.getInstance(mContext)!!.contains("app_path")) {
            path = SPUtils.getInstance(mContext)!!.getString("app_path")
        }
        //条款界面
        if (SPUtils.getInstance(mContext)!!.contains("is_one_install")) {
            // Only the presence of the key counts as prior consent; its stored value is never
            // read.
            requestVersion()
        } else {
            showPrivacyDialog(mContext)
        }
    }

    //用户协议和用户隐私弹框
    private fun showPrivacyDialog(context: Context) {
        // The text must contain exactly two 《 marks, the first before the user agreement title and
        // the second before the privacy policy title, because the span positions below are found
        // by searching for them.
        val protocol =
            ("欢迎您使用" + getString(R.string.app_name)
                    + "相关服务！为使用" + getString(R.string.app_name)
                    + "的相关服务，您务必阅读《" + getString(R.string.app_name)
                    + "用户协议》和《隐私政策》以及开通或使用某项服务的单独协议，并选择“同意”按钮。限制、免责条款可能以加粗形式提醒您注意。尤其是:\n"
                    + "1.我们对您的个人信息的收集/保护/使用/对外提供/保护等规则条款，以及您的用户权利等条款;\n"
                    + "2.约定我们的限制责任、免责条款。\n"
                    + "您点击“同意”的行为即表示您已阅读完毕并同意以上协议的全部内容")
        val sp = SpannableStringBuilder(protocol)

        // 关键步骤：将指定片段变成： 可以点击的超链接
        // 1) 获取要变成超链接的字符范围
        val agreementStart = protocol.indexOf("《") //  有效的开始位置
        // Searching from agreementStart + 1 skips the first 《, so this finds the one that opens
        // 《隐私政策》.
        val privacyStart = protocol.indexOf("《", agreementStart + 1)
        // 2) 给此范围的文本设置颜色
        sp.setSpan(ForegroundColorSpan(Color.parseColor("#2aaae2")), agreementStart, agreementStart + 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // 《隐私政策》 is six characters, brackets included, so this span covers the whole privacy
        // title.
        sp.setSpan(ForegroundColorSpan(Color.parseColor("#2aaae2")), privacyStart, privacyStart + 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // 3) 给此范围的文本设置 点击响应事件
        sp.setSpan(object : ClickableSpan() {
            //自定义点击事件
            override fun onClick(widget: View) {
                // WebInfoActivity gets the page address under the "url" key, here the user
                // agreement address from Api.
                val bundle = Bundle()
                bundle.putString("url", Api.AGREEMENT_URL)
                startActivity(
                    Intent(
                        this@HelloActivity,
                        WebInfoActivity::class.java
                    ).putExtras(bundle)
                )
            }

            // Without this override a ClickableSpan is drawn underlined in the default link
            // colour; here it keeps the same blue as the colour span.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false //去除超链接的下划线
                ds.color = Color.parseColor("#2aaae2")
            }
        }, agreementStart, agreementStart + 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // Same as the agreement link, but it opens Api.PRIVACY_URL and covers the privacy title
        // range.
        sp.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("url", Api.PRIVACY_URL)
                startActivity(
                    Intent(
                        this@HelloActivity,
                        WebInfoActivity::class.java
                    ).putExtras(bundle)
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false //去除超链接的下划线
                ds.color = Color.parseColor("#2aaae2")
            }
        }, privacyStart, privacyStart + 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // Range 0 to 6 greys out the whole six-character refuse label.
        val cancelText = SpannableStringBuilder("不同意并退出")
        cancelText.setSpan(ForegroundColorSpan(Color.parseColor("#969696")), 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // The last two arguments are the confirm and cancel labels; the cancel label is passed as
        // styled text so it keeps its grey colour.
        val privacyDialog = PrivacyDialog(context, "用户服务协议和隐私条款提示", sp, "同意", cancelText)
        privacyDialog.show()
        // With cancelling turned off, the dialog can only be closed through the two buttons, so
        // every run ends either in doCofirm or in doCancel.
        privacyDialog.setCancelable(false)
        privacyDialog.setClickListener(object : ClickInterface {
            // The order matters: the consent key is written first so later launches skip this
            // dialog, App.init() runs before any network call, and only then does the version
            // check start.
            override fun doCofirm() {
                //sp存储第一次访问数据
                SPUtils.getInstance(applicationContext)!!.put("is_one_install", "00:00:00:00:00:00")
                //初始化服务
                App.getInstance().init()
                privacyDialog.dismiss()
                requestVersion()
            }

            // Refusing ends the activity without writing the consent key, so the dialog shows
            // again on the next launch.
            override fun doCancel() {
                privacyDialog.dismiss()
                finish()
            }
        })
    }

    /**
     * The user reaches the next screen whatever the result: no update and a failed check both go
     * to jump(), while isUpdate == 1 leads to the update dialog.
     */
    private fun requestVersion() {
        MainVM.appVersionNew(object : DesCallBack<AppNewVersionBean> {
            override fun success(mDes: AppNewVersionBean) {
                if (mDes.isUpdate == 1) {
                    checkVersion(mDes.updateData)
                } else {
                    jump()
                }
            }

            override fun failed(e: Throwable?) {
                ToastUtils.showShort("检查更新失败！")
                jump()
            }
        })
    }

    /**
     * isForce == 1 builds a dialog with only the force listener, so there is no next() handler
     * here that could call jump(); any other value goes to update(), which does offer one.
     */
    private fun checkVersion(bean: AppNewVersionBean.AndroidBean) {
        val deviceVersionName = DeviceUtils.getSDKVersionName()
        //设备黑名单
        if ("1" != bean.isAll) {
            if (bean.forceVersions != null && bean.forceVersions.size > 0) {
                bean.forceVersions.contains(deviceVersionName)
            }
        }
        if (1 == bean.isForce) {
            updateVersionDialog =
                UpdateVersionDialog(this).setVersionName(bean.versionName).setVersion(bean.versionName)
                    .setAppSize(bean.packageSize)
                    .setUpdateTime(bean.packageUpdatedTime)
                    .setContext(bean.message).setForce(true)

                    .setOnClickListenerForce(object : onClickListenerForce {
                        // Both update listeners ask for storage permission first: when it is
                        // granted, the dialog switches to its progress layout and the download
                        // starts; otherwise noPermission() runs.
                        override fun update() {
                            XXPermissions.with(this@HelloActivity)
                                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                                .request(object : OnPermissionCallback {
                                    override fun onGranted(
                                        permissions: List<String>,
                                        all: Boolean
                                    ) {
                                        // 接口版本更新，旧版本存在下载更新
                                        if (all) {
                                            updateVersionDialog!!.showDownloadLayout()
                                            // The file name joins the version name and the current
                                            // milliseconds, e.g. version 3.0 gives
                                            // gankaoshufa-3.0<millis>.apk, so each attempt writes
                                            // a new file and isInstall() can find the version in
                                            // the path.
                                            download(
                                                bean.downloadUrl,
                                                "gankaoshufa-" + bean.versionName + System.currentTimeMillis() + ".apk"
                                            )
                                        } else {
                                            noPermission()
                                        }
                                    }

                                    override fun onDenied(
                                        permissions: List<String>,
                                        never: Boolean
                                    ) {
                                        super.onDenied(permissions, never)
                                        noPermission()
                                    }
                                })
                        }
                    })
            // isInstall() runs after the dialog is created because it calls methods on
            // updateVersionDialog with !!.
            updateVersionDialog?.show()
            //判断是否已经下载过apk
            isInstall(bean)
        } else {
            update(bean)
        }
    }

    /**
     * The dialog is dismissed here so it does not outlive its window. Because the field is then
     * null, a download that finishes later skips the automatic install in onFinish.
     */
    override fun onDestroy() {
        super.onDestroy()
        updateVersionDialog?.dismiss()
        if (updateVersionDialog != null) {
            updateVersionDialog = null
        }
    }

    /**
     * 非强制更新
     *
     * @param bean
     */
    private fun update(bean: AppNewVersionBean.AndroidBean) {
        // Built like the forced dialog, but with setForce(false) and a listener whose next() lets
        // the user skip the update.
        updateVersionDialog = UpdateVersionDialog(this).setVersionName(bean.versionName)
            .setVersion(bean.versionName).setAppSize(bean.packageSize).setUpdateTime(bean.packageUpdatedTime)
            .setContext(bean.message).setForce(false)
            .setOnClickListenerNoForce(object : onClickListenerNoForce {
                override fun update() {
                    XXPermissions.with(this@HelloActivity)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(
                                permissions: List<String>,
                                all: Boolean
                            ) {
                                // 接口版本更新，旧版本存在下载更新
                                if (all) {
                                    updateVersionDialog!!.showDownloadLayout()
                                    download(
                                        bean.downloadUrl,
                                        "gankaoshufa-" + bean.versionName + System.currentTimeMillis() + ".apk"
                                    )
                                } else {
                                    noPermission()
                                }
                            }

                            override fun onDenied(
                                permissions: List<String>,
                                never: Boolean
                            ) {
                                super.onDenied(permissions, never)
                                noPermission()
                            }
                        })
                }

                // Skipping closes the dialog and moves on to the next screen without downloading
                // anything.
                override fun next() {
                    updateVersionDialog!!.dismiss()
                    jump()
                }
            })
        updateVersionDialog?.show()
        //判断是否已经下载过apk
        isInstall(bean)
    }

    /**
     * Checks whether a package saved on an earlier run can be installed directly instead of
     * downloaded again.
     */
    private fun isInstall(bean: AppNewVersionBean.AndroidBean?) {
        if (bean == null) {
            return;
        }

        //重新打开app时候判断是否已经下载过安装包，通过sp数据存储
        if (!TextUtils.isEmpty(path)) {
            val file = File(path)
            if (com.nordeza.aishufa.utils.DeviceUtils.isFileExists(file)) {
                // This is a substring test of the version name against the saved path, e.g.
                // version 3.0 matches .../gankaoshufa-3.0<millis>.apk. When it matches, the
                // dialog's button switches to installing that file.
                if (path.contains(bean.versionName)) {
                    updateVersionDialog!!.setUpdateText()
                    updateVersionDialog!!.setOnClickListenerInstall(object : onClickListenerInstall {
                        override fun install() {
                            this@HelloActivity.install(file)
                        }
                    })
                }
            } else {
                // If the saved file no longer exists, both the field and the preference are
                // cleared, so later launches stop checking for it.
                path = ""
                SPUtils.getInstance(this)!!.remove("app_path")
            }
        }
    }

    /**
     * The update dialog is closed first so the permission alert is not shown on top of it.
     */
    internal fun noPermission() {
        if (updateVersionDialog != null) {
            if (updateVersionDialog!!.isShowing) {
                updateVersionDialog!!.dismiss()
            }
        }
        dialogNoPermission = AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog).setTitle(R.string.haveno_permission)
            .setMessage(getString(R.string.refuse_sd_permission_cannot_download) + "\n" + getString(R.string.allow_memory_permissions) + "\n" + getString(R.string.download_latest_package))
            .setPositiveButton(R.string.grade_confirm) { dialogInterface, i ->
                dialogCancel(dialogInterface)
                // Confirming clears the logged-in user through App and calls activityClear();
                // nothing here calls jump() afterwards.
                App.getInstance().setUser(null)
                App.getInstance().activityClear()
            }.create()
        dialogShow(dialogNoPermission)
    }

    /**
     * Shown when install() finds that this app may not install packages on API 26 and above.
     */
    private fun noInstallPermission() {
        dialogNoPermission = AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog).setTitle(R.string.reminder)
            .setMessage(getString(R.string.need_open_unknown_source_permission))
            .setPositiveButton(R.string.grade_confirm, DialogInterface.OnClickListener { di, i ->
                dialogCancel(di)
                // On older versions, confirming only closes the alert.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Installing from this app is an app-op, no runtime permission: only its settings page grants it.
                    startActivityForResult(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName")), 10086)
                }
            }).create()
        dialogShow(dialogNoPermission)
    }

    /**
     * One download task with a single child task. Progress goes both to notification id 1 and to
     * the update dialog, and every callback that touches the dialog uses ?. because onDestroy may
     * already have cleared it.
     */
    internal fun download(url: String, name: String) {
        // 下载任务基本信息构建
        DUtil.init(this)
            .url(url)//下载网址
            .path(SDCardUtils.getApkPath())//apk下载文件夹
            .name(name)//apk文件名称
            .childTaskCount(1)
            .build()
            .start(object : SimpleDownloadCallback() {
                override fun onStart(
                    currentSize: Long,
                    totalSize: Long,
                    progress: Float
                ) {
                    // Id 1 here must match the ids used in updateNotification and
                    // cancelNotification below.
                    NotificationUtil.createProgressNotification(
                        applicationContext,
                        getString(R.string.app_name),
                        getString(R.string.downloading),
                        R.mipmap.ic_launcher,
                        1
                    )
                    updateVersionDialog?.setProgress(
                        currentSize,
                        totalSize,
                        progress
                    )
                }

                override fun onProgress(
                    currentSize: Long,
                    totalSize: Long,
                    progress: Float
                ) {
                    NotificationUtil.updateNotification(
                        1,
                        progress
                    )
                    updateVersionDialog?.setProgress(
                        currentSize,
                        totalSize,
                        progress
                    )
                }

                // The dialog switches to its install layout so the user can start installing the
                // finished file.
                override fun onFinish(file: File) {
                    NotificationUtil.cancelNotification(1)//完成后，先取消弹出的进度通知
                    updateVersionDialog?.setUpdateText()
                    updateVersionDialog?.showInstallLayout()
                    updateVersionDialog?.setOnClickListenerInstall(object : onClickListenerInstall {
                        override fun install() {
                            this@HelloActivity.install(file)
                        }
                    })

                    //存储下载apk的名称即路径
                    SPUtils.getInstance(this@HelloActivity)!!.put("app_path", file.path)
                    // With the screen gone (onDestroy cleared the dialog) the next start offers the saved package.
                    if (updateVersionDialog != null) install(file)
                }

                // A failed download does not keep the user on this screen: the notification is
                // removed and the flow goes on to jump().
                override fun onError(error: String) {
                    super.onError(error)
                    NotificationUtil.cancelNotification(1)//出错后取消弹出的进度通知
                    jump()
                }

                // onPause and onWait only pass through to the base callback.
                override fun onPause() {
                    super.onPause()
                }

                override fun onWait() {
                    super.onWait()
                }
            })
    }

    /**
     * Does nothing if the file is missing. The file is stored in appfile before the permission
     * check, so a retry from onRequestPermissionsResult uses the same file.
     */
    internal fun install(file: File) {
        if (com.nordeza.aishufa.utils.DeviceUtils.isFileExists(file)) {
            appfile = file
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // If this app may not install packages, the alert is shown and the installer is
                // not started.
                var canInstall = packageManager.canRequestPackageInstalls()
                if (!canInstall) {
                    noInstallPermission()
                    return
                }
            }

            val uri = Uri.fromFile(file)
            val intent = Intent(Intent.ACTION_VIEW)
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //Android 7.0 使用 FileProvider
                // Assigning flags replaces the flag added above with the same single flag, so the
                // installer can read the content URI.
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                // The authority string must match a FileProvider declared for this package,
                // otherwise getUriForFile cannot resolve the file.
                intent.setDataAndType(
                    FileProvider.getUriForFile(
                        this@HelloActivity,
                        "com.nordeza.aishufa.fileProvider",  // FileProvider 的 authority
                        file
                    ), "application/vnd.android.package-archive"
                )
            } else {
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
            }
            startActivity(intent)
        }
    }

    fun getAppfile(): File? {
        return appfile
    }

    fun setAppfile(appfile: File?) {
        this.appfile = appfile
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
        // Request code 10010 is the only one handled here. On a grant, it retries install() with
        // the stored appfile, which must already be set. Otherwise it opens the unknown-sources
        // settings page with request code 10086 and closes any open permission alert.
        if (requestCode == 10010) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                install(appfile!!)
            } else {
                val packageURI = Uri.parse("package:$packageName")
                val intent =
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                startActivityForResult(intent, 10086)
                if (dialogNoPermission != null) {
                    if (dialogNoPermission!!.isShowing) {
                        if (dialogNoPermission != null) {
                            dialogNoPermission!!.dismiss()
                        }
                    }
                }
            }
        }
    }

    /**
     * Waits 800 ms before leaving, posting on the Looper of the thread that calls it. A stored
     * login with a non-empty token goes to MainV2Activity, anything else goes to LoginActivity,
     * and both branches finish this activity so Back does not return to it.
     */
    internal fun jump() {
        Handler()
            .postDelayed({
                if (App.getInstance().loginUser != null && !TextUtils.isEmpty(App.getInstance().loginUser.token)) {
                    startActivity(
                        Intent(
                            this@HelloActivity,
                            MainV2Activity::class.java
                        )
                    )
                    finish()
                }
                else {
                    startActivity(Intent(this@HelloActivity, LoginActivity::class.java))
                    finish()
                }
            }, 800)
    }
}
