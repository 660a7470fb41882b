// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served by the Maven
// registry). Its one child from XML is the content; the header sits above it and the footer below.
// Pulling down at the top past the header's height refreshes, pulling up at the bottom past the
// footer's height loads more (when enabled and not out of data); the listener is told of each.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Touches drag every child by half the finger's travel and release into refresh or load-more. Only
 * this layout's own touch events drive it: it takes no part in nested scrolling, unlike the
 * library's layout, which also follows the nested scrolls of its content.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout
{
    /** How far the content follows the finger: half the distance dragged. */
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_DURATION = 300;
    /** How long the finished header or footer stays open showing its result. */
    private static final int FINISH_DELAY = 500;

    private static DefaultRefreshHeaderCreator sHeaderCreator = (context, layout) -> new ClassicsHeader(context);
    private static DefaultRefreshFooterCreator sFooterCreator = (context, layout) -> new ClassicsFooter(context);

    private final int mTouchSlop;
    private View mContent;
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private int[] mPrimaryColors;
    private OnRefreshLoadMoreListener mListener;
    private RefreshState mState = RefreshState.None;
    private boolean mEnableLoadMore = true;
    private boolean mNoMoreData;
    /** Offset of the content: > 0 shows the header, < 0 the footer. */
    private float mSpinner;
    private float mTouchY;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context)
    {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator)
    {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator)
    {
        sFooterCreator = creator;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Only the first XML child is used, as the content, and the header and footer always come
        // from the static creators, unlike the library, which also takes a header or footer
        // declared as a child in XML.
        mContent = getChildAt(0);
        mHeader = sHeaderCreator.createRefreshHeader(getContext(), this);
        mFooter = sFooterCreator.createRefreshFooter(getContext(), this);
        addView(mHeader.getView());
        addView(mFooter.getView());
        if (mPrimaryColors != null)
        {
            mHeader.setPrimaryColors(mPrimaryColors);
            mFooter.setPrimaryColors(mPrimaryColors);
        }
        mFooter.setNoMoreData(mNoMoreData);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            child.measure(innerWidth, child == mContent
                    ? MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            int childTop = child == mContent ? top
                    : mHeader != null && child == mHeader.getView() ? top - child.getMeasuredHeight()
                    : bottom;
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            child.setTranslationY(mSpinner);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (mContent == null || mState != RefreshState.None)
        {
            return false;
        }
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mTouchY;
                if (dy > mTouchSlop && !mContent.canScrollVertically(-1))
                {
                    mTouchY = ev.getY();
                    setState(RefreshState.PullDownToRefresh);
                    return true;
                }
                if (dy < -mTouchSlop && mEnableLoadMore && !mContent.canScrollVertically(1))
                {
                    mTouchY = ev.getY();
                    setState(RefreshState.PullUpToLoad);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        boolean down = mState == RefreshState.PullDownToRefresh || mState == RefreshState.ReleaseToRefresh;
        boolean up = mState == RefreshState.PullUpToLoad || mState == RefreshState.ReleaseToLoad;
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mState == RefreshState.None)
                {
                    return onInterceptTouchEvent(ev);
                }
                float offset = (ev.getY() - mTouchY) * DRAG_RATE;
                if (down)
                {
                    moveSpinner(Math.max(0, offset));
                    setState(mSpinner >= mHeader.getView().getHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                }
                else if (up)
                {
                    moveSpinner(Math.min(0, offset));
                    setState(-mSpinner >= mFooter.getView().getHeight() && !mNoMoreData ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == RefreshState.ReleaseToRefresh)
                {
                    startRefresh(ANIMATION_DURATION, mHeader.getView().getHeight(), true);
                }
                else if (mState == RefreshState.ReleaseToLoad)
                {
                    animateSpinner(-mFooter.getView().getHeight(), ANIMATION_DURATION, 0, () ->
                    {
                        setState(RefreshState.Loading);
                        if (mListener != null)
                        {
                            mListener.onLoadMore(this);
                        }
                    });
                }
                else if (down || up)
                {
                    setState(RefreshState.None);
                    animateSpinner(0, ANIMATION_DURATION, 0, null);
                }
                return true;
        }
        return false;
    }

    private void moveSpinner(float spinner)
    {
        mSpinner = spinner;
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).setTranslationY(spinner);
        }
    }

    /** Moves the content to spinner over duration ms, after delay ms, then runs end (if any). */
    private void animateSpinner(float spinner, int duration, int delay, Runnable end)
    {
        if (mAnimator != null)
        {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mSpinner, spinner);
        mAnimator.setDuration(duration);
        mAnimator.setStartDelay(delay);
        mAnimator.addUpdateListener(animation -> moveSpinner((float) animation.getAnimatedValue()));
        if (end != null)
        {
            mAnimator.addListener(new AnimatorListenerAdapter()
            {
                private boolean mCanceled;

                @Override
                public void onAnimationCancel(Animator animation)
                {
                    mCanceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    if (!mCanceled)
                    {
                        end.run();
                    }
                }
            });
        }
        mAnimator.start();
    }

    /** Opens the header to spinner over duration ms, then refreshes, telling the listener if notify. */
    private void startRefresh(int duration, float spinner, boolean notify)
    {
        animateSpinner(spinner, duration, 0, () ->
        {
            setState(RefreshState.Refreshing);
            if (notify && mListener != null)
            {
                mListener.onRefresh(this);
            }
        });
    }

    private void setState(RefreshState state)
    {
        if (mState == state)
        {
            return;
        }
        mState = state;
        if (mHeader != null)
        {
            mHeader.onStateChanged(state);
            mFooter.onStateChanged(state);
        }
    }

    /** Ends a refresh or load: shows the result for a moment, then closes. */
    private void finish(RefreshInternal internal, boolean success)
    {
        internal.onFinish(success);
        setState(RefreshState.None);
        animateSpinner(0, ANIMATION_DURATION, FINISH_DELAY, null);
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorId)
    {
        mPrimaryColors = new int[primaryColorId.length];
        for (int i = 0; i < primaryColorId.length; i++)
        {
            mPrimaryColors[i] = ContextCompat.getColor(getContext(), primaryColorId[i]);
        }
        if (mHeader != null)
        {
            mHeader.setPrimaryColors(mPrimaryColors);
            mFooter.setPrimaryColors(mPrimaryColors);
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled)
    {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener)
    {
        mListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh(int delayed, int duration, float dragRate, boolean animationOnly)
    {
        if (mState != RefreshState.None || mHeader == null)
        {
            return false;
        }
        postDelayed(() ->
        {
            if (mState == RefreshState.None)
            {
                setState(RefreshState.PullDownToRefresh);
                startRefresh(duration, mHeader.getView().getHeight() * dragRate, !animationOnly);
            }
        }, delayed);
        return true;
    }

    @Override
    public RefreshState getState()
    {
        return mState;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success)
    {
        if (mState == RefreshState.Refreshing)
        {
            finish(mHeader, success);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success)
    {
        if (mState == RefreshState.Loading)
        {
            finish(mFooter, success);
        }
        return this;
    }

    @Override
    public RefreshLayout finishRefreshWithNoMoreData()
    {
        finishRefresh(true);
        return setNoMoreData(true);
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData()
    {
        finishLoadMore(true);
        return setNoMoreData(true);
    }

    @Override
    public RefreshLayout resetNoMoreData()
    {
        return setNoMoreData(false);
    }

    private RefreshLayout setNoMoreData(boolean noMoreData)
    {
        mNoMoreData = noMoreData;
        if (mFooter != null)
        {
            mFooter.setNoMoreData(noMoreData);
        }
        return this;
    }
}
