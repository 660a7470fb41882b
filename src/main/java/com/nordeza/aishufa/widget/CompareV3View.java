/*
 * Displays strokes held by a StrokeDrawer inside a square view whose sides are Api.wordMM pixels.
 * drawStroke adds a dot and clearStroke wipes the drawer, and each then requests a redraw. On
 * draw, the view fixes its destination rectangle once, creates the drawer bitmap when the source
 * rectangle is missing, and paints that bitmap unless isDrawLine is true. When the view leaves its
 * window, the drawer is destroyed and the source rectangle is cleared, so the following draw
 * rebuilds both.
 */
package com.nordeza.aishufa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.utils.LogUtil;
import com.nordeza.aishufa.utils.StrokeDrawer;

public class CompareV3View extends View implements ViewTreeObserver.OnWindowAttachListener {

    /**
     * Holds the stroke bitmap, which is created from onDraw and destroyed in onWindowDetached.
     */
    private StrokeDrawer mStrokeDrawer;
    /**
     * Where the bitmap lands on the canvas; set on the first draw that sees a zero size and never
     * reset afterwards.
     */
    private RectF mRectF;
    /**
     * Source rectangle matching the bitmap size; null signals that the drawer still needs
     * creating.
     */
    private Rect mRangeRectSrc;
    private Paint mPaint;
    private Handler mHandler;
    private OnFinishedListener mListener;
    /**
     * Suppresses both creation and painting of the drawer bitmap in onDraw; setting it does not
     * request a redraw.
     */
    private boolean isDrawLine = false;

    public boolean isDrawLine() {
        return isDrawLine;
    }

    public void setDrawLine(boolean drawLine) {
        isDrawLine = drawLine;
    }

    public CompareV3View(Context context) {
        this(context, null);
    }

    public CompareV3View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompareV3View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void clearStroke() {
        // Logs the clear request before the drawer is wiped.
        LogUtil.i("点击了清空");
        mStrokeDrawer.clearDrawer();

        postInvalidate();
    }

    public void drawStrokes() {

    }

    public void drawStroke(int index, int force, float x, float y) {
        mStrokeDrawer.drawDot(index, force, x, y);
        // postInvalidate can be called off the UI thread, and the repaint then runs on the UI
        // thread.
        postInvalidate();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        mRectF = new RectF();
        mHandler = new Handler();

        mStrokeDrawer = new StrokeDrawer();
        mStrokeDrawer.setStrokeScale(1);





        // Listens for detach so the drawer's bitmap can be freed when the view leaves its window.
        getViewTreeObserver().addOnWindowAttachListener(this);
    }

    @Override
    public void onWindowAttached() {

    }

    /**
     * Unregisters itself and releases the drawer when the view leaves its window. The next draw
     * creates the drawer again.
     */
    @Override
    public void onWindowDetached() {
        getViewTreeObserver().removeOnWindowAttachListener(this);
        mStrokeDrawer.destroyDrawer();
        mRangeRectSrc = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever size super computed with a fixed square of Api.wordMM pixels.
        setMeasuredDimension(Api.wordMM, Api.wordMM);
    }

    protected void onDraw(Canvas canvas) {
        if (mRectF.width() == 0 || mRectF.height() == 0) {
            float cursorWidth = Api.wordMM;
            float cursorHeight = Api.wordMM;
            // Both measured sides equal Api.wordMM, so ratio is normally 1; with wordMM 240 the
            // rectangle becomes 0, 0, 240, 240.
            float ratio = Math.max(getMeasuredWidthAndState() / cursorWidth, getMeasuredHeightAndState() / cursorHeight);
            mRectF.set(0, 0, cursorWidth * ratio, cursorHeight * ratio);
        }
        // The drawer is created on the first draw and again after a detach. If isDrawLine is true
        // then, no bitmap is created here.
        if (mRangeRectSrc == null) {
            mRangeRectSrc = new Rect(0, 0, (int) mRectF.width(), (int) mRectF.height());
            if (!isDrawLine) {
                mStrokeDrawer.createDrawer(mRangeRectSrc.width(), mRangeRectSrc.height());
            }
        }

        if (mRangeRectSrc != null && mStrokeDrawer.getStrokeBitmap() != null && !mStrokeDrawer.getStrokeBitmap().isRecycled() && !isDrawLine) {
            // The source rectangle covers the whole bitmap and is scaled into mRectF, which is a
            // one-to-one copy when ratio is 1.
            canvas.drawBitmap(mStrokeDrawer.getStrokeBitmap(), mRangeRectSrc, mRectF, mPaint);
        }

    }


    public interface OnFinishedListener {
        void onFinished();
    }

}
