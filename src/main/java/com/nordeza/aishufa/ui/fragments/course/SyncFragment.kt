/*
 * Shows a list of courses with a second list of grades that filters it, and opens a video list
 * screen for a tapped course. init builds both lists once and starts one request. Its success
 * fills the course adapter, the grade adapter and the description and count texts. The full result
 * is kept in list, so later grade taps can filter without a new request. A grade tap either shows
 * list again (grade 0) or copies the matching courses into listSelect and shows that. A course tap
 * fetches details through requestVideoDetail, and jump starts VideoListPlayActivity with them.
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
import com.nordeza.aishufa.ui.adapter.CourseGradeAdapter
import com.nordeza.aishufa.ui.adapter.CourseSyncAdapter
import com.nordeza.aishufa.utils.Events
import com.nordeza.aishufa.v2.activity.VideoListPlayActivity

import org.greenrobot.eventbus.EventBus

class SyncFragment : BaseNavFragment() {

    /**
     * Non-null once init has run, which init uses to skip setting up again.
     */
    private var adapter: CourseSyncAdapter? = null
    /**
     * Created inside the course list's setup block but attached to the grade RecyclerView
     * afterwards.
     */
    private var gradeAdapter: CourseGradeAdapter? = null

    /**
     * Full set of courses from the last successful response, and the source every grade filter
     * reads from. It is cleared and refilled in place on each success.
     */
    private var list: MutableList<JuheBean.ListBean> = mutableListOf()
    /**
     * Reused buffer for the filtered courses. It is cleared on each grade tap, so the course
     * adapter is handed this same list object every time.
     */
    private var listSelect: MutableList<JuheBean.ListBean> = mutableListOf()

    override fun initView(view: View?) {
        view?.let {
            init(it)
        }
    }

    override fun initData() {
    }

    override fun setRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_course_sync, container, false)
    }

    /**
     * Sets up the course and grade lists once and loads their data.
     */
    private fun init(view: View) {
        // Guards the whole setup, including the request, so repeated initView calls don't
        // duplicate adapters or loads.
        if (adapter == null) {

            val dividerItemDecoration =
                DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider_default))

            view.findViewById<RecyclerView>(R.id.rv_sync).apply {
                layoutManager = LinearLayoutManager(activity)
            }
            // Both lists get their layout managers here, before any adapter exists.
            view.findViewById<RecyclerView>(R.id.rv_grade).apply {
                layoutManager = LinearLayoutManager(activity)
            }
            view.findViewById<RecyclerView>(R.id.rv_sync).apply {
                // Qualified with this@SyncFragment because, inside apply on the RecyclerView, a
                // bare adapter would mean RecyclerView.adapter.
                this@SyncFragment.adapter = CourseSyncAdapter(activity).apply {
                    setOnItemClickListener(object : CourseSyncAdapter.OnItemClickListener {
                        override fun onItemClick(bean: JuheBean.ListBean?) {
                            // When isFastClick(1500) reports a repeat, the tap is dropped, so
                            // rapid taps don't send duplicate detail requests.
                            if (isFastClick(1500)) return
                            bean?.let { requestVideoDetail(bean.course.id.toString(),bean.course.name) }
                        }

                    })
                }
                addItemDecoration(dividerItemDecoration)
                adapter = this@SyncFragment.adapter
                // Must be assigned before the attachment below runs. Otherwise the grade list
                // would receive a null adapter.
                gradeAdapter = CourseGradeAdapter(activity).apply {
                    setOnItemClickListener(object : CourseGradeAdapter.OnItemClickListener {
                        override fun onItemClick(name: String?, grade: Int) {
                            // grade 0 shows every course
                            if (grade == 0){
                                this@SyncFragment.adapter?.refresh(this@SyncFragment.list)
                                return
                            }
                            // Example: courses with grade ids 1, 2, 2 and a tap on grade 2 leave
                            // listSelect holding the two grade-2 courses. A tap on grade 5 shows
                            // an empty list.
                            this@SyncFragment.listSelect.clear()
                            for (index in this@SyncFragment.list.indices){
                                if (this@SyncFragment.list[index].course.grade.id == grade) this@SyncFragment.listSelect.add(this@SyncFragment.list[index])
                            }
                            this@SyncFragment.adapter?.refresh(this@SyncFragment.listSelect)
                        }

                    })
                }
                // Issued only during the one-time setup, so grade taps filter the cached list and
                // never fetch again.
                requestLuboJuheData()
            }
            // Runs after the apply block, where gradeAdapter was created.
            view.findViewById<RecyclerView>(R.id.rv_grade).adapter = gradeAdapter
        }
    }

    private fun requestLuboJuheData() {
        MainVM.requestLuboJuheData("tbsz", object : DesCallBack<JuheBean> {
            override fun success(any: JuheBean) {
                any.special?.let {
                    // The count uses the full response. For example, 12 courses give
                    // 共12个符合筛选条件的资源, even though a later grade filter may show fewer.
                    view?.findViewById<TextView>(R.id.tv_sum)?.text = "共${any.list.size}个符合筛选条件的资源:"
                    view?.findViewById<TextView>(R.id.tv_tips)?.text = it.description
                    // Cleared and refilled rather than reassigned, so the field stays the same
                    // object the grade filter reads.
                    list.clear()
                    list.addAll(any.list)
                    adapter?.refresh(any.list)
                    // The grade options come from the list of the first entry in scopeList.
                    gradeAdapter?.refresh(any.scopeList[0].list)
                }
            }

            // On failure nothing changes and no message is shown. list stays as it was, so grade
            // taps keep filtering the previous data.
            override fun failed(e: Throwable) {
            }

        })
    }

    private fun requestVideoDetail(courseId: String, name: String){
        MainVM.requestVideoDetail(courseId, object : DesCallBack<CourseDetailsBean>{
            override fun success(any: CourseDetailsBean) {
                // The fetched details go straight to jump, which starts the video list screen.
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
        // The details travel under the key "bean", which the opened screen has to read back.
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
