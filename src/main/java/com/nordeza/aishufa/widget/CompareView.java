/*
 * Animates a handwriting comparison on a View, replaying either the model strokes or the user's
 * written strokes point by point. startCompare stores the range and comparison data and requests a
 * draw. The first onDraw fits the range into the view, keeping its aspect ratio, creates a bitmap
 * for the current mode and starts a DrawThread. That thread paints each point into the bitmap and
 * posts an invalidate, and onDraw then copies the bitmap, scaled, into the fitted rectangle.
 * isDrawDraw selects which side is shown, isDrawAll removes the pause between points, and
 * detaching stops the thread and frees both bitmaps.
 */
package com.nordeza.aishufa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nordeza.aishufa.request.ReqPageInfo;
import com.nordeza.aishufa.request.ReqStrokeScore1;
import com.nordeza.aishufa.utils.LogUtil;
import com.nordeza.aishufa.utils.StrokeDrawer;
import com.nordeza.aishufa.word.App;

import java.util.List;

public class CompareView extends View implements ViewTreeObserver.OnWindowAttachListener {

    /**
     * The model drawer paints the reference strokes and the write drawer paints the user's
     * strokes. Each frame shows only one of them, chosen by isDrawLine.
     */
    private StrokeDrawer mModelDrawer, mWriteDrawer;

    private ReqPageInfo.RangeInfo mRangeInfo;
    private ReqStrokeScore1.RangeInfo mCompareInfo;
    /**
     * Destination rectangle in view pixels. onDraw computes it only while its width or height is
     * still zero.
     */
    private RectF mRectF;
    private Paint mPaint;
    /**
     * Source rectangle covering the whole stroke bitmap, sized to mRectF truncated to whole
     * pixels.
     */
    private Rect mRangeRectSrc;
    private DrawThread mDrawThread;
    /**
     * False shows the model strokes and true shows the written strokes. onDraw and the running
     * thread both read it at every point.
     */
    private boolean isDrawLine = false;
    /**
     * Created in init, so it posts to the looper of the thread that builds the view. It delivers
     * onFinished there.
     */
    private Handler mHandler;
    private OnFinishedListener mListener;
    /**
     * The draw thread sets this to true once a replay completes. While it is true, doSleep does
     * not pause.
     */
    private boolean isDrawAll = false;

    public boolean isDrawLine() {
        return isDrawLine;
    }

    public void setDrawLine(boolean drawLine) {
        isDrawLine = drawLine;
    }

    public CompareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Turning draw-all on only repaints, and the running thread then stops pausing between points.
     * Turning it off stops that thread, wipes both bitmaps and replays the animation from the start.
     */
    public void changeDraw() {
        isDrawAll = !isDrawAll;
        if (isDrawAll) {
            invalidate();
        } else {
            if (mDrawThread != null) {
                mDrawThread.interrupt();
            }
            mModelDrawer.clearDrawer();
            mWriteDrawer.clearDrawer();
            LogUtil.i("绘制线程继续");
            mDrawThread = new DrawThread();
            mDrawThread.start();
        }
    }

    public CompareView(Context context) {
        this(context, null);
    }

    public CompareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mRectF = new RectF();
        mHandler = new Handler();
        mModelDrawer = new StrokeDrawer();
        mModelDrawer.setStrokeScale(1);
        mModelDrawer.setWidth(2);
        mWriteDrawer = new StrokeDrawer();
        mWriteDrawer.setStrokeScale(1);
        mWriteDrawer.setWidth(2);
        // Registers for window callbacks so onWindowDetached can stop the thread. The listener is
        // removed again on detach.
        getViewTreeObserver().addOnWindowAttachListener(this);
    }

    @Override
    public void onWindowAttached() {

    }

    @Override
    public void onWindowDetached() {
        // Stops the animation and frees both drawers' bitmaps when the view leaves the window. The
        // next draw creates them again and replays the animation.
        getViewTreeObserver().removeOnWindowAttachListener(this);
        if (mDrawThread != null) {
            mDrawThread.interrupt();
        }
        mDrawThread = null;
        mModelDrawer.destroyDrawer();
        mWriteDrawer.destroyDrawer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRangeInfo == null || mCompareInfo == null) {
            return;
        }

        // Fits the range into the view with one uniform scale and centers it. Example: a range of
        // 100 by 50 units in a 400 by 400 view gives scale min(4, 8) = 4, a rect of 400 by 200,
        // and an offset of (0, 100).
        if (mRectF.width() == 0 || mRectF.height() == 0) {
            float writeWidth = mRangeInfo.unit_x1 - mRangeInfo.unit_x0;
            float writeHeight = mRangeInfo.unit_y1 - mRangeInfo.unit_y0;
            float viewWidth = getMeasuredWidthAndState();
            float viewHeight = getMeasuredHeightAndState();
            float scale = Math.min(viewWidth / writeWidth, viewHeight / writeHeight);
            mRectF.set(0, 0, writeWidth * scale, writeHeight * scale);
            mRectF.offset((viewWidth - mRectF.width()) / 2, (viewHeight - mRectF.height()) / 2);
        }
        // A null source rect marks the first draw, a null thread the first draw after a detach. It
        // creates the bitmap for the current mode only and starts the animation thread.
        if (mRangeRectSrc == null || mDrawThread == null) {
            mRangeRectSrc = new Rect(0, 0, (int) mRectF.width(), (int) mRectF.height());
            if (!isDrawLine) {
                mModelDrawer.createDrawer(mRangeRectSrc.width(), mRangeRectSrc.height());
            } else {
                mWriteDrawer.createDrawer(mRangeRectSrc.width(), mRangeRectSrc.height());
            }
            mDrawThread = new DrawThread();
            mDrawThread.start();
        }
        // The recycled checks avoid drawing a bitmap that onWindowDetached has destroyed.
        if (mRangeRectSrc != null && mModelDrawer.getStrokeBitmap() != null && !mModelDrawer.getStrokeBitmap().isRecycled() && !isDrawLine) {
            canvas.drawBitmap(mModelDrawer.getStrokeBitmap(), mRangeRectSrc, mRectF, mPaint);
        }
        if (mRangeRectSrc != null && mWriteDrawer.getStrokeBitmap() != null && !mWriteDrawer.getStrokeBitmap().isRecycled() && isDrawLine) {
            canvas.drawBitmap(mWriteDrawer.getStrokeBitmap(), mRangeRectSrc, mRectF, mPaint);
        }
    }

    public void setOnFinishedListener(OnFinishedListener listener) {
        mListener = listener;
    }

    /**
     * Both arguments must be non-null, otherwise onDraw returns without drawing. postInvalidate
     * lets this be called from any thread.
     */
    public void startCompare(ReqPageInfo.RangeInfo rangeInfo, ReqStrokeScore1.RangeInfo compareInfo) {
        mRangeInfo = rangeInfo;
        mCompareInfo = compareInfo;
        postInvalidate();
    }

    /**
     * Maps a coordinate in range units to bitmap pixels without subtracting the range origin.
     * Example: value 25 with a range width of 100 and a bitmap width of 400 gives 100.
     */
    private float calculatePixel(float value, float pxUnit, int size) {
        return value / pxUnit * size;
    }

    private class DrawThread extends Thread {
        @Override
        public void run() {
            // True pauses 10 ms between points and false pauses 20 ms.
            boolean speed = App.getInstance().getSpeed();
            int model_stroke_size = mCompareInfo.model_coordinate_list.size();
            int write_stroke_size = mCompareInfo.coordinate_list.size();

            // Walks stroke indices up to the longer list. A side that has no stroke at index i
            // counts as zero points.
            int total_stroke_size = Math.max(model_stroke_size, write_stroke_size);
            for (int i = 0; i < total_stroke_size; i++) {
                int model_point_size = 0;
                int write_point_size = 0;
                if (i < model_stroke_size) {
                    model_point_size = mCompareInfo.model_coordinate_list.get(i).size();
                }
                if (i < write_stroke_size) {
                    write_point_size = mCompareInfo.coordinate_list.get(i).size();
                }
                // Delays the written stroke by half the model stroke's point count so both play
                // side by side. Example: with 10 model points and 6 written points, diff is 5 and
                // the loop runs 11 steps. Model points fall at j 0..9 and written items 0..5 at j
                // 5..10.
                int diff = model_point_size / 2;
                write_point_size = diff + write_point_size;
                int total_point_size =  Math.max(model_point_size, write_point_size);
                for (int j = 0; j < total_point_size; j++) {
                    // Checked once per point, so an interrupt from changeDraw or a detach ends the
                    // replay within one step, without calling the listener.
                    if (isInterrupted()) {
                        return;
                    }
                    if (i < model_stroke_size && j < model_point_size && !isDrawLine) {
                        // Each point is a comma-separated string of x, y and an optional integer
                        // pressure. Pressure defaults to 0.
                        String[] coords = mCompareInfo.model_coordinate_list.get(i).get(j).split(",");
                        float x = calculatePixel(Float.parseFloat(coords[0]), (mRangeInfo.unit_x1 - mRangeInfo.unit_x0), mRangeRectSrc.width());
                        float y = calculatePixel(Float.parseFloat(coords[1]), (mRangeInfo.unit_y1 - mRangeInfo.unit_y0), mRangeRectSrc.height());
                        int pressure = 0;
                        if (coords.length > 2) {
                            pressure = Integer.parseInt(coords[2]);
                        }
                        if (mModelDrawer != null) {
                            mModelDrawer.setStrokeColor(0xff40adff);
                            mModelDrawer.drawDot(j, pressure, x, y);
                        }
                    }
                    // 玩家笔顺
                    if (i < write_stroke_size && (j < write_point_size) && j >= diff && isDrawLine) {
                        List<String> coordinate_list = mCompareInfo.coordinate_list.get(i);
                        int itemPosition = j - diff;
                        String[] strokeCoords = coordinate_list.get(itemPosition).split(",");
                        float x = calculatePixel(Float.parseFloat(strokeCoords[0]), (mRangeInfo.unit_x1 - mRangeInfo.unit_x0), mRangeRectSrc.width());
                        float y = calculatePixel(Float.parseFloat(strokeCoords[1]), (mRangeInfo.unit_y1 - mRangeInfo.unit_y0), mRangeRectSrc.height());
                        int pressure = 0;
                        if (strokeCoords.length > 2) {
                            pressure = Integer.parseInt(strokeCoords[2]);
                        }
                        if (mWriteDrawer != null) {
                            // min_fraction_number is a 1-based stroke number. That stroke is drawn
                            // red and every other stroke black.
                            if (i == mCompareInfo.min_fraction_number - 1) {
                                mWriteDrawer.setStrokeColor(0xffff0000);
                            } else {
                                mWriteDrawer.setStrokeColor(0xff000000);
                            }
                            // A failing dot is logged and the replay carries on with the next
                            // point.
                            try {
                                mWriteDrawer.drawDot(itemPosition, pressure, x, y);
                            } catch (Exception e) {
                                Log.e("CompareView", e.getMessage());
                            }
                        }
                    }
                    // Runs on every step, including steps where the current mode drew nothing, so
                    // each step costs one pause.
                    postInvalidate();
                    doSleep(speed);
                }
            }
            // Reached only when every point has been replayed. The listener then fires 3 seconds
            // later on the handler's thread.
            isDrawAll = true;
            if (mListener != null) {
                mHandler.postDelayed(() -> mListener.onFinished(), 3000);
            }
        }

        /**
         * Sets the replay pace. An interrupt during the sleep lands in the catch block below.
         */
        private void doSleep(boolean speed) {
            try {
                if (isDrawAll) {
                    Thread.sleep(0);
                } else {
                    if (speed) {
                        Thread.sleep(10);
                    } else {
                        Thread.sleep(20);
                    }
                }
            } catch (Exception e) {
                // Keeps the interrupt, so the loop stops at its next check.
                interrupt();
            }
        }
    }

    /**
     * Notified once per completed replay, after the 3-second delay.
     */
    public interface OnFinishedListener {
        void onFinished();
    }
}
