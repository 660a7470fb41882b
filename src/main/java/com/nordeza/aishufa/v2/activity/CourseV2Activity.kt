package com.nordeza.aishufa.v2.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.nordeza.aishufa.R
import com.nordeza.aishufa.pojo.CourseDetailsBean
import com.nordeza.aishufa.pojo.JuheBean
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.v2.adapter.CourseGradeV2Adapter
import com.nordeza.aishufa.v2.adapter.CourseTypeV2Adapter
import com.nordeza.aishufa.v2.adapter.CourseV2Adapter
import com.nordeza.aishufa.word.BaseActivity

/**
 * 书法资源: a row of course series, a row of grades that filters the chosen series' courses, and
 * the course cards. A card loads the course's lessons and opens them in VideoListPlayActivity.
 */
class CourseV2Activity : BaseActivity() {

    /** requestLuboJuheData keys of the series, in the order of screens_course_types. */
    private val types = arrayOf("tbsz", "ybsf", "bgasf")

    private lateinit var courseAdapter: CourseV2Adapter
    private lateinit var gradeAdapter: CourseGradeV2Adapter

    /** The chosen series' courses, unfiltered, and how many grades it offers. */
    private val courses = ArrayList<JuheBean.ListBean>()
    private var gradeCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_course)
        findViewById<View>(R.id.back).setOnClickListener { finish() }

        val typeAdapter = CourseTypeV2Adapter(this)
        typeAdapter.setOnItemClickListener { _, pos -> requestCourses(types[pos]) }
        findViewById<RecyclerView>(R.id.rv_type).apply {
            layoutManager = LinearLayoutManager(this@CourseV2Activity, RecyclerView.HORIZONTAL, false)
            adapter = typeAdapter
        }
        typeAdapter.refresh(resources.getStringArray(R.array.screens_course_types).toList())

        // The grade row lists the grades last to first and ends with 全部年级, so row pos holds
        // grade gradeCount - pos (1-based, as SyncFragment numbers them) and 全部年级 gives 0.
        gradeAdapter = CourseGradeV2Adapter(this)
        gradeAdapter.setOnItemClickListener { _, pos -> showGrade(gradeCount - pos) }
        findViewById<RecyclerView>(R.id.rv_grade).apply {
            layoutManager = LinearLayoutManager(this@CourseV2Activity, RecyclerView.HORIZONTAL, false)
            adapter = gradeAdapter
        }

        courseAdapter = CourseV2Adapter(this)
        courseAdapter.setOnItemClickListener { bean ->
            if (!isFastClick(1500)) requestVideoDetail(bean.course.id.toString())
        }
        findViewById<RecyclerView>(R.id.rv_course).apply {
            layoutManager = GridLayoutManager(this@CourseV2Activity, 4)
            adapter = courseAdapter
        }

        requestCourses(types[0])
    }

    private fun requestCourses(type: String) {
        MainVM.requestLuboJuheData(type, object : DesCallBack<JuheBean> {
            override fun success(juhe: JuheBean) {
                courses.clear()
                juhe.list?.let { courses.addAll(it) }
                courseAdapter.refresh(courses)
                // Grade choices come only from the first scope group.
                val grades = ArrayList(juhe.scopeList?.firstOrNull()?.list ?: emptyList())
                gradeCount = grades.size
                gradeAdapter.refresh(grades)
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
            }
        })
    }

    /** Grade 0 shows every course of the series. */
    private fun showGrade(grade: Int) {
        courseAdapter.refresh(if (grade == 0) courses else courses.filter { it.course.grade.id == grade })
    }

    private fun requestVideoDetail(courseId: String) {
        MainVM.requestVideoDetail(courseId, object : DesCallBack<CourseDetailsBean> {
            override fun success(details: CourseDetailsBean) {
                val bundle = Bundle()
                bundle.putSerializable("bean", details)
                jumpActivity(VideoListPlayActivity::class.java, bundle)
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort("获取视频信息失败")
            }
        })
    }
}
