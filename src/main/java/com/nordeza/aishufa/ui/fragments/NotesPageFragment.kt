/*
 * Shows the signed-in user's drafts as a paged list with pull-to-refresh and load-more. Each
 * resume starts a refresh that requests page 1, and load-more requests the next page. Both
 * requests report back to this fragment's onResponse or onResponseError. Those callbacks read the
 * layout's current state to choose between replacing and appending rows. They also flag the rows
 * that begin a new day and finish the gesture. Tapping a row opens ReviewActivity for that draft.
 */
package com.nordeza.aishufa.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.nordeza.aishufa.R
import com.nordeza.aishufa.adapter.DraftAdapter
import com.nordeza.aishufa.request.ReqDraftList
import com.nordeza.aishufa.request.core.BaseRequest
import com.nordeza.aishufa.request.core.BaseResponse
import com.nordeza.aishufa.word.App
import com.nordeza.aishufa.word.activities.ReviewActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class NotesPageFragment : Fragment(),
    OnRefreshLoadMoreListener,
    BaseResponse<ReqDraftList.Data>, DraftAdapter.OnItemClickListener {

    /**
     * Created in init, so it is null until onViewCreated has run; later code asserts it with !!.
     */
    private var adapter: DraftAdapter? = null

    /**
     * Rows per request: loadData sends it as the page size, and onLoadMore divides by it to pick
     * the next page number.
     */
    private  val  pageSize =20


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_page_notes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)!!.setOnRefreshLoadMoreListener(this)
        init()
    }

    private fun init() {

        val decoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        decoration.setDrawable(resources.getDrawable(R.drawable.divider_default))

        adapter = DraftAdapter(context)
        adapter?.setOnItemClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.list).apply {
            setAdapter(this@NotesPageFragment.adapter)
            addItemDecoration(decoration)
        }

        // Load-more stays off until the first successful refresh turns it on, so a later page
        // can't be requested before page 1 has filled the list.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)?.setEnableLoadMore(false)
    }



    override fun onResume() {
        super.onResume()

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)?.let {
            // autoRefresh(500 ms delay, 200 ms animation, drag rate 1, animationOnly false) plays
            // the pull animation and, because it is not animation-only, also fires onRefresh, so
            // every resume reloads page 1.
            it.autoRefresh(500, 200, 1f, false)
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The next page comes from the rows already shown. With 40 rows, 40 / 20 + 1 = 3. With 25
        // rows, integer division gives 1, so page 2 is requested.
        loadData((adapter!!.itemCount / pageSize)+1)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadData(1)
    }

    override fun onResponseError(request: BaseRequest<*, *>?) {
        // The reply may come after the screen has closed.
        if (view == null) return
        // Only a gesture in progress is ended, and it is marked failed; in any other state the
        // error is ignored.
        when(requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)!!.state) {
            RefreshState.Refreshing -> {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)!!.finishRefresh(false)
            }
            RefreshState.Loading -> {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)!!.finishLoadMore(false)
            }
            else -> {

            }
        }
    }



    override fun onResponse(request: BaseRequest<*, *>, data: ReqDraftList.Data?) {
        // A missing body is handled like a failed request, and a detached view stops further work
        // inside onResponseError.
        if (data == null || view == null) {
            onResponseError(request)
            return
        }
        // Only the return code "success" fills the list; any other code takes the error path.
        when (data.return_code) {
            "success" -> {
                val state: RefreshState? = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)?.let {
                    it.state
                }
                // The layout's current state, not the page that was requested, decides between
                // replacing and appending rows; if no gesture is running, the data is dropped.
                state?.run {
                    when (this) {
                        RefreshState.Refreshing -> {

                            var date = ""
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)!!.setEnableLoadMore(true)

                            // Only the first item of each day shows the date header
                            val size = data.form_def_list.size
                            for (i in 0 until size) {
                                // The day is the part of create_time before the first space. For
                                // times "D1 09:00", "D1 11:00" and "D2 08:00", the flags come out
                                // 1, 0, 1.
                                data.form_def_list.get(i).create_time.split(" ").run {
                                    if (date.equals(this[0])) {
                                        data.form_def_list.get(i).isShow = 0
                                    } else {
                                        data.form_def_list.get(i).isShow = 1
                                        date = data.form_def_list.get(i).create_time.split(" ")[0]
                                    }
                                }
                            }
                            adapter!!.refresh(data.form_def_list)
                            // More pages exist while fewer rows are shown than page_info.count.
                            // With 20 shown and a count of 45, the no-more flag is cleared. With
                            // 45 shown, the refresh ends in the no-more-data state, which blocks
                            // load-more.
                            if (adapter!!.itemCount < data.page_info.count) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)!!.resetNoMoreData()
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)!!.finishRefresh(true)
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)!!.finishRefreshWithNoMoreData()
                            }
                        }
                        RefreshState.Loading -> {

                            // date starts empty for each response, so the first row of an appended
                            // page always gets isShow 1, even when its day matches the last row
                            // already shown.
                            var date = ""
                            val size = data.form_def_list.size
                            for (i in 0 until size) {
                                data.form_def_list.get(i).create_time.split(" ").run {
                                    if (date.equals(this[0])) {
                                        data.form_def_list.get(i).isShow = 0
                                    } else {
                                        data.form_def_list.get(i).isShow = 1
                                        date = data.form_def_list.get(i).create_time.split(" ")[0]
                                    }
                                }
                            }
                            // Appends to the existing rows, then compares the new total with
                            // page_info.count, as after a refresh.
                            adapter!!.loadMore(data.form_def_list)
                            if (adapter!!.itemCount < data.page_info.count) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)!!.resetNoMoreData()
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)!!.finishLoadMore(true)
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)!!.finishLoadMoreWithNoMoreData()
                            }
                        }
                        else -> {

                        }
                    }
                }
            }
            else -> onResponseError(request)
        }
    }

    override fun onItemClick(item: ReqDraftList.DraftBean?) {
        val intent = Intent(context, ReviewActivity::class.java).apply {

            addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
            // SINGLE_TOP reuses a ReviewActivity already at the top of the stack instead of
            // creating another on top of it.
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // item is asserted non-null; its three ids travel under the keys code_id, page_id and
            // unit_id.
            putExtra("code_id", item!!.code_page_id);
            putExtra("page_id", item.form_base_page_id);
            putExtra("unit_id", item.form_def_id);
        }
        startActivity(intent)

    }


    private fun loadData(pageNo: Int) {

        // A logged-in user is required, because getLoginUser() is asserted non-null. The result
        // arrives in onResponse or onResponseError on this fragment.
        val params = ReqDraftList.Params(App.getInstance().getLoginUser()!!.user_id, pageNo, pageSize)
        // Each call sends a fresh request and nothing cancels an earlier one, so replies are
        // matched only by the layout's state.
        ReqDraftList(params, this, null).request()
    }
}
