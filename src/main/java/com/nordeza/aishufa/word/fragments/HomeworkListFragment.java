/*
 * Loads the logged-in user's homework in pages of 20 through ReqHomeworkList. The fragment itself
 * is the refresh listener, the response callback and the row click listener. Each resume starts a
 * refresh that asks for page 1, and load-more asks for the page after the rows already held.
 * onResponse and onResponseError pick their action from the refresh layout's current state.
 * Load-more is switched on or ended by comparing the adapter's row count with page_info.count from
 * the server.
 */
package com.nordeza.aishufa.word.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.adapter.HomeworkAdapter;
import com.nordeza.aishufa.request.ReqHomeworkList;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.activities.HomeworkInfoActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Paged homework list, loaded with pull-to-refresh and load-more. The "type" argument is sent with
 * the request and picks the name each row shows: 1 is the user's own homework (its teacher), 2
 * the homework handed to the user as teacher (its student). A row opens HomeworkInfoActivity.
 */
public class HomeworkListFragment
        extends Fragment
        implements OnRefreshLoadMoreListener,
        BaseResponse<ReqHomeworkList.Data>,
        HomeworkAdapter.OnItemClickListener {

    /**
     * Sent with every request and used in onLoadMore to work out the next page. The two uses must
     * agree.
     */
    private static final int page_size = 20;

    private SmartRefreshLayout refresh;
    private HomeworkAdapter adapter;
    /**
     * Read from the arguments in onViewCreated. requireArguments throws when the fragment was
     * added without any.
     */
    private int type;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homework_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        type = requireArguments().getInt("type");

        refresh = view.findViewById(R.id.refresh);
        refresh.setOnRefreshLoadMoreListener(this);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
        );
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_default));
        // The adapter gets the same type, which decides the name each row shows.
        adapter = new HomeworkAdapter(requireContext(), type);
        adapter.setOnItemClickListener(this);

        RecyclerView list = view.findViewById(R.id.list);
        list.addItemDecoration(itemDecoration);
        list.setAdapter(adapter);

        // Load-more stays off until the first refresh succeeds.
        refresh.setEnableLoadMore(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on every return, so statuses changed on HomeworkInfoActivity show.
        refresh.autoRefresh(500, 200, 1.0f, false);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh always starts from page 1.
        loadData(1);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Pages are 1-based: 40 loaded items ask for page 3.
        loadData(adapter.getItemCount() / page_size + 1);
    }

    @Override
    public void onResponse(BaseRequest request, ReqHomeworkList.Data response) {
        // A null body or a non-success code ends whichever animation is running, as a network
        // error does.
        if (null == response || !"success".equals(response.return_code))
            onResponseError(request);
        else {
            // A refresh replaces the rows and a load appends them; in any other state the
            // response is dropped.
            switch (refresh.getState()) {
                case Refreshing:
                    // The first successful refresh turns on load-more, which onViewCreated left
                    // off.
                    refresh.setEnableLoadMore(true);
                    adapter.refresh(response.form_comment_list);
                    // Example: with count 45, 20 rows after a refresh leave load-more open. With
                    // count 12 and 12 rows, the footer shows that there is no more.
                    if (adapter.getItemCount() < response.page_info.count) {
                        refresh.resetNoMoreData();
                        refresh.finishRefresh(true);
                    } else
                        refresh.finishRefreshWithNoMoreData();
                    break;
                case Loading:
                    // Appends the rows. With count 45, 40 rows keep load-more open and 45 end it.
                    adapter.loadMore(response.form_comment_list);
                    if (adapter.getItemCount() < response.page_info.count) {
                        refresh.resetNoMoreData();
                        refresh.finishLoadMore(true);
                    } else
                        refresh.finishLoadMoreWithNoMoreData();
                    break;
            }
        }
    }

    @Override
    public void onResponseError(BaseRequest request) {
        // Only the running animation is closed, marked as failed. The rows already shown are kept.
        switch (refresh.getState()) {
            case Refreshing:
                refresh.finishRefresh(false);
                break;
            case Loading:
                refresh.finishLoadMore(false);
                break;
        }
    }

    @Override
    public void onItemClick(ReqHomeworkList.HomeworkBean bean) {
        // The clicked row's bean goes under the "item" extra.
        startActivity(new Intent(requireContext(), HomeworkInfoActivity.class).putExtra("item", bean));
    }

    /**
     * Has no dialog, because the refresh header or footer already shows the progress.
     */
    private void loadData(int page) {
        // A null status asks for every status.
        new ReqHomeworkList(new ReqHomeworkList.Params(
                App.getInstance().getLoginUser().user_id,
                type,
                null,
                page,
                page_size
        ), this, null).request();
    }
}
