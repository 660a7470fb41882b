/*
 * Shows a list of synced textbooks and, below it, the lessons of the selected textbook. onCreate
 * sets up the views and both adapters, then loads the textbook list. When that list comes back
 * non-empty, the first textbook's lessons load on their own. Later taps on a textbook load that
 * textbook's lessons in its place. Tapping a word inside a lesson opens a preview only while a
 * device is connected. An OneClose event or the back button ends the screen, and onDestroy resets
 * shared flags in Api and App.
 */
package com.nordeza.aishufa.v2.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.nordeza.aishufa.R
import com.nordeza.aishufa.requestNet.Api
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.utils.Events
import com.nordeza.aishufa.v2.adapter.SyncTextBookAdapter
import com.nordeza.aishufa.v2.adapter.TextBookContentAdapter
import com.nordeza.aishufa.v2.bean.SyncCourseBean
import com.nordeza.aishufa.v2.bean.SyncCourseDetailBean
import com.nordeza.aishufa.word.App
import com.nordeza.aishufa.word.BaseActivity
import com.nordeza.aishufa.word.BaseApplication

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.Timer
import java.util.TimerTask

class OneWordActivity : BaseActivity(), View.OnClickListener {

    private lateinit var syncTextBookAdapter: SyncTextBookAdapter
    lateinit var textBookContentAdapter: TextBookContentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_one_word)
        init()
        initSyncTextbookAdapter()
        initTextbookContentAdapter()

        requestSyncCourse()
    }


    /**
     * Makes the card background transparent and routes the back and sync_record clicks through
     * this activity's onClick.
     */
    private fun init() {
        val cardView = findViewById<CardView>(R.id.card_view)
        cardView.setCardBackgroundColor(resources.getColor(R.color.float_transparent))

        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.sync_record).setOnClickListener(this)
    }

    private fun initSyncTextbookAdapter() {
        findViewById<RecyclerView>(R.id.recycler_textbook).layoutManager = LinearLayoutManager(this)
        syncTextBookAdapter = SyncTextBookAdapter(this, 3)
        findViewById<RecyclerView>(R.id.recycler_textbook).adapter = syncTextBookAdapter

        // The position i is marked selected before the request is made. The course id is read from
        // the adapter's own textbook list at that index, so it must match the data last passed to
        // setData.
        syncTextBookAdapter.setListener { s, i ->
            syncTextBookAdapter.setPos(i)
            requestCourseDetail(syncTextBookAdapter.getTextbooks().get(i).id)
        }
    }

    //同步课程内容
    private fun initTextbookContentAdapter() {
        findViewById<RecyclerView>(R.id.recycler_textbook_content).layoutManager =
            LinearLayoutManager(this)
        textBookContentAdapter =
            TextBookContentAdapter(
                this,
                2
            )

        findViewById<RecyclerView>(R.id.recycler_textbook_content).adapter = textBookContentAdapter
        textBookContentAdapter.setListener(object: TextBookContentAdapter.OnItemClickListener {
            override fun onItemClick(courseID: String?, lessID: String?) {

            }

            // When no device is connected, showStart is called and nothing opens. Otherwise both
            // indices address the adapter's lesson data. For example, firstItemPos 1 and
            // secondItemPos 2 send lesson 1's course_id and the id of section 2 within lesson 1,
            // turned into a String by concatenating with "".
            override fun onChildRvItemClick(firstItemPos: Int, secondItemPos: Int, name: String, img: String) {
                if (!BaseApplication.mDeviceConnected) {
                    showStart()
                    return
                }
                val bundle = Bundle()
                bundle.putInt("type", 3)
                bundle.putString("word", name)
                bundle.putString("courseId", textBookContentAdapter.data.get(firstItemPos).course_id)
                bundle.putString("sectionId",""+textBookContentAdapter.data.get(firstItemPos).section.get(secondItemPos).id)
                jumpActivity(WordPreviewV2Activity::class.java,bundle)
            }
        })
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
            // Opens the record screen with formType 3.
            R.id.sync_record -> {
                val bundle = Bundle()
                bundle.putInt("formType", 3)
                jumpActivity(CalligraphyRecordActivity::class.java, bundle)
            }
        }
    }

    //查询当前同步课本列表
    private fun requestSyncCourse() {
        // Requests the textbook list with argument 0 and fills the top adapter. Only a non-empty
        // result triggers loading the first textbook's detail. A failure is ignored, so the list
        // stays empty and no lessons load.
        MainVM.getAiPencilCourse(0, object : DesCallBack<SyncCourseBean> {
            override fun success(textbooks: SyncCourseBean) {
                syncTextBookAdapter.setData(textbooks.data)
                if (textbooks.data.size > 0) {
                    requestCourseDetail(textbooks.data.get(0).id)
                }
            }

            override fun failed(e: Throwable) {

            }
        })
    }

    /**
     * The loading indicator is shown before every detail request. A success replaces the lessons
     * and scrolls the page back to the top. A failure dismisses the indicator at once, with no
     * delay, and leaves the previous lessons in place.
     */
    private fun requestCourseDetail(courseId: String) {
        showLoading()
        MainVM.requestCourseDetail(courseId, object : DesCallBack<SyncCourseDetailBean> {
            override fun success(detail: SyncCourseDetailBean) {
                textBookContentAdapter.setData(detail.lessons)
                findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0,0)
                // The loading indicator stays up for 800 ms after the new lessons are set, then is
                // dismissed on the main thread; the Timer's thread ends after its one run.
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread { this@OneWordActivity.dismissLoading() }
                        timer.cancel()
                    }
                }, 800)
            }

            override fun failed(e: Throwable) {
                this@OneWordActivity.dismissLoading()
            }
        })
    }

    /**
     * Runs on the main thread whenever an Events.OneClose is posted, and closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.OneClose) {
        finish()
    }

    /**
     * Always clears Api.isOne when the screen goes away. nowStudy is reset to 0 only when the
     * app's bookType is 3.
     */
    override fun onDestroy() {
        super.onDestroy()
        Api.isOne = false
        if (App.getInstance().bookType == 3) {
            App.getInstance().nowStudy = 0
        }
    }
}
