/*
 * Shows the signed-in user's profile (avatar, name, phone and id) and lets the user change the
 * avatar or the name. The avatar path runs from a bottom dialog through a permission request, then
 * to the camera or gallery via startActivityForResult, then to a 300x300 crop written to a temp
 * file. After the crop, a Qiniu upload token is fetched, the cropped file is uploaded, and the
 * returned key is saved to the user record through MainVM.updateUser. The temp files and URIs are
 * created once by initFile and reused on later picks, and getToken must set token before
 * qiniuUpload runs. A name change is checked against a 2–6 CJK-character pattern before it is sent
 * through the same updateUser call.
 */
package com.nordeza.aishufa.ui.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.nordeza.aishufa.R
import com.nordeza.aishufa.pojo.BindingErrBean
import com.nordeza.aishufa.pojo.QiniuBean
import com.nordeza.aishufa.pojo.UserDataBean
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.utils.DeviceUtils
import com.nordeza.aishufa.utils.LogUtil
import com.nordeza.aishufa.utils.SPUtils
import com.nordeza.aishufa.utils.SettingUtil
import com.nordeza.aishufa.utils.StatusBarUtils
import com.nordeza.aishufa.word.App
import com.nordeza.aishufa.word.BaseActivity
import com.nordeza.aishufa.word.activities.ForgetActivity
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.nordeza.aishufa.requestNet.Api
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import java.io.File
import org.json.JSONException
import org.json.JSONObject

class InformationActivity:BaseActivity() ,View.OnClickListener {

    /**
     * The three request codes let onActivityResult tell which launched activity is returning, so
     * it can route camera and gallery results to cropping and the crop result to the upload.
     */
    private val REQUEST_CODE_CAPTURE_CAMERA=101
    private val REQUEST_CODE_PICK_IMAGE=102
    private val REQUEST_CODE_CROP=103
    /**
     * imageUri is where the camera writes its photo and imageCropUri is where the cropper writes
     * its output; file and cropFile are the files behind them, and initFile assigns all four
     * together.
     */
    private var imageUri:Uri?=null
    private var imageCropUri:Uri?=null
    private var cropFile:File?=null
    private var file:File?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.with(this).init();
        // On API 23 and later this switches to dark status-bar icons and lets the layout extend
        // under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window
            val decor = window.decorView
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        setContentView(R.layout.activity_information)
        // setContentView runs first because setData looks up views in this layout when the
        // user-info response arrives.
        requestUserInfo()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            this.finish()
        }
        findViewById<LinearLayout>(R.id.ll_logo).setOnClickListener {
            updateSelect()
        }
        findViewById<LinearLayout>(R.id.ll_name).setOnClickListener {
            updateEdit()
        }
    }

    /**
     * When the clicked view id is ll_update_pwd, this opens ForgetActivity and passes the screen
     * title through the "title" extra.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_update_pwd->{
                val intent = Intent(this,ForgetActivity::class.java)
                val bundle = Bundle()
                bundle.putString("title","修改密码")
                intent.putExtras(bundle)
                this.startActivity(intent)
            }
        }
    }

   /**
    * Glide loads the logo URL as a Bitmap and the custom target wraps it in a circular
    * RoundedBitmapDrawable. The uid text comes from SPUtils rather than from the bean.
    */
   private fun setData(bean:UserDataBean){
       Glide.with(this)
           .asBitmap()
           .load(bean.user.logo)
           .diskCacheStrategy(DiskCacheStrategy.ALL)
           .into(object : BitmapImageViewTarget(this.findViewById<ImageView>(R.id.iv_logo)){
               override fun setResource(resource: Bitmap?) {
                   val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(this@InformationActivity.resources, resource)
                   circularBitmapDrawable.setCircular(true)
                   this@InformationActivity.findViewById<ImageView>(R.id.iv_logo)?.apply {
                       setImageDrawable(circularBitmapDrawable)
                   }
               }
           })
       findViewById<TextView>(R.id.tv_name)?.apply {
           text = bean.user.real_name
       }
       findViewById<TextView>(R.id.tv_phone)?.apply {
           text = bean.user.mobile
       }
       findViewById<TextView>(R.id.tv_uid)?.apply {
            text = SPUtils.getInstance(this@InformationActivity).userId
        }
    }

    /**
     * 获取用户信息
     */
    private fun requestUserInfo(){
        // The auth token and user id are read from SPUtils, and a failure only shows the exception
        // message as a toast.
        val auth_token = SPUtils.getInstance(this).auth_token

        val uid = SPUtils.getInstance(this).userId

        MainVM.requestUserInfo(auth_token,uid, object : DesCallBack<UserDataBean> {
            override fun success(any: UserDataBean) {
                setData(any)
            }
            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
            }
        })
    }

    /**
     * 创建临时文件存储图片的uri
     */
    fun initFile(){
        // Because all four values are assigned together, this check is true only on the first
        // call. Later picks reuse the same temp.jpg and temp_crop.jpg paths and overwrite them.
        if(file == null && cropFile ==null&& imageUri == null && imageCropUri ==null) {
            file = File(DeviceUtils.getSDCardPath().toString() + "/temp.jpg")
            cropFile = File(DeviceUtils.getSDCardPath().toString() + "/temp_crop.jpg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(this, App.getInstance().packageName + ".fileProvider", file!!)
                imageCropUri = SettingUtil.getImageContentUri(App.getContext(),cropFile!!)
            } else {
                imageUri = Uri.fromFile(file)
                imageCropUri = Uri.fromFile(cropFile)
            }
        }
    }

    /**
     * 相机拍摄
     */
    fun getImageFromCamera(dialog: Dialog){
        // initFile must run before imageUri is read below, otherwise EXTRA_OUTPUT would be null on
        // the first use.
        initFile()
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.putExtra("return-data", false)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        cameraIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        cameraIntent.putExtra("noFaceDetection", true) // no face detection
        startActivityForResult(cameraIntent, REQUEST_CODE_CAPTURE_CAMERA)
        dialog.dismiss()
    }

    /**
     * 从图库中选择照片
     */
    fun getImageFromAlbum(dialog: Dialog){
        // The picked image arrives in the result's data URI, but initFile is still needed because
        // the crop step writes to imageCropUri.
        initFile()
        val pickIntent = Intent(Intent.ACTION_PICK)
        pickIntent.type = "image/*"
        startActivityForResult(pickIntent, REQUEST_CODE_PICK_IMAGE)
        dialog.dismiss()
    }

    /**
     * 裁剪图片
     */
    private fun crop(uri: Uri) {
        //com.android.camera.action.CROP这个action是用来裁剪图片用的
        val intent = Intent()
        intent.action = "com.android.camera.action.CROP"
        intent.setDataAndType(uri, "image/*")
        //下面这个crop=true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true")
        // The crop app has to read the source URI and write to the content URI in imageCropUri, so
        // both grants are added.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        //aspectX aspectY是宽高的比例，这里设置的是正方形（长宽是一样的）所以都是1
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)

        //outputX outputY 是裁剪图片宽高，这里就是截图的宽高
        intent.putExtra("outputX", 300)
        intent.putExtra("outputY", 300)
        // With return-data false, the cropped image is not returned inside the result intent and
        // is written to EXTRA_OUTPUT (imageCropUri) instead.
        intent.putExtra("return-data", false)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true) // no face detection
        startActivityForResult(intent, REQUEST_CODE_CROP)
    }

    /**
     * Results other than RESULT_OK are ignored. A gallery pick crops data.data, a camera shot
     * crops imageUri because the photo was written there rather than returned in data, and a
     * finished crop starts the token-and-upload chain.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK){
            if(data == null || data.data == null){
                return
            }
            crop(data.data!!)

        }else if(requestCode == REQUEST_CODE_CAPTURE_CAMERA && resultCode == Activity.RESULT_OK){
            if(imageUri==null) return
            crop(imageUri!!)
        }else if(requestCode == REQUEST_CODE_CROP && resultCode == Activity.RESULT_OK){
            if(imageCropUri == null){
                ToastUtils.showShort("裁剪失败!请重试")
                return
            }
            getToken()
        }
    }

    /**
     * 获取七牛token
     */
    private var token :String? =null
    /**
     * The upload starts only when the response carries a non-null uptoken, and it is kept in the
     * token field for qiniuUpload to read. A null uptoken ends the flow with no message.
     */
    private fun getToken(){
        MainVM.getQiNiuToken(object : DesCallBack<QiniuBean> {
            override fun success(any: QiniuBean) {
                if(any.uptoken !=null){
                    token = any.uptoken
                    qiniuUpload()
                }
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
            }
        })
    }

    /**
     * 七牛图片上传
     */
    private fun qiniuUpload(){
        // With these Qiniu settings, a file larger than 512 KiB goes up in 256 KiB pieces, so a 1
        // MiB file would be sent as 4 chunks. The timeouts are 10 for connecting and 60 for the
        // response, and the zone comes from Api.UP_ZONE.
        val config = Configuration.Builder()
            .chunkSize(256 * 1024)  //分片上传时，每片的大小
            .putThreshhold(512 * 1024) // 启用分片上传阀值
            .connectTimeout(10) // 链接超时
            .responseTimeout(60) // 服务器响应超时
            .zone(Api.UP_ZONE) // 设置机房
            .build()
        val uploadManager = UploadManager(config)
        // SettingUtil builds the object key from the stored user id, and the log line labels this
        // key as the image MD5.
        val key = SettingUtil.getUploadUrl(SPUtils.getInstance(this).userId,this)
        LogUtil.i("上传图片MD5：："+key)
        LogUtil.i("上传图片File Name：："+cropFile?.name)

        // The final null means no extra upload options are passed. The cropFile written by the
        // cropper is the one uploaded, using the token fetched just before.
        uploadManager.put(cropFile,key,token,object:UpCompletionHandler{
            override fun complete(key: String?, info: ResponseInfo, res: JSONObject?) {
                try {
                    GsonUtils.toJson(info)

                    // The two toasts differ so that a successful response without a "key" field
                    // ("1") can be told apart from a failed response ("2").
                    if(info.isOK){
                        if(res!=null && res.has("key") ){
                            val name = res.getString("key")
                            // The key Qiniu returns, rather than a local path, is what gets stored
                            // as the user's avatar.
                            uploadIcon(name)
                            // The avatar view is redrawn from the local cropped file, so the new
                            // picture shows without fetching the profile again. runOnUiThread
                            // keeps this view work on the main thread.
                            this@InformationActivity.runOnUiThread(Runnable {
                                Glide.with(this@InformationActivity)
                                    .asBitmap()
                                    .load(BitmapFactory.decodeFile(cropFile!!.absolutePath))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(object : BitmapImageViewTarget(this@InformationActivity.findViewById<ImageView>(R.id.iv_logo)){
                                        override fun setResource(resource: Bitmap?) {
                                            val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(this@InformationActivity.resources, resource)
                                            circularBitmapDrawable.setCircular(true)
                                            this@InformationActivity.findViewById<ImageView>(R.id.iv_logo)?.apply {
                                                setImageDrawable(circularBitmapDrawable)
                                            }
                                        }
                                    })
                            })
                        }else{
                            ToastUtils.showShort("上传失败!1请重新上传")
                        }
                    }else{
                        ToastUtils.showShort("上传失败!2请重新上传!")
                    }
                }catch (e:JSONException){
                    // A JSONException can only come from res.getString here, and it is logged
                    // without telling the user.
                    LogUtil.e("TAG_UPDATE",e.message)
                }
            }
        },null)

    }

    /**
     * 上传图片
     */
    fun uploadIcon(avatar: String){
        // Only the avatar field is sent. A successful response just shows a toast, because
        // qiniuUpload has already drawn the new image.
        val map = HashMap<String,String>()
        map.put("avatar",avatar)
        MainVM.updateUser(SPUtils.getInstance(this).auth_token,SPUtils.getInstance(this).userId,map,object : DesCallBack<BindingErrBean> {
            override fun success(any: BindingErrBean) {
                ToastUtils.showShort("上传成功")
            }
            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
            }
        })

    }

    /**
     * 修改用户名
     */
    private fun uploadUsers(realName: String,dialog: Dialog){
        // The field name here is "realName". On success the name label is updated in place without
        // reloading the profile, and the dialog is dismissed whether the call succeeds or fails.
        val map:MutableMap<String,String> =HashMap()
        map["realName"] = realName
        MainVM.updateUser(SPUtils.getInstance(this).auth_token,SPUtils.getInstance(this).userId, map,object :
            DesCallBack<BindingErrBean> {
            override fun success(any: BindingErrBean) {
                ToastUtils.showShort("修改成功")
                dialog.dismiss()
                findViewById<TextView>(R.id.tv_name).text = realName
            }
            override fun failed(e: Throwable) {
                val msg = e.message
                // A null or empty error message falls back to the generic "请求失败" text.
                ToastUtils.showShort(if(msg == null || msg.isEmpty()) "请求失败" else e.message)
                dialog.dismiss()
            }
        })
    }

    /**
     * 更新图片
     */
    private fun updateSelect(){
        //初始化弹窗
        val dialog = Dialog(this, R.style.dialogstyle)
        // The dialog is passed to the camera and album helpers so they can dismiss it once the
        // picker has been launched.
        val view = layoutInflater.inflate(R.layout.layout_icon_dialog, null)

        view.findViewById<View>(R.id.tv_cancel).setOnClickListener {
                dialog.dismiss() //取消
        }
        view.findViewById<View>(R.id.tv_one).setOnClickListener {
            // The camera path asks for CAMERA and WRITE_EXTERNAL_STORAGE. all is false when only
            // some were granted, and in that case nothing is launched.
            XXPermissions.with(this)
                .permission(Permission.CAMERA)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String?>, all: Boolean) {
                        if (all) {
                            getImageFromCamera(dialog)  //拍照
                        } else {
                            ToastUtils.showShort("权限不足，请重新获取")
                        }
                    }

                    override fun onDenied(
                        permissions: List<String?>,
                        never: Boolean
                    ) {
                        super.onDenied(permissions, never)
                        ToastUtils.showShort("获取拍照权限失败！")
                    }
                })

        }
        view.findViewById<View>(R.id.tv_two).setOnClickListener {
            // The gallery path asks only for WRITE_EXTERNAL_STORAGE, because no camera is
            // involved.
            XXPermissions.with(this)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String?>, all: Boolean) {
                        if (all) {
                            getImageFromAlbum(dialog) //从图册中选择
                        } else {
                            ToastUtils.showShort("权限不足，请重新获取")
                        }
                    }

                    override fun onDenied(
                        permissions: List<String?>,
                        never: Boolean
                    ) {
                        super.onDenied(permissions, never)
                        ToastUtils.showShort("获取权限失败！")
                    }
                })

        }
        val window = dialog.window
        // The content is set through the window so the option sheet sits at the bottom of the
        // screen, centred horizontally.
        window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        window?.setContentView(view)
        dialog.show()
    }

    /**
     * 修改用户名
     */
    private fun updateEdit(){

        //初始化弹窗
        val dialog = Dialog(this, R.style.dialogstyle)
        val view = layoutInflater.inflate(R.layout.layout_edit_dialog, null)
        val et_content = view.findViewById<EditText>(R.id.et_content)
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss() //取消
        }
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            val name = et_content.text.toString()
            // Regex.matches must cover the whole input, so only 2 to 6 characters in U+4E00–U+9FA5
            // pass. One such character, seven of them, Latin letters or any surrounding spaces are
            // rejected.
            if(Regex("[\\u4e00-\\u9fa5]{2,6}").matches(name)) {
                uploadUsers(et_content.text.toString(),dialog)
            }else{
                ToastUtils.showShort("请输入2-6位的汉字哦")
            }
        }
        dialog.setContentView(view)
        dialog.show()
    }
}
