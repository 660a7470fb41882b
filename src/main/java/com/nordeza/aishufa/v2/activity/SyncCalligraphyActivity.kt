/*
 * Shows a list of sync textbooks and, beside it, the lessons of the chosen textbook. onCreate sets
 * up both adapters before it asks for the textbooks, because the success callback writes into
 * syncTextBookAdapter and then asks for the first textbook's detail, which fills
 * textBookContentAdapter. Tapping a textbook reloads that detail. Tapping a word opens a preview
 * only while a device is connected, and tapping a lesson opens its chapter report in a web page. A
 * loading indicator covers each detail request.
 */
package com.nordeza.aishufa.v2.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.nordeza.aishufa.R
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.ui.activities.WebInfoActivity
import com.nordeza.aishufa.utils.SPUtils
import com.nordeza.aishufa.v2.adapter.SyncTextBookAdapter
import com.nordeza.aishufa.v2.adapter.TextBookContentAdapter
import com.nordeza.aishufa.v2.bean.SyncCourseBean
import com.nordeza.aishufa.v2.bean.SyncCourseDetailBean
import com.nordeza.aishufa.word.App
import com.nordeza.aishufa.word.BaseActivity
import com.nordeza.aishufa.word.BaseApplication

import java.util.Timer
import java.util.TimerTask

class SyncCalligraphyActivity : BaseActivity(), View.OnClickListener {
    private lateinit var syncTextBookAdapter: SyncTextBookAdapter
    lateinit var textBookContentAdapter: TextBookContentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_sync_calligraphy)

        // Both lateinit adapters must be assigned before requestSyncCourse runs, since its
        // callbacks use them and would throw if they were still unassigned.
        init()
        initSyncTextbookAdapter()
        initTextbookContentAdapter()

        //请求同步教材
        requestSyncCourse()
    }


    private fun init() {

        val contentCard = findViewById<CardView>(R.id.card_view)
        // The content card gets the transparent colour resource as its background.
        contentCard.setCardBackgroundColor(resources.getColor(R.color.float_transparent))

        // Both the back button and the record entry go to this activity's onClick.
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.sync_record).setOnClickListener(this)
    }

    private fun initSyncTextbookAdapter() {
        findViewById<RecyclerView>(R.id.recycler_textbook).layoutManager = LinearLayoutManager(this)
        syncTextBookAdapter = SyncTextBookAdapter(this, 1)
        findViewById<RecyclerView>(R.id.recycler_textbook).adapter = syncTextBookAdapter
        syncTextBookAdapter.setListener(object : SyncTextBookAdapter.OnItemClickListener{
            override fun onItemClick(name: String, position: Int) {
                // Rapid repeat taps are dropped, so one burst of taps starts at most one detail
                // request.
                if (isFastClick()){
                    return
                }
                // The tapped position is stored in the adapter's pos and indexes textbooks, so a
                // tap at position 2 requests the detail of textbooks[2].id.
                syncTextBookAdapter.pos = position
                requestCourseDetail(syncTextBookAdapter.textbooks[position].id)
            }

        })
    }

    private fun initTextbookContentAdapter() {
        findViewById<RecyclerView>(R.id.recycler_textbook_content).layoutManager =
            LinearLayoutManager(this)
        textBookContentAdapter = TextBookContentAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_textbook_content).adapter = textBookContentAdapter

        textBookContentAdapter.setListener(object : TextBookContentAdapter.OnItemClickListener {
            override fun onChildRvItemClick(
                firstItemPos: Int,
                secondItemPos: Int,
                name: String,
                img: String
            ) {
                // Without a connected device, showStart is called and nothing opens.
                if (!BaseApplication.mDeviceConnected) {
                    showStart()
                    return
                }
                val bundle = Bundle()
                bundle.putInt("type", 1)
                bundle.putString("word", name)
                // firstItemPos picks the lesson in data and secondItemPos picks its section, so
                // positions 1 and 0 send data[1].section[0].id as sectionId.
                bundle.putString("courseId", textBookContentAdapter.data[firstItemPos].course_id)
                // Joining with an empty string turns the section id into the String the bundle
                // needs.
                bundle.putString("sectionId","" +  textBookContentAdapter.data[firstItemPos].section[secondItemPos].id)

                jumpActivity(WordPreviewV2Activity::class.java,bundle)

            }

            override fun onItemClick(courseID: String, lessID: String) {
                val user_id = App.getInstance().loginUser.user_id
                // The report address carries the course and lesson ids, the logged-in user's id
                // and the SPUtils user id as gkUid, all inserted without URL encoding.
                val url = "https://www.calligraphy-portal.example/p-account/chapterreport?userId=$user_id&courseid=$courseID&lessonid=$lessID&gkUid=" + SPUtils.getInstance(this@SyncCalligraphyActivity).userId
                val bundle = Bundle()
                bundle.putString("url", url)
                Log.i("TAG", url)
                bundle.putString("title", "章节报告")
                jumpActivity(WebInfoActivity::class.java, bundle)
            }

        })

    }


    override fun onClick(v: View?) {
        // A null view or any other id does nothing.
        when (v?.id) {
            R.id.back -> {
                finish()
            }
            R.id.sync_record -> {
                val bundle = Bundle()
                bundle.putInt("formType", 1)
                jumpActivity(CalligraphyRecordActivity::class.java, bundle)
            }
        }
    }

    /**
     * 请求同步教材(笔顺)
     */
    private fun requestSyncCourse() {

        MainVM.getAiPencilCourse(0, object : DesCallBack<SyncCourseBean> {
            override fun success(textbooks: SyncCourseBean) {
                syncTextBookAdapter.setData(textbooks.data)
                // Only a non-empty list triggers a detail request, and it uses the first textbook,
                // so its lessons show by default; an empty list leaves the content list blank.
                if (textbooks.data.size > 0) {
                    requestCourseDetail(textbooks.data[0].id)
                }
            }

            override fun failed(e: Throwable) {
            }
        })
    }

    /**
     * 请求同步教材详情(笔顺)
     */
    private fun requestCourseDetail(courseId: String) {
        showLoading()
        MainVM.requestCourseDetail(courseId, object : DesCallBack<SyncCourseDetailBean> {
            override fun success(detail: SyncCourseDetailBean) {
                textBookContentAdapter.setData(detail.lessons)
                // The scroll view jumps back to the top so the new lessons are seen from the
                // start.
                findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, 0)

                // On success the loading indicator closes 800 ms after the data is set, on the
                // Timer's own thread; on failure it closes at once.
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        dismissLoading()
                    }
                }, 800)
            }

            override fun failed(e: Throwable) {
                dismissLoading()
            }
        })

    }

}
