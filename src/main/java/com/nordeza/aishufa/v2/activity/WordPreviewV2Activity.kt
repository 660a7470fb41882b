/*
 * Shows one Chinese character or a word image, plays its stroke-order video, and lets the user
 * start a writing practice. onCreate reads the type, word, courseId and sectionId extras, shows
 * the word, and calls requestVideo to fill in the pinyin, the structure and the video player.
 * Tapping start calls showStart when no pen is connected; otherwise, for type 3, it requests the
 * one-word practice data. That data is stored in App and Api globals and passed on to
 * ReviewV2OneActivity. onResume and onPause keep the window fullscreen and the player in
 * landscape, and onPause also stops all playback.
 */
package com.nordeza.aishufa.v2.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import cn.jzvd.Jzvd

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.nordeza.aishufa.R
import com.nordeza.aishufa.pojo.VideoPlayBean
import com.nordeza.aishufa.request.ReqFormPageInfo
import com.nordeza.aishufa.request.ReqPage1Word
import com.nordeza.aishufa.request.core.BaseRequest
import com.nordeza.aishufa.request.core.BaseResponse
import com.nordeza.aishufa.requestNet.Api
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.ui.view.MyJzvdStd
import com.nordeza.aishufa.word.App
import com.nordeza.aishufa.word.BaseActivity
import com.nordeza.aishufa.word.BaseApplication

class WordPreviewV2Activity : BaseActivity(), View.OnClickListener {

    /**
     * Starts at -1 and is replaced by the "type" extra, which Bundle.getInt reads as 0 when it is
     * absent; only the value 3 shows the start button and lets onClick request practice data.
     */
    private var type = -1
    /**
     * A value of exactly one character is treated as the character itself. Any other length is
     * loaded by Glide as an image source, and the video is then looked up by sectionId instead.
     */
    private var word = ""
    private var courseId = ""
    private var sectionId = ""
    private val json: String = "{\n" +
            "            \"form_base_id\":611,\n" +
            "            \"form_base_page_id\":4976,\n" +
            "            \"form_def_id\":22171,\n" +
            "            \"unit_nick\":\"587529\",\n" +
            "            \"unit_x0\":131.85,\n" +
            "            \"unit_x1\":232.89,\n" +
            "            \"unit_y0\":16.81,\n" +
            "            \"unit_y1\":44.47,\n" +
            "            \"code_page_id\":582,\n" +
            "            \"form_pdf_img_path\":\"http://images.example/mqlword/customers/10001/form/20210825/078ec9b4c6e34faaa9641cc06f553c5d.png\",\n" +
            "            \"create_time\":\"2021-09-01 20:08:02\"\n" +
            "        }"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_word_preview)
        val bundle = intent.extras
        if (bundle != null) {
            type = bundle.getInt("type")
            word = bundle.getString("word", "")
            courseId = bundle.getString("courseId", "")
            sectionId = bundle.getString("sectionId", "")
            // For example, "永" has length 1, so it is set as text and the video key is "永". A
            // longer string goes into image_word, and sectionId becomes the key.
            if (word.length == 1) {
                findViewById<TextView>(R.id.text_word).text = word
            } else {
                Glide.with(this).load(word).into(findViewById<ImageView>(R.id.image_word))
            }
            // The start button stays in its layout state for other types, and onClick's when block
            // acts on type 3 only, so the two checks must change together.
            if (type == 3) {
                findViewById<TextView>(R.id.text_start).visibility = View.VISIBLE
            }
            requestVideo(if (word.length == 1) word else sectionId)
        }
        // The poster image is set even when there are no extras, so the player still shows a
        // background if no video gets loaded.
        Glide.with(this).load(R.mipmap.iv_video_bg1).into(findViewById<MyJzvdStd>(R.id.jzvd_video).posterImageView)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_navigate_back -> {
                finish()
            }
            R.id.text_start -> {
                // Without a connected pen, showStart is called and nothing is requested, so
                // practice data is only fetched once the pen is connected.
                if (!BaseApplication.mDeviceConnected) {
                    showStart()
                } else {
                    when (type) {
                        3 -> {
                            requestOneWord(courseId, sectionId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Loading is shown before the call and dismissed in both the success and the failure
     * callbacks, so every path closes it.
     */
    private fun requestVideo(videoKey: String) {
        showLoading()
        MainVM.requestVideoPlay(videoKey, object : DesCallBack<VideoPlayBean> {
            override fun success(video: VideoPlayBean) {
                if (video.bishunData != null) {
                    if (video.bishunData.data.pinyin != null) {
                        var pinyinStr = ""
                        // Joins the readings with "/" and adds no trailing slash: ["hǎo","hào"]
                        // becomes "hǎo/hào", while a single reading stays unchanged.
                        for (index in 0 until video.bishunData.data.pinyin.size) {
                            if (index == video.bishunData.data.pinyin.size - 1) {
                                pinyinStr += video.bishunData.data.pinyin[index]
                            } else {
                                pinyinStr += video.bishunData.data.pinyin[index] + "/"
                            }
                        }
                        findViewById<TextView>(R.id.text_pinyin).text = pinyinStr
                    }
                    if (video.bishunData.data.structure != null) {
                        // Appends the stroke count to the structure label, e.g. a structure S with
                        // bihua 6 reads "S 笔画6画".
                        findViewById<TextView>(R.id.text_structure).text = video.bishunData.data.structure + " 笔画" + video.bishunData.data.bihua + "画"
                    }
                }
                // Plays the entry at index 1, so at least two sources are needed; with fewer, or
                // with none, the toast is shown and the player is left unset. videoKey is used as
                // the player title.
                if (video.resource.qiniuVideo != null && video.resource.qiniuVideo.size > 1) {
                    findViewById<MyJzvdStd>(R.id.jzvd_video).setUp(video.resource.qiniuVideo[1].src, videoKey, 0)
                } else {
                    ToastUtils.showShort("暂未上传七牛高清视频资源哦~")
                }
                dismissLoading()
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
                dismissLoading()
            }

        })
    }

    private fun requestReqFormPageInfo() {
        ReqFormPageInfo(ReqFormPageInfo.Params(courseId, sectionId, App.getInstance().getLoginUser().user_id), object : BaseResponse<ReqFormPageInfo.Data?> {
            override fun onResponseError(request: BaseRequest<*, *>) {
                App.getInstance().showToast(R.string.request_error)
            }

            override fun onResponse(request: BaseRequest<*, *>, data: ReqFormPageInfo.Data?) {
            }
        }, null).request()
    }

    /**
     * The parameters shadow the fields of the same name, but the only caller passes those fields.
     */
    private fun requestOneWord(courseId: String, sectionId: String) {
        showLoading()
        ReqPage1Word(ReqPage1Word.Params(courseId, sectionId, App.getInstance().getLoginUser().user_id), object : BaseResponse<ReqPage1Word.Data?> {
            override fun onResponseError(request: BaseRequest<*, *>) {
                dismissLoading()
            }

            override fun onResponse(request: BaseRequest<*, *>, data: ReqPage1Word.Data?) {
                // Loading is dismissed first in both callbacks, so the spinner closes whether or
                // not the response carries usable data.
                dismissLoading()
                if (data == null) throw NullPointerException()
                // A response without recordList shows its return_msg and keeps the user on this
                // screen.
                if (data.recordList != null) {
                    if (data.sonp != null) {
                        // sonp holds the section, owner, book and page ids joined by "_"
                        val ids = data.sonp.split("_")
                        // For example, sonp "12_3_45_6" sets section 12, owner 3, book 45 and page
                        // 6.
                        App.getInstance().mSectionID = ids[0].toInt()
                        App.getInstance().mOwnerID = ids[1].toInt()
                        App.getInstance().mBookID = ids[2].toInt()
                        App.getInstance().mPageID = ids[3].toInt()
                        // The record count and list are updated only when sonp is present;
                        // otherwise the Api fields keep whatever values they held before.
                        Api.oneWordSum = data.getRecordList().size
                        Api.recordBeanList = data.getRecordList()
                    }
                    Api.wordid = data.getWordID()
                    App.getInstance().bookType = 3
                    val intent = Intent(this@WordPreviewV2Activity, ReviewV2OneActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The code, page and unit ids come from the form info, and the unit id is
                    // taken from the first form definition only.
                    intent.putExtra("code_id", data.getFormInfo().form_page_info.getFormBaseId())
                    intent.putExtra("page_id", data.getFormInfo().form_page_info.getId())
                    intent.putExtra("unit_id", data.getFormInfo().form_def_list.get(0).form_def_info.getId())
                    intent.putExtra("word", word)
                    intent.putExtra("wordid", data.getWordID())
                    startActivity(intent)
                    // Finishing here removes the preview, so going back from the review screen
                    // does not return to it.
                    finish()
                } else {
                    ToastUtils.showShort(data.return_msg)
                }
            }
        }, null).request()
    }

    override fun onBackPressed() {
        // Jzvd.backPress returns true when the player handles the back press itself, for example
        // by leaving fullscreen; only otherwise does the activity close.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // The pen status is re-read on every resume, so the label reflects a connection made or
        // lost on another screen.
        if (BaseApplication.mDeviceConnected) {
            findViewById<TextView>(R.id.text_connect).text = "智能笔已连接"
        } else {
            findViewById<TextView>(R.id.text_connect).text = "智能笔未连接"
        }
        // Both the fullscreen and the normal player orientation are set to sensor landscape, so
        // the player never switches to portrait.
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        hideStable()
    }

    override fun onPause() {
        super.onPause()
        // Releasing all videos on pause stops playback when the activity is left or covered.
        Jzvd.releaseAllVideos()
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }
}
