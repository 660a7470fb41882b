/*
 * Shows a user's writing-practice history as three linked lists: a horizontal row of three
 * practice-type tabs, a vertical list of practice days, and a 10-column grid of practised
 * characters. On creation it reads `formType` from the launching intent, selects the matching tab
 * and requests the day list. When that list arrives, its first day is chosen and its characters
 * are loaded. Picking a day or a tab reloads the grid for `nowDay` and `formType`. Tapping a
 * character opens a review screen, or for type 3 first fetches one-word data and stores ids in
 * shared `App`/`Api` state that `onResume` later resets.
 */
package com.nordeza.aishufa.v2.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.nordeza.aishufa.R
import com.nordeza.aishufa.request.ReqExerciseDay
import com.nordeza.aishufa.request.ReqExerciseRecord
import com.nordeza.aishufa.request.ReqPage1Word
import com.nordeza.aishufa.request.core.BaseRequest
import com.nordeza.aishufa.request.core.BaseResponse
import com.nordeza.aishufa.requestNet.Api
import com.nordeza.aishufa.v2.adapter.HistoryAdapter
import com.nordeza.aishufa.v2.adapter.RecordSingleWordAdapter
import com.nordeza.aishufa.v2.adapter.RecordV2Adapter
import com.nordeza.aishufa.word.App
import com.nordeza.aishufa.word.BaseActivity
import kotlinx.android.synthetic.main.activity_v2_calligraphy_record.*

class CalligraphyRecordActivity : BaseActivity(), View.OnClickListener {

    // Adapter for the tab row; its selected index is always `formType` minus one, so type 3
    // highlights the third tab.
    private lateinit var recordAdapter: RecordV2Adapter
    private lateinit var historyAdapter: HistoryAdapter
    // The only adapter `recycler_record` is ever given; every type reuses it and only its data
    // changes.
    private lateinit var singleWordAdapter: RecordSingleWordAdapter

    private var strokeType = 1
    // Sent as `bookType` in `requestContentData`, and decides what a character tap does; values
    // outside 1..3 fall through to the word-preview branch.
    private var formType = 1    // 1:同步写字表练习  2:笔画偏旁  3:一字一练
    // The day last shown in the grid: the first day returned by `requestExerciseDay` until the
    // user picks another; tab clicks reuse it.
    private var nowDay = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_calligraphy_record)
        initRecordAdapter()
        initHistoryAdapter()   //日期列表
        initSingleWordAdapter()

        // `extras!!` throws if the activity is started with no extras; `getInt` gives 0 when the
        // key is missing, and `changeData` then returns at once, leaving no tab selected.
        formType = intent.extras!!.getInt("formType")
        // Must run after the three init calls, because it touches the `lateinit` adapters and
        // `recycler_record`.
        changeData(formType)
        requestExerciseDay()
    }

    override fun onResume() {
        super.onResume()
        // Clears the global state that `requestOneWord` sets before opening the one-word review
        // (`bookType` 3, `wordid`), so the values are back to defaults each time this screen is
        // shown.
        App.getInstance().resetPage()
        Api.isOne = false
        Api.isSync = false
        Api.isBIJI = false
        Api.wordid = 0
        App.getInstance().bookType = 1
    }

    // Maps form 1..3 to tab index 0..2; every branch installs the same 10-column grid with
    // `singleWordAdapter`.
    private fun changeData(form: Int, rb: Int = 0) {

        if (form <= 0) {
            return
        }

        recordAdapter.setNowSelect(form - 1)

        when (form) {    // 1:同步写字表练习  2:笔画偏旁  3:一字一练
            1 -> {
                recycler_record.layoutManager = GridLayoutManager(this@CalligraphyRecordActivity, 10)
                recycler_record.adapter = singleWordAdapter
            }
            2 -> {
                recycler_record.layoutManager = GridLayoutManager(this@CalligraphyRecordActivity, 10)
                recycler_record.adapter = singleWordAdapter
            }
            3 -> {
                recycler_record.layoutManager = GridLayoutManager(this@CalligraphyRecordActivity, 10)
                recycler_record.adapter = singleWordAdapter
            }
        }


    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imageBack -> {
                finish()
            }
        }
    }

    // Day list; a tap highlights the row and reloads the grid for that day under the current
    // `formType`.
    private fun initHistoryAdapter() {

        recycler_time.layoutManager = LinearLayoutManager(this)
        historyAdapter = HistoryAdapter(this, 1)
        recycler_time.adapter = historyAdapter
        historyAdapter.setListener(object: HistoryAdapter.OnItemClickListener {
            override fun onItemClick(day: String, position: Int) {
                historyAdapter.setPos(position)
                // Kept so that a later tab click requests the same day rather than the first one.
                nowDay = day
                requestContentData(day, formType)
            }
        })
    }

    // Tab click handling matches labels by substring ("同步", "笔画", "一字"), so the label text and
    // these checks must be changed together.
    private fun initRecordAdapter() {
        val tabList = arrayListOf<String>()
        tabList.add("同步练习")
        tabList.add("笔画偏旁")
        tabList.add("一字一练")

        recordAdapter = RecordV2Adapter(this@CalligraphyRecordActivity)

        recycler_top.layoutManager = LinearLayoutManager(this@CalligraphyRecordActivity, LinearLayoutManager.HORIZONTAL, false)
        recycler_top.addItemDecoration(object : RecyclerView.ItemDecoration() {})
        recycler_top.adapter = recordAdapter
        recordAdapter.refresh(tabList)
        recordAdapter.setOnItemClickListener(object : RecordV2Adapter.OnItemClickListener {
            override fun onItemClick(name: String, position: Int) {

                if (name.contains("同步")) {

                    formType = 1
                    recycler_record.layoutManager = GridLayoutManager(this@CalligraphyRecordActivity, 10)
                    recycler_record.adapter = singleWordAdapter

                } else if (name.contains("笔画")) { // 2:笔画偏旁

                    formType = 2
                    recycler_record.layoutManager = GridLayoutManager(this@CalligraphyRecordActivity, 10)
                    recycler_record.adapter = singleWordAdapter
                    recycler_record.scrollToPosition(0)
                } else if (name.contains("一字")) { // 3:一字一练

                    formType = 3
                    recycler_record.layoutManager = GridLayoutManager(this@CalligraphyRecordActivity, 10)
                    recycler_record.adapter = singleWordAdapter
                    recycler_record.scrollToPosition(0)
                }
                // Runs for every tab tap, even an unmatched label, in which case `formType` keeps
                // its old value.
                requestContentData(nowDay, formType)
            }
        })
    }

    // Routes a character tap by `formType`: 1 or 2 opens `ReviewV2Activity` directly, 3 goes
    // through `requestOneWord`, and anything else opens `WordPreviewV2Activity`.
    private fun initSingleWordAdapter() {
        recycler_record.layoutManager = GridLayoutManager(this@CalligraphyRecordActivity, 10)

        singleWordAdapter = RecordSingleWordAdapter(this@CalligraphyRecordActivity)
        recycler_record.adapter = singleWordAdapter
        singleWordAdapter.setListener(object : RecordSingleWordAdapter.OnItemClickListener {
            override fun onItemClick(bean: ReqExerciseRecord.Data.ListBean, position: Int) {
                if (formType == 1 ||
                        formType == 2) {
                    // A character with any of the three ids equal to 0 does nothing when tapped.
                    if (bean.code_page_id != 0 &&
                            bean.form_base_page_id != 0 &&
                            bean.form_def_id != 0) {
                        val intent = Intent(this@CalligraphyRecordActivity, ReviewV2Activity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("code_id", bean.code_page_id)
                        intent.putExtra("page_id", bean.form_base_page_id)
                        intent.putExtra("unit_id", bean.form_def_id)
                        intent.putExtra("word", bean.word)
                        startActivity(intent)
                    }
                } else if (formType == 3) {
                    requestOneWord(bean.courseID, bean.sectionID, bean.word)
                } else {
                    // Reached only when `formType` is outside 1..3, such as 0 from a missing
                    // intent extra; `sectionID` is passed as a string.
                    val bundle = Bundle()
                    bundle.putInt("type", formType)
                    bundle.putString("word", bean.word)
                    bundle.putString("courseId", bean.courseID)
                    bundle.putString("sectionId", "${bean.sectionID}")
                    jumpActivity(WordPreviewV2Activity::class.java, bundle)
                }
            }
        })
    }

    // Replaces the grid contents with the records for one day and type, and shows the empty view
    // when the list is null or has no items.
    private fun requestContentData(day: String, bookType: Int) {
        val user_id = App.getInstance().loginUser.user_id
        val params = ReqExerciseRecord.Params(user_id, day, bookType)
        ReqExerciseRecord(params, object : BaseResponse<ReqExerciseRecord.Data> {
            override fun onResponse(request: BaseRequest<*, *>, data: ReqExerciseRecord.Data) {
                singleWordAdapter.setData(data.list)

                // The empty view here is driven by the records, overriding whatever
                // `requestExerciseDay` set from the day list.
                if (data.list != null && data.list.size > 0) {
                    linear_empty.visibility = View.GONE
                } else {
                    linear_empty.visibility = View.VISIBLE
                }
            }

            override fun onResponseError(request: BaseRequest<*, *>) {
                App.getInstance().showToast(R.string.request_error)
            }
        }).request()
    }

    // Loads the days that have practice; with none, it shows the empty view, hides the day list
    // and makes no content request.
    private fun requestExerciseDay() {
        val user_id = App.getInstance().loginUser.user_id
        val params = ReqExerciseDay.Params(user_id)
        ReqExerciseDay(params, object : BaseResponse<ReqExerciseDay.Data> {
            override fun onResponse(request: BaseRequest<*, *>, data: ReqExerciseDay.Data) {
                if (data.list != null && data.list.size > 0) {
                    linear_empty.visibility = View.GONE
                    recycler_time.visibility = View.VISIBLE
                } else {
                    linear_empty.visibility = View.VISIBLE
                    recycler_time.visibility = View.GONE
                }

                if (data.list != null && data.list.size > 0) {
                    historyAdapter.setData(data.list)
                    // Index 0 becomes the default day, so the grid shows the first listed day
                    // without a tap.
                    nowDay = data.list[0].day
                    requestContentData(data.list[0].day, formType)
                }
            }

            override fun onResponseError(request: BaseRequest<*, *>) {
                // Only the day list is hidden on error; the empty view keeps its current state.
                recycler_time.visibility = View.GONE
            }
        }).request()
    }

    // Shows a loading indicator that both callbacks dismiss before doing anything else.
    private fun requestOneWord(courseId: String, sectionId: String, word: String) {
        showLoading()
        val user_id = App.getInstance().loginUser.user_id

        val params = ReqPage1Word.Params(courseId, sectionId, user_id)
        ReqPage1Word(params, object : BaseResponse<ReqPage1Word.Data> {
            override fun onResponseError(request: BaseRequest<*, *>) {
                dismissLoading()
            }

            override fun onResponse(request: BaseRequest<*, *>, data: ReqPage1Word.Data) {
                dismissLoading()
                // A null `recordList` is treated as failure and only the server's `return_msg` is
                // shown.
                if (data.recordList != null) {
                    if (data.sonp != null) {
                        val sonp = data.sonp
                        // `sonp` is expected to hold at least four underscore-separated integers;
                        // for example, "12_34_56_78" sets section 12, owner 34, book 56 and page
                        // 78.
                        val ids: Array<String> = sonp.split("_").toTypedArray()
                        App.getInstance().mSectionID = ids[0].toInt() //sectionID,
                        App.getInstance().mOwnerID = ids[1].toInt() //ownerID
                        App.getInstance().mBookID = ids[2].toInt() //bookID
                        App.getInstance().mPageID = ids[3].toInt() //字所在的page id
                        Api.oneWordSum = data.recordList.size
                        Api.recordBeanList = data.recordList
                    }

                    // Switches the shared book type to 3 for the one-word review; `onResume` sets
                    // it back to 1.
                    App.getInstance().bookType = 3
                    Api.wordid = data.wordID

                    val intent = Intent(this@CalligraphyRecordActivity, ReviewV2OneActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("code_id", data.formInfo.form_page_info.formBaseId)
                    intent.putExtra("page_id", data.formInfo.form_page_info.id)
                    // Uses the first entry of `form_def_list`, so that list must not be empty.
                    intent.putExtra("unit_id", data.formInfo.form_def_list[0].form_def_info.id)
                    intent.putExtra("word", word)
                    intent.putExtra("wordid", data.wordID)
                    startActivity(intent)
                } else {
                    ToastUtils.showShort(data.return_msg)
                }
            }
        }).request()
    }
}
