/*
 * Shows a list of courses for one screen and, on a tap, opens a video list screen for the chosen
 * course. Setup runs from initView through init, which builds the list and its adapter once and
 * starts the single data request. The request's success handler fills both the expandable
 * description and the adapter from the same response. A tapped item goes to requestVideoDetail,
 * whose success hands the fetched details to jump, which starts VideoListPlayActivity with them as
 * an extra.
 */
package com.nordeza.aishufa.ui.fragments.course

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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

class SoftFragment : BaseNavFragment() {

    /**
     * Being non-null marks the list as built, so init skips setup on later calls. The data
     * callback refreshes it when a response arrives.
     */
    private var adapter: CourseOtherAdapter? = null

    override fun initView(view: View?) {
        view?.let {
            init(it)
        }
    }

    override fun initData() {
        view!!.findViewById<ExpandableTextView>(R.id.expand_text_view).setOnExpandStateChangeListener { textView, isExpanded ->
            // expand state changes need no handling
        }
    }

    override fun setRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; the container is still passed so the root gets its layout params.
        return inflater.inflate(R.layout.fragment_course_soft, container, false)
    }

    /**
     * Sets up the course list once and loads its data.
     */
    private fun init(view: View) {

        // Later calls to init do nothing, so neither the adapter nor the data request is created
        // twice for one fragment instance.
        if (adapter == null) {
            val dividerItemDecoration =
                DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            // Replaces the divider's default drawable with the app's own divider.
            dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider_default))

            view.findViewById<RecyclerView>(R.id.rv_soft).apply {
                // Qualified with this@SoftFragment because, inside apply on the RecyclerView, a
                // bare adapter would mean RecyclerView.adapter.
                this@SoftFragment.adapter = CourseOtherAdapter(activity).apply {
                    setOnItemClickListener(object : CourseOtherAdapter.OnItemClickListener {
                        override fun onItemClick(bean: JuheBean.ListBean?) {
                            // When isFastClick(1500) reports a repeat, the tap is dropped, so
                            // quick repeated taps don't each start a detail request.
                            if (isFastClick(1500)) return
                            // A null bean is ignored; otherwise the course id is sent as a string.
                            bean?.let { requestVideoDetail(bean.course.id.toString(),bean.course.name) }

                        }

                    })
                }
                layoutManager = LinearLayoutManager(activity)
                addItemDecoration(dividerItemDecoration)
                adapter = this@SoftFragment.adapter
                // Called only inside the one-time setup, so data loads once per adapter creation.
                requestLuboJuheData()
            }
        }
    }

    private fun requestLuboJuheData() {
        MainVM.requestLuboJuheData("bgasf", object : DesCallBack<JuheBean> {
            override fun success(any: JuheBean) {
                // If special is null, neither the description nor the list is updated, even when
                // the response holds courses.
                any.special?.let {
                    // The safe call skips the text when the fragment's view is already gone by the
                    // time the response arrives.
                    view?.findViewById<ExpandableTextView>(R.id.expand_text_view)?.setText(it.description)
                    adapter?.refresh(any.list)
                }
            }

            // On failure the list and description stay as they were, and no message is shown.
            override fun failed(e: Throwable) {
            }

        })
    }

    private fun requestVideoDetail(courseId:String,name: String){
        MainVM.requestVideoDetail(courseId, object : DesCallBack<CourseDetailsBean>{
            override fun success(any: CourseDetailsBean) {
                jump(any)
            }

            override fun failed(e: Throwable) {
                // Tells the user with a short toast that the video information could not be
                // fetched.
                ToastUtils.showShort("获取视频信息失败")
            }

        })
    }

    private fun jump(bean : CourseDetailsBean){
        // The details may come after the screen was left; then there is nothing to open from.
        if (!isAdded) return
        val bundle = Bundle()
        // The whole details object travels under the key "bean", so the opened screen has to read
        // that same key.
        bundle.putSerializable("bean", bean)
        val intent = Intent(activity, VideoListPlayActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun requestVideoUrl(courseId:String,sectionId:String,name: String){
        MainVM.requestVideoUrl(courseId,sectionId, object : DesCallBack<CourseVideoBean>{
            override fun success(any: CourseVideoBean) {
                if ("200" == any.code && any.resource.qiniuVideo != null){
                    jumpVideoPlay(name,any.resource.qiniuVideo[0].src)
                }else{
                    ToastUtils.showShort(any.msg)
                }
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort("获取视频信息失败")
            }

        })
    }

    private fun jumpVideoPlay(name:String,address:String){
        EventBus.getDefault().post(Events.JumpVideoPlay(name,address))
    }

}
