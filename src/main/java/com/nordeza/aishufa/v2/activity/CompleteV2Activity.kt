/*
 * Lets the user edit their real name and avatar, sending each change through MainVM.updateUser
 * with the stored auth token and user id. A name must be 2 to 10 characters before it is sent as
 * "realName". An avatar goes camera or album, then crop, then Qiniu upload: the picked image is
 * cropped to a 300x300 JPEG, a Qiniu upload token is fetched, the cropped file is uploaded, and
 * the returned key is saved as "avatar". The file and URI fields are set once by initFile and
 * shared by every step, and token must be stored before qiniuUpload runs.
 */
package com.nordeza.aishufa.v2.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.nordeza.aishufa.R
import com.nordeza.aishufa.pojo.BindingErrBean
import com.nordeza.aishufa.pojo.QiniuBean
import com.nordeza.aishufa.requestNet.Api
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.utils.DeviceUtils
import com.nordeza.aishufa.utils.LogUtil
import com.nordeza.aishufa.utils.SPUtils
import com.nordeza.aishufa.utils.SettingUtil
import com.nordeza.aishufa.v2.popup.UpdateIconPopup
import com.nordeza.aishufa.v2.utils.ViewUtil
import com.nordeza.aishufa.word.App
import com.nordeza.aishufa.word.BaseActivity
import com.google.android.material.imageview.ShapeableImageView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import org.json.JSONException
import java.io.File
import java.util.HashMap

class CompleteV2Activity : BaseActivity(),View.OnClickListener {

    /**
     * These request codes route results in onActivityResult: camera and album results both lead to
     * crop, and a crop result starts the upload.
     */
    private val REQUEST_CODE_CAPTURE_CAMERA = 101
    private val REQUEST_CODE_PICK_IMAGE = 102
    private val REQUEST_CODE_CROP = 103

    /**
     * file receives the camera photo and cropFile the crop output, which qiniuUpload reads;
     * initFile sets both on first use.
     */
    private var file: File? = null
    private var cropFile: File? = null
    private var imageUri: Uri? = null
    private var imageCropUri: Uri? = null
    /**
     * The upload token is stored by getToken's success callback and read by qiniuUpload; it stays
     * null until a token arrives.
     */
    private var token :String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_complete)
        ViewUtil.onTouchClick(findViewById<ShapeableImageView>(R.id.image_user_logo))
        ViewUtil.onTouchClick(findViewById<TextView>(R.id.zhuxiao))

        // The starting intent must carry extras; "logo" supplies the current avatar to show before
        // any change.
        Glide.with(this)
                .asBitmap()
                .load(intent.extras!!.getString("logo"))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(findViewById(R.id.image_user_logo))
        // Prefills the name field from the "name" extra so the user edits the existing value.
        findViewById<EditText>(R.id.edit_name).setText(intent.extras!!.getString("name"))
    }

    override fun onClick(v: View?) {
            when (v?.id){
                R.id.zhuxiao -> {
                    // The length is counted in UTF-16 chars: a two-character name passes, while
                    // one character or eleven shows a toast and sends no request.
                    if (findViewById<EditText>(R.id.edit_name).text.toString().length < 2 || findViewById<EditText>(R.id.edit_name).text.toString().length > 10){
                        ToastUtils.showShort("请输入真实的名字哦~")
                        return
                    }
                    uploadUsers(findViewById<EditText>(R.id.edit_name).text.toString())
                }
                R.id.iv_v2_back -> finish()
                R.id.image_user_logo -> {

                    // The popup reports the choice as an int: type 1 takes the camera path, and
                    // any other value takes the album path.
                    val xpopup = UpdateIconPopup(this)
                        xpopup.setBtnClick(object : UpdateIconPopup.BtnClick{
                            override fun click(type: Int) {
                                if (type == 1){
                                    XXPermissions.with(this@CompleteV2Activity)
                                        .permission(Permission.CAMERA)
                                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                                        .request(object : OnPermissionCallback {
                                            override fun onGranted(permissions: List<String>, all: Boolean) {
                                                // all is true only when every requested permission
                                                // was granted; a partial grant shows a toast and
                                                // opens nothing.
                                                if (all) {//获取成功，权限都有
                                                    getImageFromCamera()
                                                } else {
                                                    ToastUtils.showShort("权限不足，请重新获取")
                                                }
                                            }

                                            override fun onDenied(permissions: List<String>, never: Boolean) {
                                                super.onDenied(permissions, never)
                                                ToastUtils.showShort("获取拍照权限失败！")
                                            }
                                        })
                                }else{
                                    // picking from the album needs no camera
                                    XXPermissions.with(this@CompleteV2Activity)
                                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                                        .request(object : OnPermissionCallback {
                                            override fun onGranted(permissions: List<String>, all: Boolean) {
                                                if (all) {//获取成功，权限都有
                                                    getImageFromAlbum()
                                                } else {
                                                    ToastUtils.showShort("权限不足，请重新获取")
                                                }
                                            }

                                            override fun onDenied(permissions: List<String>, never: Boolean) {
                                                super.onDenied(permissions, never)
                                                ToastUtils.showShort("获取权限失败！")
                                            }
                                        })
                                }
                            }
                        })
                    xpopup.showPopupWindow()
                }
            }
    }


    /**
     * Only the realName field is sent; both outcomes just toast, and the screen is not refreshed.
     */
    private fun uploadUsers(name: String){
        val para = HashMap<String,String>()
        para["realName"] = name
        MainVM.updateUser(SPUtils.getInstance(this).auth_token,SPUtils.getInstance(this).userId,
            para,object : DesCallBack<BindingErrBean> {
                override fun success(result: BindingErrBean) {
                    ToastUtils.showShort("修改成功")
                }

                override fun failed(e: Throwable) {
                    // Falls back to a fixed message when the exception carries no text, so the
                    // toast is never empty.
                    ToastUtils.showShort(if (e.message.isNullOrEmpty()) "请求失败" else e.message)
                }
            })
    }

    /**
     * Because EXTRA_OUTPUT is set, the camera writes the full photo to imageUri instead of
     * returning a thumbnail; onActivityResult then crops from that URI.
     */
    fun getImageFromCamera() {
        initFile()

        val openCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        openCameraIntent.putExtra("return-data", false)
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        openCameraIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        openCameraIntent.putExtra("noFaceDetection", true)
        startActivityForResult(openCameraIntent, REQUEST_CODE_CAPTURE_CAMERA)
    }


    fun initFile() {
        // All four fields are null only on the first call, so later calls reuse the same two paths
        // and each new photo or crop overwrites temp.jpg and temp_crop.jpg.
        if (null == file && null == cropFile && null == imageUri && null == imageCropUri) {
            file = File(DeviceUtils.getSDCardPath().toString() + "/temp.jpg")
            cropFile = File(DeviceUtils.getSDCardPath().toString() + "/temp_crop.jpg")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(this, App.getInstance().packageName + ".fileProvider", file!!)
                imageCropUri = SettingUtil.getImageContentUri(App.getContext(), cropFile!!)
            } else {
                imageUri = Uri.fromFile(file)
                imageCropUri = Uri.fromFile(cropFile)
            }
        }
    }


    /**
     * get image from album
     */
    fun getImageFromAlbum() {
        initFile()

        // The picked image's content URI comes back in data.data, which onActivityResult passes to
        // crop.
        val openAlbumIntent = Intent(Intent.ACTION_PICK)
        openAlbumIntent.type = "image/*"
        startActivityForResult(openAlbumIntent, REQUEST_CODE_PICK_IMAGE)
    }

    /**
     * The crop request asks for a 1:1 square scaled to 300x300 and JPEG output written to
     * imageCropUri; return-data is false, so no bitmap travels in the result intent.
     */
    private fun crop(uri: Uri) {
        val cropIntent = Intent()
        cropIntent.action = "com.android.camera.action.CROP"
        cropIntent.setDataAndType(uri, "image/*")
        cropIntent.putExtra("crop", "true")
        // The grant flags let the cropping app read the source URI and write to the output URI.
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // aspectX aspectY 是宽高的比例
        cropIntent.putExtra("aspectX", 1)
        cropIntent.putExtra("aspectY", 1)
        // outputX outputY 是裁剪图片宽高
        cropIntent.putExtra("outputX", 300)
        cropIntent.putExtra("outputY", 300)
        cropIntent.putExtra("return-data", false)
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri)
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        cropIntent.putExtra("noFaceDetection", true)
        startActivityForResult(cropIntent, REQUEST_CODE_CROP)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other result code, such as a cancel, fall through every branch and are
        // ignored.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK) {
            if (data == null || data.data == null) {
                return
            }
            crop(data.data!!)
        }else if (requestCode == REQUEST_CODE_CAPTURE_CAMERA && resultCode == RESULT_OK) {
            // The camera's result intent is not read; the photo is already at imageUri because
            // EXTRA_OUTPUT was set.
            if (null == imageUri) {
                return
            }
            crop(imageUri!!)
        }else if (requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK) {
            // Only the URI is checked here; the upload itself reads cropFile.
            if (imageCropUri == null) {
                ToastUtils.showShort("裁剪失败!请重试")
            }else{
                getToken()
            }
        }
    }


    /**
     * 获取token
     */
    private fun getToken() {
        // The token is stored and the upload started only when uptoken is non-null; a null uptoken
        // ends the flow without a message.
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

    /**
     * 七牛上传图片
     */
    private fun qiniuUpload(){
        // Files above 512 KB are sent in 256 KB chunks; smaller files go in a single request.
        // Connect and response timeouts are in seconds.
        val config = Configuration.Builder()
            .chunkSize(256 * 1024)  //分片上传时，每片的大小
            .putThreshhold(512 * 1024)  // 启用分片上传阀值
            .connectTimeout(10) // 链接超时（秒）
            .responseTimeout(60) // 服务器响应超时（秒）
            .zone(Api.UP_ZONE) // 设置区域
            .build()

        val uploadManager = UploadManager(config)
        // uploadUrl is the storage key for the upload, built from the user id by SettingUtil.
        val uploadUrl = SettingUtil.getUploadUrl(SPUtils.getInstance(this).userId, this)
        LogUtil.i("上传图片MD5：：" + uploadUrl)
        LogUtil.i("上传图片File Name：：" + cropFile?.name)
        uploadManager.put(cropFile, uploadUrl, token,
            UpCompletionHandler { key, info, res ->
                try {
                    GsonUtils.toJson(info)
                    if (info.isOK) {
                        // A successful upload must also return a JSON body with "key"; that server
                        // key, not uploadUrl, is saved as the avatar.
                        if (res != null && res.has("key")) {
                            uploadIcon(res.getString("key"))

                            // The preview is posted to the main thread and reloads the avatar view
                            // from the local cropped file, decoded to a Bitmap.
                            runOnUiThread { Glide.with(this)
                                .asBitmap()
                                .load(BitmapFactory.decodeFile(cropFile!!.absolutePath))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(findViewById(R.id.image_user_logo)) }
                        } else {
                            ToastUtils.showShort("上传失败!1请重新上传")
                        }
                    } else {
                        ToastUtils.showShort("上传失败!2请重新上传!")
                    }
                } catch (e: JSONException) {
                    LogUtil.e("TAG_UPDATE", e.message)
                }
            }, null
        )
    }

    /**
     * Uses the same update call as uploadUsers but sends only the "avatar" field; it runs
     * alongside the preview update, so the preview appears even if saving fails.
     */
    internal fun uploadIcon(logo :String){
        val para = HashMap<String,String>()
        para["avatar"] = logo
        MainVM.updateUser(SPUtils.getInstance(this).auth_token,SPUtils.getInstance(this).userId,
            para,object : DesCallBack<BindingErrBean> {
                override fun success(result: BindingErrBean) {
                    ToastUtils.showShort("上传成功")
                }

                override fun failed(e: Throwable) {
                    ToastUtils.showShort(e.message)
                }
            })
    }

}
