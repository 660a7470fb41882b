/*
 * Shows a screen with two vertical lists: the textbooks, fetched on start, and the lessons of the
 * chosen textbook. onCreate wires the views and both adapters before requesting the textbook list.
 * When that list arrives, the first textbook's lessons are loaded. Tapping a textbook highlights
 * it, updates rbType and reloads the lessons. Tapping a lesson item opens the word preview, or
 * shows the search popup when no device is connected. The record button passes the current rbType
 * on.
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
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.v2.adapter.SyncTextBookAdapter
import com.nordeza.aishufa.v2.adapter.TextBookContentAdapter
import com.nordeza.aishufa.v2.bean.SyncCourseBean
import com.nordeza.aishufa.v2.bean.SyncCourseDetailBean
import com.nordeza.aishufa.word.BaseActivity
import com.nordeza.aishufa.word.BaseApplication

import java.util.Timer
import java.util.TimerTask

/**
 * 笔画部首
 */
class StrokeRadicalActivity : BaseActivity(), View.OnClickListener {
    private lateinit var syncTextBookAdapter: SyncTextBookAdapter
    private lateinit var strokeRadicalAdapter: TextBookContentAdapter
    /**
     * Holds the 1-based position of the selected textbook, so tapping the third row (i = 2) makes
     * it 3. It starts at 1 to match the first textbook, which loads automatically.
     */
    private var rbType = 1 //查看书写记录时用

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_stroke_radical)
        init()
        initSyncTextbookAdapter()
        initStrokeRadicalAdapter()
        // Both adapters are lateinit and used inside the request callbacks, so they must be set up
        // before this call.
        requestSyncCourse()
    }

    private fun init() {
        findViewById<CardView>(R.id.card_view).setCardBackgroundColor(this.resources.getColor(R.color.float_transparent))
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.sync_record).setOnClickListener(this)
    }

    private fun initSyncTextbookAdapter() {
        findViewById<RecyclerView>(R.id.recycler_textbook).layoutManager = LinearLayoutManager(this)
        syncTextBookAdapter = SyncTextBookAdapter(this, 2)
        findViewById<RecyclerView>(R.id.recycler_textbook).adapter = syncTextBookAdapter
        syncTextBookAdapter.setListener(object : SyncTextBookAdapter.OnItemClickListener {
            override fun onItemClick(s: String, i: Int) {
                // The highlight moves before the request returns; a failed request keeps the
                // previous lessons on screen under the new highlight.
                syncTextBookAdapter.setPos(i)
                rbType = i + 1
                requestCourseDetail(syncTextBookAdapter.textbooks[i].id)
            }

        })
    }

    private fun initStrokeRadicalAdapter() {
        findViewById<RecyclerView>(R.id.recycler_textbook_content).layoutManager = LinearLayoutManager(this)
        strokeRadicalAdapter = TextBookContentAdapter(this, 2)
        findViewById<RecyclerView>(R.id.recycler_textbook_content).adapter = strokeRadicalAdapter
        strokeRadicalAdapter.setListener(object : TextBookContentAdapter.OnItemClickListener {
            override fun onChildRvItemClick(
                firstItemPos: Int, secondItemPos: Int, name: String, img: String
            ) {
                // Without a connected device nothing is opened and the search popup is shown
                // instead.
                if (!BaseApplication.mDeviceConnected) {
                    showSearchPopup()
                    return
                }
                val bundle = Bundle()
                bundle.putInt("type", 2)
                // An img longer than 5 characters counts as an image, and the section's word_img
                // is sent. A shorter one, such as an empty string, sends the item's name instead.
                if (img.length > 5) {
                    bundle.putString("word", strokeRadicalAdapter.data[firstItemPos].section[secondItemPos]!!.word_img)
                } else {
                    bundle.putString("word", name)
                }
                bundle.putString("courseId", strokeRadicalAdapter.data[firstItemPos].course_id)
                // The section id is turned into a String by concatenation. The !! throws if that
                // section entry is null.
                bundle.putString("sectionId", "" + strokeRadicalAdapter.data[firstItemPos].section[secondItemPos]!!.id)
                jumpActivity(WordPreviewV2Activity::class.java, bundle)
            }

            // Taps on the outer lesson rows do nothing here; only taps on child items navigate.
            override fun onItemClick(courseID: String, lessID: String) {}
        })
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
            R.id.sync_record -> {
                val bundle = Bundle()
                // Sends the fixed formType 2 and the textbook position tracked in rbType.
                bundle.putInt("formType", 2)
                bundle.putInt("rbType", rbType)
                jumpActivity(CalligraphyRecordActivity::class.java, bundle)
            }
        }
    }

    private fun requestSyncCourse() {
        // A failure is ignored, so the textbook list stays empty and no lessons load.
        MainVM.getAiPencilCourse(1, object : DesCallBack<SyncCourseBean> {
            override fun success(textbooks: SyncCourseBean) {
                syncTextBookAdapter.setData(textbooks.data)
                // Only the first textbook is loaded automatically, which matches rbType's initial
                // value of 1. An empty list loads nothing.
                if (textbooks.data.size > 0) {
                    requestCourseDetail(textbooks.data[0].id)
                }
            }

            override fun failed(e: Throwable) {

            }
        })
    }

    /**
     * Replaces the whole content list with the lessons of course courseId.
     */
    private fun requestCourseDetail(courseId: String) {
        // Each call opens the loading view; only the success timer or the failure path closes it.
        showLoading()
        MainVM.requestCourseDetail(courseId, object : DesCallBack<SyncCourseDetailBean> {
            override fun success(detail: SyncCourseDetailBean) {
                strokeRadicalAdapter.setData(detail.lessons, detail.word_img_type)
                // Scrolls back to the top so the new lesson list starts at its beginning and not
                // at the old scroll position.
                findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, 0)
                // After success the loading view stays up for 800 ms. After failure it closes at
                // once. The timer's thread ends after its one run, and the dialog closes on the
                // main thread.
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread { dismissLoading() }
                        timer.cancel()
                    }
                }, 800)
            }

            override fun failed(e: Throwable) {
                dismissLoading()
            }
        })
    }
}
