// Stand-in for SmartRefreshLayout 1.x's ClassicsFooter (com.scwang.smartrefresh.layout, not
// served by the Maven registry): a title for each state, or that no more data is left.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

/**
 * Only the spinner and the title follow the state, with no arrow, unlike the library's footer.
 */
public class ClassicsFooter extends InternalClassics<ClassicsFooter> implements RefreshFooter
{
    private boolean mNoMoreData;

    public ClassicsFooter(Context context)
    {
        super(context);
        show(false, "上拉加载更多");
    }

    @Override
    public void setNoMoreData(boolean noMoreData)
    {
        mNoMoreData = noMoreData;
        show(false, noMoreData ? "没有更多数据了" : "上拉加载更多");
    }

    @Override
    public void onStateChanged(RefreshState state)
    {
        if (mNoMoreData)
        {
            return;
        }
        switch (state)
        {
            case PullUpToLoad:
                show(false, "上拉加载更多");
                break;
            case ReleaseToLoad:
                show(false, "释放立即加载");
                break;
            case Loading:
                show(true, "正在加载...");
                break;
        }
    }

    @Override
    public void onFinish(boolean success)
    {
        if (!mNoMoreData)
        {
            show(false, success ? "加载完成" : "加载失败");
        }
    }
}
