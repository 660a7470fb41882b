// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served by the Maven
// registry): the row shared by the classic header and footer, a spinner beside a title.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class InternalClassics<T extends InternalClassics<T>> extends LinearLayout
{
    protected final ProgressBar mProgressView;
    protected final LinearLayout mTextLayout;
    protected final TextView mTitleText;

    protected InternalClassics(Context context)
    {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = dp(20);
        setPadding(0, padding, 0, padding);

        mProgressView = new ProgressBar(context);
        mProgressView.setVisibility(GONE);
        int size = dp(20);
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.rightMargin = dp(20);
        addView(mProgressView, progressParams);

        mTextLayout = new LinearLayout(context);
        mTextLayout.setOrientation(VERTICAL);
        mTextLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mTitleText = new TextView(context);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleText.setTextColor(0xff666666);
        mTextLayout.addView(mTitleText);
        addView(mTextLayout);
    }

    protected int dp(float value)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Size of the spinner, in dp. */
    @SuppressWarnings("unchecked")
    public T setDrawableSize(float size)
    {
        LayoutParams params = (LayoutParams) mProgressView.getLayoutParams();
        params.width = params.height = dp(size);
        mProgressView.setLayoutParams(params);
        return (T) this;
    }

    protected void setTextColor(int color)
    {
        mTitleText.setTextColor(color);
    }

    public View getView()
    {
        return this;
    }

    /** A single colour is the background; the text is then white, or grey on white. */
    public void setPrimaryColors(int... colors)
    {
        if (colors.length == 0)
        {
            return;
        }
        setBackgroundColor(colors[0]);
        setTextColor(colors.length > 1 ? colors[1] : colors[0] == Color.WHITE ? 0xff666666 : Color.WHITE);
    }

    /** Shows the spinner (busy) or not, with the title. */
    protected void show(boolean busy, CharSequence title)
    {
        mProgressView.setVisibility(busy ? VISIBLE : GONE);
        mTitleText.setText(title);
    }
}
