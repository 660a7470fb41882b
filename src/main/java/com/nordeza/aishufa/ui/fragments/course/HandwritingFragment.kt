/*
 * Shows a topic's expandable description and its course list, and opens a course's video screen
 * when a row is tapped. The adapter and list are set up once, on the first initView with a root
 * view. That same step sends the request whose reply fills both the description and the list. A
 * tap is debounced, then fetches the course details and starts VideoListPlayActivity with them. A
 * separate path fetches one video's address and posts an event carrying its name and URL instead
 * of opening a screen.
 */
package com.nordeza.aishufa.ui.fragments.course

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.aishufa.R
import com.nordeza.aishufa.pojo.CourseDetailsBean
import com.nordeza.aishufa.pojo.CourseVideoBean
import com.nordeza.aishufa.pojo.JuheBean
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.ui.BaseNavFragment
import com.nordeza.aishufa.ui.adapter.CourseOtherAdapter
import com.nordeza.aishufa.ui.view.ExpandableTextView
import com.nordeza.aishufa.utils.Events
import com.nordeza.aishufa.v2.activity.VideoListPlayActivity
import org.greenrobot.eventbus.EventBus

class HandwritingFragment : BaseNavFragment() {

    /**
     * A non-null adapter marks the list as already set up, so later init calls skip both the setup
     * and the request.
     */
    private var adapter: CourseOtherAdapter? = null

    override fun initView(root: View?) {
        // With a null root, nothing is built.
        root?.run {
            init(root)
        }

    }


    override fun initData() {
        requireView().findViewById<ExpandableTextView>(R.id.expand_text_view)!!.setOnExpandStateChangeListener(object : ExpandableTextView.OnExpandStateChangeListener {
            override fun onExpandStateChanged(textView: TextView?, isExpanded: Boolean) {

            }
        })
    }

    override fun setRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_hard, container, false)
    }
    private fun init(root:View) {
        if (adapter == null) {

            val decoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            decoration.setDrawable(resources.getDrawable(R.drawable.divider_default))


            adapter = CourseOtherAdapter(activity)
            adapter?.let {
                it.setOnItemClickListener(object : CourseOtherAdapter.OnItemClickListener {
                    override fun onItemClick(bean: JuheBean.ListBean?) {
                        // When isFastClick(1500) returns true, the tap is ignored, so a quick
                        // second tap doesn't send a second details request.
                        if (isFastClick(1500)) {
                            return
                        }
                        bean?.run {
                            requestVideoDetail(course.id.toString(), course.name)
                        }
                    }
                })
            }
            val rvHard = root.findViewById<RecyclerView>(R.id.rv_hard)
            rvHard.apply {
                layoutManager = LinearLayoutManager(activity)
                addItemDecoration(decoration)

                // Inside apply, a bare adapter names the RecyclerView's own property, so the
                // qualified this@ is needed to read the fragment's field.
                adapter = this@HandwritingFragment.adapter
            }
            // Sent only after the adapter is attached, so the reply always has a list to fill.
            requestLuboJuheData()
        }
    }


    /**
     * 获取专题介绍和课程列表
     */
    private fun requestLuboJuheData() {
        MainVM.requestLuboJuheData("ybsf", object : DesCallBack<JuheBean> {
            override fun success(any: JuheBean) {
                // The description and the list are updated only when special is present; a reply
                // without it leaves both unchanged.
                any.special?.run {
                    requireView().findViewById<ExpandableTextView>(R.id.expand_text_view)?.run {
                        setText(any.special.description)
                    }
                    adapter?.refresh(any.list)
                }
            }

            override fun failed(e: Throwable?) {
            }
        })
    }

    private fun requestVideoDetail(courseId: String, courseName: String) {
        MainVM.requestVideoDetail(courseId, object : DesCallBack<CourseDetailsBean> {
            override fun success(any: CourseDetailsBean) {
                jump(any)
            }

            override fun failed(e: Throwable?) {
                ToastUtils.showShort("获取视频信息失败")
            }
        })
    }

    private fun jump(bean: CourseDetailsBean) {
        // The details may come after the screen was left; then there is nothing to open from.
        if (!isAdded) return
        val bundle = Bundle()
        // The whole details bean goes to the next screen as a Serializable under the key "bean".
        bundle.putSerializable("bean", bean)
        val intent = Intent(activity, VideoListPlayActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }


    private fun requestVideoUrl(courseId: String, videoId: String, videoName: String) {
        MainVM.requestVideoUrl(courseId, videoId, object : DesCallBack<CourseVideoBean> {
            override fun success(any: CourseVideoBean) {
                // A video opens only when the code is "200" and qiniuVideo is non-null; the first
                // entry's src is used. Otherwise the server's msg is shown.
                if ("200"==any.code&&any.resource.qiniuVideo != null) {
                    jumpVideoPlay(videoName, any.resource.qiniuVideo[0].src)
                } else {
                    ToastUtils.showShort(any.msg)
                }
            }
            override fun failed(e: Throwable?) {
                ToastUtils.showShort("获取视频信息失败")
            }
        })
    }

    //发送跳转视频播放的事件
    private fun jumpVideoPlay(videoName: String, videoUrl: String) {
        // Posts to the default EventBus; this fragment only announces the video, and whichever
        // subscriber receives Events.JumpVideoPlay acts on it.
        EventBus.getDefault().post(Events.JumpVideoPlay(videoName, videoUrl))
    }

}
