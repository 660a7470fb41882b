/*
 * Shows the signed-in user's profile, lets them edit it, and routes each row tap to a popup or
 * another screen. User data is fetched through MainVM in onCreate and again in every onResume. The
 * result fills the avatar, nickname, UID, real name and masked phone, and stores the raw phone in
 * oldPhone for the screens opened from here. Changing the avatar is a fixed chain: a bottom dialog
 * requests permissions, the camera or gallery result goes to the system crop action, and the
 * cropped JPEG is uploaded with a token from MainVM. The Qiniu key that comes back is then saved
 * to the profile with updateUser. The file and Uri fields are created once by initFile and shared
 * by every step of that chain.
 */
package com.nordeza.aishufa.v2.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.nordeza.aishufa.R
import com.nordeza.aishufa.pojo.BindingErrBean
import com.nordeza.aishufa.pojo.QiniuBean
import com.nordeza.aishufa.pojo.UserDataBean
import com.nordeza.aishufa.requestNet.Api
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.ui.activities.WebInfoActivity
import com.nordeza.aishufa.ui.activities.WebPlayActivity
import com.nordeza.aishufa.utils.LogUtil
import com.nordeza.aishufa.utils.SPUtils
import com.nordeza.aishufa.utils.SettingUtil
import com.nordeza.aishufa.utils.UiUtils
import com.nordeza.aishufa.v2.popup.ClearCachePopup
import com.nordeza.aishufa.v2.popup.LogoutPopup
import com.nordeza.aishufa.v2.popup.UpdateNamePopup
import com.nordeza.aishufa.v2.utils.ViewUtil
import com.nordeza.aishufa.word.App
import com.nordeza.aishufa.word.BaseActivity
import com.nordeza.aishufa.word.activities.LoginActivity
import com.google.android.material.imageview.ShapeableImageView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager

import java.io.File
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * 个人信息
 */
class InformationV2Activity : BaseActivity(), View.OnClickListener {
    //相机返回值
    private val REQUEST_CODE_CAPTURE_CAMERA = 101
    //相册返回值
    private val REQUEST_CODE_PICK_IMAGE = 102
    //裁剪返回值
    private val REQUEST_CODE_CROP = 103
    //当前登录手机号
    private var oldPhone: String = ""
    //用户昵称
    private var userName: String = ""
    //用户头像
    private var userLogo: String = ""
    //原始图片的URI
    private var imageUri: Uri? = null
    //裁剪后的图片的URI
    private var imageCropUri: Uri? = null
    //原始图片
    private var file: File? = null
    //裁剪后的图片
    var cropFile: File? = null
    //七牛返回 token
    private var token: String? = null

    /**
     * initData fills the local labels before any network call. onResume also runs right after
     * onCreate, so the first display sends two user-info requests.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_information)
        initData()
        requestUserInfo()
        ViewUtil.onTouchClick(findViewById(R.id.back))
        ViewUtil.onTouchClick(findViewById(R.id.name))
        ViewUtil.onTouchClick(findViewById(R.id.clear_cache))
        ViewUtil.onTouchClick(findViewById(R.id.phone))
        ViewUtil.onTouchClick(findViewById(R.id.pay_vip))
        ViewUtil.onTouchClick(findViewById(R.id.about))
        ViewUtil.onTouchClick(findViewById(R.id.logout))
        ViewUtil.onTouchClick(findViewById(R.id.biji))

        //设备名含 Smart 时显示设备绑定入口
        if (App.getInstance().deviceName!=null){
            // This is only reached when deviceName is non-null; when it is null, the row keeps the
            // visibility set in the layout. The match is case-sensitive, so a name like "smart-x"
            // hides the row.
            if (App.getInstance().deviceName.contains("Smart")){
                findViewById<LinearLayout>(R.id.biji).visibility=View.VISIBLE
            }else{
                findViewById<LinearLayout>(R.id.biji).visibility=View.GONE
            }
        }
    }

    /**
     * Refetching on every resume replaces the shown fields and oldPhone with the server's current
     * data each time this screen returns to the front.
     */
    override fun onResume() {
        super.onResume()
        requestUserInfo()
    }
    /**
     * A null view matches no branch, so the call does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
            R.id.clear_cache -> {
                showClearCachePopup()
            }
            R.id.user_logo -> {//更换头像
                updateSelect()
            }
            R.id.name -> {
                showUpdateNamePopup()
            }
            R.id.phone -> {
                // oldPhone is whatever the last successful fetch stored; before any fetch succeeds
                // it still holds its initial value.
                val bundle = Bundle()
                bundle.putString("oldPhone", oldPhone)
                jumpActivity(AccountV2Activity::class.java, bundle)
            }
            R.id.pay_vip -> {//支付服务协议
                val bundle = Bundle()
                bundle.putString("url", Api.PAY_URL)
                jumpActivity(WebPlayActivity::class.java, bundle)
            }
            R.id.about -> {//关于我们
                val bundle = Bundle()
                bundle.putString("from", "about")
                bundle.putString("oldPhone", oldPhone)
                jumpActivity(WebInfoActivity::class.java, bundle)
            }
            R.id.kefu -> {//咨询客服
                // On tablets the tap is ignored and no dialer is opened.
                if (DeviceUtils.isTablet()) return
                SettingUtil.openDial(this, "4000000000")
            }
            R.id.version -> {
            }

            //设备绑定
            R.id.biji-> {
                // With SINGLE_TOP, if BijiChangeActivity is already at the top of the task it
                // receives the intent through onNewIntent instead of a new instance being created.
                val intent = Intent(this, BijiChangeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }

            R.id.logout -> {
                showLogoutPopup()
            }
        }
    }
    /**初始数据 */
    private fun initData() {
        // These are read once here; the cache label is recomputed again only after a clear in
        // showClearCachePopup.
        findViewById<TextView>(R.id.text_cache).text = UiUtils.getTotalCacheSize(this)
        findViewById<TextView>(R.id.text_version).text = SettingUtil.getVersionName(this)
    }
    /** 用户信息 */
    private fun requestUserInfo() {
        // The token and user id are read from SPUtils on each call. A failure is ignored, so the
        // views keep their previous values, or the layout defaults on the first load.
        MainVM.requestUserInfo(
            SPUtils.getInstance(this).auth_token, SPUtils.getInstance(this).userId, object : DesCallBack<UserDataBean> {
                override fun success(userData: UserDataBean) {
                    setData(userData)
                }
                override fun failed(e: Throwable) {

                }
            })
    }
    /** 数据 */
    @SuppressLint("SetTextI18n")
    private fun setData(userData: UserDataBean) {
        // Everything is wrapped in runOnUiThread so view and field updates happen on the main
        // thread whichever thread the callback uses. If the callback is already on it, the block
        // runs at once.
        runOnUiThread {
            Glide.with(this@InformationV2Activity).asBitmap().load(userData.user.logo).placeholder(R.mipmap.iv_logo_head)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(findViewById<ShapeableImageView>(R.id.image_user_logo))

            findViewById<TextView>(R.id.text_user)?.run {
                // text_user shows nick_name, while text_name and userName use real_name;
                // uploadUsers later writes a new name into both labels.
                text = userData.user.nick_name
            }

            findViewById<TextView>(R.id.text_uid)?.run {
                // For example, a user id of 42 is shown as "UID:42".
                text = "UID:" + userData.user.id
            }

            userName = userData.user.real_name
            userLogo = userData.user.logo
            findViewById<TextView>(R.id.text_name).text = userData.user.real_name
            // The masked number is only for display. The unmasked value kept in oldPhone is what
            // the phone and about screens receive.
            findViewById<TextView>(R.id.text_phone).text = UiUtils.hidePhoneNumber(userData.user.mobile)
            oldPhone = userData.user.mobile
        }
    }

    /** 退出 */
    private fun showLogoutPopup() {
        // This runs only when the popup's confirm callback fires. The stored user is set to null,
        // App.activityClear is called, and only then is LoginActivity started from this activity's
        // context.
        LogoutPopup(this).setBtnClick(object : LogoutPopup.BtnClick {
            override fun click() {
                App.getInstance().setUser(null)
                App.getInstance().activityClear()
                startActivity(
                    Intent(
                        this@InformationV2Activity, LoginActivity::class.java
                    )
                )
            }
        }).showPopupWindow()
    }

    /** 清除缓存 */
    private fun showClearCachePopup() {
        ClearCachePopup(this).setBtnClick(object : ClearCachePopup.BtnClick {
            override fun click() {
                // The size is recomputed after clearing, so the label shows what is left instead
                // of the old total.
                UiUtils.clearAllCache(applicationContext)
                findViewById<TextView>(R.id.text_cache).text = UiUtils.getTotalCacheSize(this@InformationV2Activity)
                ToastUtils.showShort("清理完成")
            }
        }).showPopupWindow()
    }

    /** 修改昵称 */
    private fun showUpdateNamePopup() {
        UpdateNamePopup(this).setBtnClick(object : UpdateNamePopup.BtnClick {
            override fun click(s: String) {
                // The entered text is passed straight to uploadUsers.
                uploadUsers(s)
            }
        }).showPopupWindow()
    }

    /**修改昵称 */
    private fun uploadUsers(str: String) {
        // The body carries only realName. On success both name labels get the new value without a
        // refetch; the next onResume replaces them with server data.
        val body = HashMap<String, String>()
        body["realName"] = str
        MainVM.updateUser(
            SPUtils.getInstance(this).auth_token, SPUtils.getInstance(this).userId,
            body, object : DesCallBack<BindingErrBean> {
                override fun success(result: BindingErrBean) {
                    ToastUtils.showShort("修改成功")
                    findViewById<TextView>(R.id.text_name).text = str
                    findViewById<TextView>(R.id.text_user).text = str
                }
                override fun failed(e: Throwable) {
                    // An error with a null or empty message falls back to a generic "request
                    // failed" text.
                    ToastUtils.showShort(if (e.message.isNullOrEmpty()) "请求失败" else e.message)
                }

            })
    }

    //1.0初始化 拍照/相册
    fun initFile() {
        //判断要不要初始化
        if (file == null && cropFile == null && imageUri == null && imageCropUri == null) {
            // Runs only while all four fields are null, so the first call fixes the paths. Every
            // later photo reuses and overwrites temp.jpg and temp_crop.jpg under the SD card path.
            file = File(com.nordeza.aishufa.utils.DeviceUtils.getSDCardPath().toString() + "/temp.jpg")
            cropFile = File(com.nordeza.aishufa.utils.DeviceUtils.getSDCardPath().toString() + "/temp_crop.jpg")
            //如果SDK大于24，进行文件共享，针对的是应用之间的数据共享（拍照和裁剪）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(this, App.getInstance().packageName + ".fileProvider", file!!)
                imageCropUri = SettingUtil.getImageContentUri(App.getContext(), cropFile!!)
            } else {
                imageUri = Uri.fromFile(file)
                imageCropUri = Uri.fromFile(cropFile)
            }
        }
    }

    //1.1 从相机中拍照
    fun getImageFromCamera(dialog: Dialog) {
        // initFile must run first so imageUri is set before it is put into EXTRA_OUTPUT. The
        // camera then writes the full image to that file instead of returning data in the intent.
        initFile()
        //启动系统相机拍照，返回图片
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        intent.putExtra("return-data", false)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true) //去除人脸检测

        startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMERA)
        dialog.dismiss()
    }

    //1.2 从相册中选择
    fun getImageFromAlbum(dialog: Dialog) {
        initFile()
        // The gallery returns its own Uri in the result, but initFile is still needed because crop
        // writes to imageCropUri.
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*" //这种类型针对图片文件
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE)
        dialog.dismiss()
    }

    //2.0 裁剪图片
    private fun crop(uri: Uri) {
        // The extras request a square 1:1 crop scaled to 300×300. The result is written to
        // imageCropUri instead of being returned in the intent. The grant flags let the crop app
        // read the source Uri and write the output.
        val intent = Intent()
        intent.action = "com.android.camera.action.CROP"//Action是com.android.camera.action.CROP系统调用照片剪切的Action
        intent.setDataAndType(uri, "image/*")         //设置数据源

        intent.putExtra("crop", "true")               //显示裁剪框
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        intent.putExtra("aspectX", 1)                   //设置长宽比例
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 300)           //设置输出图片的宽高
        intent.putExtra("outputY", 300)
        intent.putExtra("return-data", false)          //是否返回数据
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri)   //Uri类型的数据，用于存储剪切后的图片
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true) //去除人脸检测

        //启动系统裁剪
        startActivityForResult(intent, REQUEST_CODE_CROP)
    }

    //3.0 处理拍照、相册、裁剪的返回结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK is handled, so cancelling at any step ends the chain silently. For
        // example, a gallery pick leads to crop(data.data), a successful crop leads to getToken,
        // and that leads to the upload.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK) { //相册
            if (data != null && data.data != null) {
                val uri: Uri = data.data as Uri
                crop(uri)
            }
        } else if (requestCode == REQUEST_CODE_CAPTURE_CAMERA && resultCode == Activity.RESULT_OK) {//相机
            if (imageUri == null) {
                return
            }
            // The camera wrote the photo to imageUri, so that same Uri is the crop source.
            crop(imageUri!!)

        } else if (requestCode == REQUEST_CODE_CROP && resultCode == Activity.RESULT_OK) {//裁剪
            // imageCropUri is set once by initFile and never cleared, so it is null only if the
            // chain began without initFile.
            if (imageCropUri == null) {
                ToastUtils.showShort("裁剪失败!请重试")
                return
            }
            getToken()
        }
    }

    //4.0获取token
    private fun getToken() {
        // The token is kept in a field for qiniuUpload to read. If uptoken is null, nothing
        // further happens and no message is shown.
        MainVM.getQiNiuToken(object : DesCallBack<QiniuBean> {
            override fun success(qiniu: QiniuBean) {
                if (qiniu.uptoken != null) {
                    token = qiniu.uptoken
                    qiniuUpload()
                }
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
            }
        })
    }

    //4.1上传
    private fun qiniuUpload() {
        // The Qiniu SDK splits files larger than 512 KiB (putThreshhold) into 256 KiB chunks.
        // Smaller crops go up in one request. Timeouts are 10 s to connect and 60 s for a
        // response. The upload host is Api.UP_ZONE.
        val config = Configuration.Builder().chunkSize(256 * 1024)
            .putThreshhold(512 * 1024).connectTimeout(10).responseTimeout(60)
            .zone(Api.UP_ZONE).build()
        // A new UploadManager is built for each upload with the configuration above.
        val uploadManager = UploadManager(config)
        // uploadUrl is passed to put as the object key, built from the user id by
        // SettingUtil.getUploadUrl.
        val uploadUrl = SettingUtil.getUploadUrl(SPUtils.getInstance(this).userId, this)
        LogUtil.i("上传图片MD5：：${uploadUrl}")
        LogUtil.i("上传图片File Name：：${cropFile?.name}")
        // When info.isOK and the response JSON holds "key", that key goes to uploadIcon. A
        // response without a key and a non-OK response each show their own retry toast. A
        // JSONException from getString is only logged. Passing null for the options uses the SDK
        // defaults.
        uploadManager.put(cropFile, uploadUrl, token, object : UpCompletionHandler {
            override fun complete(key: String?, info: ResponseInfo, res: JSONObject?) {
                try {
                    GsonUtils.toJson(info)
                    if (info.isOK) {
                        if (res != null && res.has("key")) {
                            val strKey = res.getString("key")
                            uploadIcon(strKey)
                            runOnUiThread {
                                // The avatar view is updated from the cropped file on disk right
                                // away, without waiting for uploadIcon's result.
                                Glide.with(this@InformationV2Activity).asBitmap().load(BitmapFactory.decodeFile(cropFile!!.absolutePath))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(findViewById<ShapeableImageView>(R.id.image_user_logo))
                            } }else{
                            ToastUtils.showShort("上传失败!1请重新上传")
                        }
                    }else{
                        ToastUtils.showShort("上传失败!2请重新上传!")
                    }
                } catch (e: JSONException) {
                    LogUtil.e("TAG_UPDATE", e.message)
                }
            }
        }, null)
    }

    /**上传头像 */
    internal fun uploadIcon(strKey: String) {
        // Only the avatar field is sent. On success just a toast is shown, since qiniuUpload
        // already updated the image; userLogo keeps the old value until the next fetch.
        val body = HashMap<String, String>()
        body["avatar"] = strKey
        MainVM.updateUser(SPUtils.getInstance(this).auth_token, SPUtils.getInstance(this).userId,
            body, object : DesCallBack<BindingErrBean> {
                override fun success(result: BindingErrBean) {
                    ToastUtils.showShort("上传成功")
                }

                override fun failed(e: Throwable) {
                    ToastUtils.showShort(e.message)
                }
            })
    }

    /**
     * Each option asks for permissions before launching: the camera needs CAMERA and
     * WRITE_EXTERNAL_STORAGE, the gallery needs only WRITE_EXTERNAL_STORAGE. The launch runs only
     * when all of them are granted; a partial grant or a denial shows a toast and leaves the
     * dialog open. The dialog is passed to the launch methods so they dismiss it after starting.
     */
    private fun updateSelect() {
        val builder = AlertDialog.Builder(this@InformationV2Activity)
        var params: WindowManager.LayoutParams? = null
        val view = layoutInflater.inflate(R.layout.layout_icon_dialog, null)
        builder.setView(view)
        val dialog = builder.create()
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.tv_one).setOnClickListener {
            //拍照
            XXPermissions.with(this)
                .permission(Permission.CAMERA)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                        if (all) {
                            getImageFromCamera(dialog)
                        } else {
                            ToastUtils.showShort("权限不足，请重新获取")
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                        super.onDenied(permissions, never)
                        ToastUtils.showShort("获取拍照权限失败！")
                    }
                })

        }

        view.findViewById<View>(R.id.tv_two).setOnClickListener {
            //相册
            XXPermissions.with(this).permission(Permission.WRITE_EXTERNAL_STORAGE).request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    if (all) {
                        getImageFromAlbum(dialog)
                    } else {
                        ToastUtils.showShort("权限不足，请重新获取")
                    }
                }
                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    super.onDenied(permissions, never)
                    ToastUtils.showShort("获取权限失败！")
                }
            })

        }
        // The window attributes are changed after show() and written back, so the dialog sits at
        // the bottom and spans the display width. The null background removes the default frame so
        // the layout's own background shows.
        dialog.show()
        val window = dialog.window
        window?.setBackgroundDrawable(null)
        window?.attributes?.let { params = it }
        params?.gravity = Gravity.BOTTOM// 显示在底部
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        params?.width = display.width
        window?.attributes = params

    }

}
