// Stand-in for SmartRefreshLayout 1.x's ClassicsHeader (com.scwang.smartrefresh.layout, not
// served by the Maven registry): a title for each state and the time of the last refresh.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The last-update line shows when this header was built or last refreshed successfully.
 */
public class ClassicsHeader extends InternalClassics<ClassicsHeader> implements RefreshHeader
{
    private final TextView mLastUpdateText;
    /**
     * The time is held only in memory, so it starts anew each launch, unlike the library, which
     * keeps it in shared preferences.
     */
    private Date mLastTime = new Date();
    private DateFormat mLastUpdateFormat = new SimpleDateFormat("上次更新 M-d HH:mm", Locale.getDefault());

    public ClassicsHeader(Context context)
    {
        super(context);
        mLastUpdateText = new TextView(context);
        mLastUpdateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mLastUpdateText.setTextColor(mTitleText.getCurrentTextColor());
        mTextLayout.addView(mLastUpdateText);
        show(false, "下拉可以刷新");
        showLastTime();
    }

    public ClassicsHeader setTimeFormat(DateFormat format)
    {
        mLastUpdateFormat = format;
        showLastTime();
        return this;
    }

    private void showLastTime()
    {
        mLastUpdateText.setText(mLastUpdateFormat.format(mLastTime));
    }

    @Override
    protected void setTextColor(int color)
    {
        super.setTextColor(color);
        mLastUpdateText.setTextColor(color);
    }

    @Override
    public void onStateChanged(RefreshState state)
    {
        switch (state)
        {
            case PullDownToRefresh:
                show(false, "下拉可以刷新");
                break;
            case ReleaseToRefresh:
                show(false, "释放立即刷新");
                break;
            case Refreshing:
                show(true, "正在刷新...");
                break;
        }
    }

    @Override
    public void onFinish(boolean success)
    {
        show(false, success ? "刷新完成" : "刷新失败");
        if (success)
        {
            mLastTime = new Date();
            showLastTime();
        }
    }
}
