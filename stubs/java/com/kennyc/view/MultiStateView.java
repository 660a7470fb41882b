// Stand-in for MultiStateView 1.x (com.kennyc.view, not served by the Maven registry). Its child
// from XML is the content; app:msv_loadingView, app:msv_errorView and app:msv_emptyView name the
// layouts of the other states, and app:msv_viewState the first state (default content). Only the
// view of the current state is visible.
package com.kennyc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nordeza.aishufa.R;

public class MultiStateView extends FrameLayout
{
    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_LOADING = 3;

    /** The layouts of the states, by state; 0 for content and for a state without a layout. */
    private final int[] mLayouts = new int[4];
    /** The views of the states, by state. */
    private final View[] mViews = new View[4];
    private int mViewState;

    public MultiStateView(Context context)
    {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        mLayouts[VIEW_STATE_ERROR] = a.getResourceId(R.styleable.MultiStateView_msv_errorView, 0);
        mLayouts[VIEW_STATE_EMPTY] = a.getResourceId(R.styleable.MultiStateView_msv_emptyView, 0);
        mLayouts[VIEW_STATE_LOADING] = a.getResourceId(R.styleable.MultiStateView_msv_loadingView, 0);
        mViewState = a.getInt(R.styleable.MultiStateView_msv_viewState, VIEW_STATE_CONTENT);
        a.recycle();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mViews[VIEW_STATE_CONTENT] = getChildAt(0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int state = VIEW_STATE_ERROR; state <= VIEW_STATE_LOADING; state++)
        {
            if (mLayouts[state] != 0)
            {
                mViews[state] = inflater.inflate(mLayouts[state], this, false);
                addView(mViews[state]);
            }
        }
        setViewState(mViewState);
    }

    /** Shows the view of the state (one of the VIEW_STATE_ constants) and hides the others. */
    public void setViewState(int state)
    {
        mViewState = state;
        for (int each = 0; each < mViews.length; each++)
        {
            if (mViews[each] != null)
            {
                mViews[each].setVisibility(each == state ? VISIBLE : GONE);
            }
        }
    }
}
