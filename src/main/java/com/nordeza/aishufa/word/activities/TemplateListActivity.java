/*
 * This screen is a paged list of templates with pull-to-refresh and load-more. A refresh requests
 * page 1, and load-more computes the next page number from how many items the adapter holds. This
 * activity handles the responses itself and reads the refresh layout's state to choose between
 * replacing and appending rows. Load-more stays disabled until the first refresh succeeds.
 */
package com.nordeza.aishufa.word.activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.adapter.TemplateAdapter;
import com.nordeza.aishufa.request.ReqTemplateList;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.BaseActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import org.greenrobot.eventbus.EventBus;

public class TemplateListActivity
        extends BaseActivity
        implements View.OnClickListener,
        OnRefreshLoadMoreListener,
        BaseResponse<ReqTemplateList.Data> {

    /**
     * The page size sets how many rows each request asks for and is also the divisor for the next
     * page number.
     */
    private static final int page_size = 20;

    private SmartRefreshLayout refresh;
    private TemplateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_list);

        refresh = findViewById(R.id.refresh);
        refresh.setOnRefreshLoadMoreListener(this);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
        );
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_default));
        adapter = new TemplateAdapter(this);

        RecyclerView list = findViewById(R.id.list);
        list.addItemDecoration(itemDecoration);
        list.setAdapter(adapter);

        // Load-more is turned off until a refresh succeeds. The automatic refresh fires onRefresh,
        // which requests page 1.
        refresh.setEnableLoadMore(false);
        refresh.autoRefresh(500, 200, 1.0f, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadData(1);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // For example, with 40 items loaded the next request is for page 40 / 20 + 1 = 3.
        loadData(adapter.getItemCount() / page_size + 1);
    }

    @Override
    public void onResponse(BaseRequest request, ReqTemplateList.Data response) {
        // A null response or any code other than "success" goes through the error path, so the
        // active indicator is finished as failed.
        if (null == response || !"success".equals(response.return_code))
            onResponseError(request);
        else {
            // The layout's state tells whether this response answers a refresh or a load-more. Any
            // other state leaves the list untouched.
            switch (refresh.getState()) {
                case Refreshing:
                    refresh.setEnableLoadMore(true);
                    adapter.refresh(response.form_info_list);
                    // Stopping depends on the total in page_info.count. For example, with count
                    // 45, 20 loaded rows keep load-more available, while 45 rows finish with no
                    // more data. resetNoMoreData clears an earlier no-more flag.
                    if (adapter.getItemCount() < response.page_info.count) {
                        refresh.resetNoMoreData();
                        refresh.finishRefresh(true);
                    } else
                        refresh.finishRefreshWithNoMoreData();
                    break;
                case Loading:
                    adapter.loadMore(response.form_info_list);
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
        // On error, whichever indicator is running is finished as failed, and the list keeps its
        // current rows.
        switch (refresh.getState()) {
            case Refreshing:
                refresh.finishRefresh(false);
                break;
            case Loading:
                refresh.finishLoadMore(false);
                break;
        }
    }

    private void loadData(int page) {
        // The request is sent with null as its fourth parameter and null in place of a
        // LoadingDialog.
        new ReqTemplateList(new ReqTemplateList.Params(
                App.getInstance().getLoginUser().user_id,
                page,
                page_size,
                null
        ), this, null).request();
    }

}
