/*
 * Shows a course's lessons as a two-level list next to a video player and plays the chosen
 * section's video. onCreate reads the serialized course from the intent. initData flattens each
 * lesson and its child sections into one list marked by level. The adapter draws level "1" rows as
 * headers and level "2" rows as clickable sections. Opening the page or clicking a section calls
 * requestVideoUrl, which loads the first returned video source into the player. nowSectionId,
 * nowClick and lastClick are shared between binding and click handling to track the single
 * highlighted section.
 */
package com.nordeza.aishufa.v2.activity

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.jzvd.Jzvd

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.nordeza.aishufa.R
import com.nordeza.aishufa.adapter.BaseHolder
import com.nordeza.aishufa.adapter.MoreBaseAdapter
import com.nordeza.aishufa.pojo.CourseDetailsBean
import com.nordeza.aishufa.pojo.CourseVideoBean
import com.nordeza.aishufa.pojo.LessonListBean
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.ui.view.MyJzvdStd
import com.nordeza.aishufa.utils.LogUtil
import com.nordeza.aishufa.v2.adapter.RetouchAdapter
import com.nordeza.aishufa.word.BaseActivity

import kotlinx.android.synthetic.main.activity_video_list.*

/**
 * 视频播放界面
 * */
class VideoListPlayActivity : BaseActivity() {
    // Nullable until initAdapter assigns it; initData only reaches setDataList if this is already
    // set.
    var adapter: MoreBaseAdapter<LessonListBean>? = null
    lateinit var retouchAdapter: RetouchAdapter
    var courseID = ""  //课程id
    private var img = ""

    var nowSectionId = ""
    // -1 means no earlier row needs to be rebound.
    var lastClick = -1
    // Starts at 1 because index 0 of the flattened list is the first lesson's header, so index 1
    // is its first section when that lesson has children.
    var nowClick = 1

    private val list = ArrayList<LessonListBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView: View = getWindow().getDecorView()
            val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            decorView.setSystemUiVisibility(option)
        }
        setContentView(R.layout.activity_video_list)
        // Must run before initData, otherwise adapter is still null and the data is never handed
        // to the list.
        initAdapter()
        val bundle = intent.extras
        if (bundle != null) {
            val courseData = bundle.getSerializable("bean") as CourseDetailsBean
            initData(courseData)
            // A course without lessons, or whose first lesson has no sections, has nothing to set up.
            if (!courseData.lesson.isNullOrEmpty() && !courseData.lesson[0].child.isNullOrEmpty()) {
                nowSectionId = courseData.lesson[0].child[0].section_id
                // Type 0 prepares the first section in the player without starting playback.
                requestVideoUrl(courseID, courseData.lesson[0].child[0].section_id, courseData.lesson[0].name, 0)
            }
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    private fun initAdapter() {
        val retouchList = ArrayList<String>()
        // Posting waits until layout has run, so frame_video.height is measured rather than 0.
        findViewById<FrameLayout>(R.id.frame_video).post {
            LogUtil.i("frame_video.measuredHeight:" + frame_video.measuredHeight)
            LogUtil.i("frame_video.height:" + frame_video.height)
            // Example: a height of 600px with 50dp equal to 150px gives 4, and the 0..count range
            // then adds 5 items.
            val count = frame_video.height / SizeUtils.dp2px(50f)
            runOnUiThread {
                for (i in 0..count) {
                    retouchList.add("retouchs")
                }
                // Vertical scrolling is disabled, so the rows never scroll.
                recycler_retouch.layoutManager = object : LinearLayoutManager(this) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                retouchAdapter = RetouchAdapter(this, retouchList)
                recycler_retouch.adapter = retouchAdapter
            }
        }
        adapter = object : MoreBaseAdapter<LessonListBean>(this, 2) {
            override fun getItemViewType(position: Int): Int {
                // Level "1" maps to view type 0 and every other level to 1, matching the layout
                // order in getLayoutId.
                return if ("1" == adapter!!.dataList[position].level) 0 else 1
            }

            override fun getLayoutId(): IntArray {
                return intArrayOf(R.layout.item_lesson_1, R.layout.item_lesson_2)
            }

            override fun onBindItemHolder(holder: BaseHolder?, position: Int) {
                val bean: LessonListBean = adapter!!.dataList[position]
                if ("1" == bean.level) {
                    holder!!.setText(R.id.item_tv, bean.name)
                } else {
                    holder!!.setText(R.id.item_tv, bean.section_name)
                    // Only the row at nowClick gets the green text and the visible marker; all
                    // others are reset, since holders are reused.
                    if (nowClick == position) {
                        holder.getTextView(R.id.item_tv).setTextColor(resources.getColor(R.color.c_47D354))
                        holder.getView(R.id.view_select).visibility = View.VISIBLE
                    } else {
                        holder.getTextView(R.id.item_tv).setTextColor(resources.getColor(R.color.c333333))
                        holder.getView(R.id.view_select).visibility = View.INVISIBLE
                    }
                    holder.setClickListener(R.id.item_ll, View.OnClickListener {
                        // Clicking the section that is already playing does nothing, so the video
                        // is not requested again.
                        if (nowSectionId == bean.section_id) return@OnClickListener
                        lastClick = nowClick
                        nowClick = position
                        // Both the new and the previous rows are rebound, so the highlight moves
                        // and only one row stays marked.
                        notifyItemChanged(nowClick)
                        if (lastClick != -1) notifyItemChanged(lastClick)
                        nowSectionId = bean.section_id
                        // Type 1 makes the success callback start playback at once.
                        requestVideoUrl(courseID, bean.section_id, bean.section_name, 1)
                    })
                }
            }
        }

        rv_video.layoutManager = LinearLayoutManager(this)
        rv_video.adapter = adapter
    }

    private fun initData(bean: CourseDetailsBean) {
        //处理数据为2级列表
        courseID = bean.course.id.toString()
        img = bean.course.title_pic
        if (bean.lesson != null && bean.lesson.size > 0) {
            for (item in bean.lesson) {
                var oneBean = LessonListBean()
                oneBean.id = "" + item.id.toString()
                oneBean.name = item.name
                oneBean.level = "1"
                list.add(oneBean)

                if (item.child != null) {
                    for (i in item.child.indices) {
                        oneBean = LessonListBean()
                        // Zero-pads the section number to two digits: i = 0 gives "01", i = 8
                        // gives "09", and i = 9 gives "10".
                        if (i < 9)
                            oneBean.num = "0" + (i + 1)
                        else
                            oneBean.num = "" + (i + 1)

                        oneBean.resourceType = item.child[i].resourceType
                        oneBean.has_question = item.child[i].has_question
                        oneBean.unitTestAddress = item.child[i].unitTestAddress
                        oneBean.section_name = item.child[i].section_name
                        oneBean.section_id = item.child[i].section_id
                        oneBean.free = item.child[i].free
                        oneBean.studyProgress = item.child[i].studyProgress
                        oneBean.resourceType = item.child[i].resourceType
                        oneBean.commentSubjectKey = item.child[i].commentSubjectKey
                        oneBean.level = "2"
                        list.add(oneBean)
                    }
                }
            }
        }
        // The list is only appended to, so calling initData again would duplicate every row.
        adapter?.setDataList(list)
    }


    /**
     * 播放视频
     * */
    fun requestVideoUrl(courseId: String, sectionId: String, name: String, type: Int) {
        // The result arrives in the callback below; the player is only touched inside success.
        MainVM.requestVideoUrl(courseId, sectionId, object : DesCallBack<CourseVideoBean> {
            override fun success(video: CourseVideoBean) {
                // Only the first qiniuVideo entry is played; other codes, or no entry, show the server's msg.
                if ("200" == video.code && !video.resource.qiniuVideo.isNullOrEmpty()) {
                    val src: String = video.resource.qiniuVideo[0].src
                    findViewById<MyJzvdStd>(R.id.jzvdStd).setUp(src, name, 0)
                    // The poster shown before playback is the course's title_pic saved in
                    // initData.
                    Glide.with(this@VideoListPlayActivity).load(img).into(findViewById<MyJzvdStd>(R.id.jzvdStd).posterImageView)
                    //点击播放才自动播放
                    // TODO: 切换横竖屏是否需要重新seek 到播放
                    if (type != 0) {
                        findViewById<MyJzvdStd>(R.id.jzvdStd).startVideo()
                    }
                } else {
                    ToastUtils.showShort(video.msg)
                }
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort("获取视频信息失败")
            }
        })
    }

    override fun onBackPressed() {
        // Jzvd.backPress returns true when the player consumed the press, for example by leaving
        // fullscreen; the activity then stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // Both fullscreen and normal orientation are set to sensor landscape each time the page
        // resumes.
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    override fun onPause() {
        super.onPause()
        // Releases all players so playback does not continue after the page leaves the foreground.
        Jzvd.releaseAllVideos()
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }
}
