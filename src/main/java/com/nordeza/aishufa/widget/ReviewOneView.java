/*
 * A view that shows one unit of a form page as three stacked bitmaps: the page image, the pen
 * strokes and the score text, each cropped to the unit's rectangle and fitted into the view.
 * setPageInfo sizes these layers from the screen, starts the page image load (whose callback
 * starts MaskThread), starts FindThread to pick the unit under the pen-down point, and starts
 * DrawThread to replay stored strokes. While attached, live pen dots arrive through EventBus on
 * the main thread and are drawn into the StrokeDrawer. mStrokeDrawer doubles as the lock shared by
 * DrawThread, getEvent, clearDrawUnit, FindThread and clearCache. Single taps are mapped back to
 * form coordinates and reported to OnReviewListener.
 */
package com.nordeza.aishufa.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nordeza.aishufa.R;
import com.nordeza.aishufa.request.ReqPageInfo;
import com.nordeza.aishufa.utils.Events;
import com.nordeza.aishufa.utils.LogUtil;
import com.nordeza.aishufa.utils.StrokeDrawer;
import com.nordeza.aishufa.word.App;
import com.tqltech.tqlpencomm.bean.Dot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReviewOneView extends View implements ViewTreeObserver.OnWindowAttachListener, GestureDetector.OnGestureListener {
    /**
     * Page image delivered by Glide; MaskThread later replaces it with a rounded-corner copy.
     */
    private Bitmap                mPageBitmap;
    /**
     * Page image with every type-2 range rectangle erased, built by MaskThread through
     * mMaskCanvas.
     */
    private Bitmap                mMaskBitmap;
    private Canvas                mMaskCanvas;
    /**
     * Score text layer. It is created at the same size as the mask and stroke layers, so one
     * mDrawRect crops all layers alike and its width and height drive every form-to-pixel
     * conversion.
     */
    private Bitmap                mScoreBitmap;
    private Canvas                mScoreCanvas;
    private final StrokeDrawer    mStrokeDrawer;
    /**
     * Created in the constructor, so posts run on the thread that built the view; worker threads
     * use it to reach listeners and touch view state.
     */
    private Handler               mHandler;
    private GestureDetector       mGestureDetector;
    /**
     * Reused on every tap to map view coordinates back to bitmap pixels without allocating.
     */
    private Matrix                mTouchMatrix;
    private float[]               mTouchPoints;
    /**
     * Where mDrawRect appears inside the view. Null means onDraw must fit it again; onMeasure and
     * FindThread clear it.
     */
    private RectF                 mDisplayRectF;
    /**
     * The current unit's rectangle in bitmap pixels, set by FindThread; onSingleTapUp maps taps
     * into it.
     */
    private RectF                 mDrawRectF;
    private RectF                 mDisplayRectFV2;
    /**
     * Integer copy of mDrawRectF, used as the source rectangle when drawing each layer.
     */
    private Rect                  mDrawRect;
    private Paint                 mPaint;
    private Paint                 mClearPaint;
    private Paint                 mPaintTest;
    private SimpleTarget<Bitmap>  mTarget;
    private FindThread            mFindThread;
    private DrawThread            mDrawThread;
    private MaskThread            mMaskThread;
    private OnReviewListener      mOnReviewListener;
    /**
     * The unit picked by the most recent FindThread; null until one finishes or when no unit
     * matched.
     */
    private ReqPageInfo.UnitInfo  mDrawUnit;
    private ReqPageInfo.Data      mPageInfo;
    /**
     * The four page IDs stay -1 until setPageInfo; getEvent drops any dot whose IDs differ from
     * them.
     */
    private int                   mSectionID = -1;
    private int                   mOwnerID = -1;
    private int                   mBookID = -1;
    private int                   mPageID = -1;
    /**
     * True once the page image has been requested; clearCache resets it.
     */
    private boolean               isLoad = false;

    /**
     * Position of the current dot within its stroke, passed to drawDot. A pen-down dot resets it
     * to 0 and each later dot adds one.
     */
    private int                   mIndex = -1;

    public ReviewOneView(Context context) {
        this(context, null);
    }

    public ReviewOneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init does not use mStrokeDrawer, so assigning that final field after init is enough.
     */
    public ReviewOneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        mStrokeDrawer = new StrokeDrawer();
    }

    /**
     * mClearPaint's CLEAR mode erases pixels wherever it draws, which drawScore and MaskThread use
     * to blank range rectangles. The window-attach listener ties EventBus registration to attach
     * and detach.
     */
    private void init() {
        mHandler = new Handler();
        mGestureDetector = new GestureDetector(getContext(), this);
        mTouchMatrix = new Matrix();
        mTouchPoints = new float[2];
        mPaintTest = new Paint();
        mPaintTest.setColor(Color.RED);
        mPaintTest.setStyle(Paint.Style.FILL);
        mPaintTest.setStrokeWidth(30);
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mClearPaint = new Paint();
        mClearPaint.setDither(true);
        mClearPaint.setAntiAlias(true);
        mClearPaint.setFilterBitmap(true);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        getViewTreeObserver().addOnWindowAttachListener(this);
    }

    /**
     * Top edge of the fitted unit in view coordinates, clamped to 0. Returns 0 before the first
     * fit.
     */
    public float getViewTop() {
        if (mDisplayRectF == null) {
            return 0.f;
        }
        if (mDisplayRectF.top >= 0.f) {
            return mDisplayRectF.top;
        }
        return 0.f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mDisplayRectF = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawRect == null) {
            return;
        }
        if (mDisplayRectF == null) {
            float w1 = mDrawRect.width();
            float h1 = mDrawRect.height();
            float w2 = getMeasuredWidthAndState();
            float h2 = getMeasuredHeightAndState();
            float scale = Math.min(w2 / w1, h2 / h1);
            mDisplayRectF = new RectF(0, 0, w1 * scale, h1 * scale);
            mDisplayRectF.offset((w2 - mDisplayRectF.width()) / 2.f, (h2 - mDisplayRectF.height()) / 2.f);
            LogUtil.i("mDisplayRectF:top:" + mDisplayRectF.top);
            LogUtil.i("mDrawRect:top:" + mDrawRect.top);
        }
        if (mPageBitmap != null && !mPageBitmap.isRecycled()) {
            canvas.drawBitmap(mPageBitmap, mDrawRect, mDisplayRectF, mPaint);
        }
        if (mStrokeDrawer.getStrokeBitmap() != null && !mStrokeDrawer.getStrokeBitmap().isRecycled()) {
            canvas.drawBitmap(mStrokeDrawer.getStrokeBitmap(), mDrawRect, mDisplayRectF, mPaint);
        }
        if (mScoreBitmap != null && !mScoreBitmap.isRecycled()) {
            canvas.drawBitmap(mScoreBitmap, mDrawRect, mDisplayRectF, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return mGestureDetector.onTouchEvent(ev);
    }

    @Override
    public void onWindowAttached() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onWindowDetached() {
        EventBus.getDefault().unregister(this);
        clearCache();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mDrawRectF == null || mDisplayRectF == null) {
            return false;
        }
        if (!mDisplayRectF.contains(e.getX(),e.getY())){
            return false;
        }
        mTouchMatrix.reset();
        mTouchMatrix.setRectToRect(mDisplayRectF, mDrawRectF, Matrix.ScaleToFit.FILL);
        mTouchPoints[0] = e.getX();
        mTouchPoints[1] = e.getY();
        mTouchMatrix.mapPoints(mTouchPoints);
        // Relies on mScoreBitmap and mPageInfo, which setPageInfo sets before any FindThread can
        // set mDrawRectF.
        mTouchPoints[0] = calculatePoint(mTouchPoints[0], mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
        mTouchPoints[1] = calculatePoint(mTouchPoints[1], mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);
        if (mDrawUnit == null) {
            return false;
        }
        for (ReqPageInfo.RangeInfo item : mDrawUnit.form_range_list) {
            if (item.range_type != 2){
                continue;
            }
            LogUtil.i("item.range_type  onSingleTapUp:"+item.range_type+"  ");
            if (item.rect.contains(mTouchPoints[0], mTouchPoints[1])) {
                if (mOnReviewListener != null) {
                      if (App.getInstance().getLoginUser().user_id == mPageInfo.form_base_info.model_essay_user_id){
                          mOnReviewListener.onRangeClick(mSectionID, mOwnerID, mBookID, mPageID, item);
                      }else {
                          mOnReviewListener.onCompareClick(mSectionID, mOwnerID, mBookID, mPageID, mDrawUnit, item);
                      }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Threads are dropped from their fields as well as interrupted, which makes their identity
     * checks fail even if the interrupt is swallowed. Canvases release their bitmaps before those
     * bitmaps are recycled; the score layer under DrawThread's lock.
     */
    private void clearCache() {
        // Cancelling the Glide request keeps onResourceReady from firing after detach.
        if (mTarget != null) {
            Glide.with(getContext().getApplicationContext()).clear(mTarget);
            mTarget = null;
        }
        mPageBitmap = null;
        // The next setPageInfo requests the page image again.
        isLoad = false;
        if (mFindThread != null) {
            mFindThread.interrupt();
        }
        mFindThread = null;
        if (mDrawThread != null) {
            mDrawThread.interrupt();
        }
        mDrawThread = null;
        if (mMaskThread != null) {
            mMaskThread.interrupt();
        }
        mMaskThread = null;
        if (mMaskCanvas != null) {
            mMaskCanvas.setBitmap(null);
            mMaskCanvas = null;
        }
        if (mMaskBitmap != null && !mMaskBitmap.isRecycled()) {
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }
        synchronized (mStrokeDrawer) {
            if (mScoreCanvas != null) {
                mScoreCanvas.setBitmap(null);
                mScoreCanvas = null;
            }
            if (mScoreBitmap != null && !mScoreBitmap.isRecycled()) {
                mScoreBitmap.recycle();
                mScoreBitmap = null;
            }
        }
    }

    public void setPageInfo(int sectionID,int ownerID,int bookID,int pageID, final ReqPageInfo.Data pageInfo, ArrayList<String> stroke, float downX, float downY) {
        // Expects pageInfo with form_page_info filled in. Negative downX or downY makes FindThread
        // show the first unit and add no stroke.
        mIndex = -1;
        mSectionID = sectionID;
        mOwnerID = ownerID;
        mBookID = bookID;
        mPageID = pageID;

        mPageInfo = pageInfo;
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager manager = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE));
        // Returns with the IDs and mPageInfo already stored but no layers created, so later
        // drawing calls have no bitmaps.
        if (manager == null){
            return;
        }
        manager.getDefaultDisplay().getMetrics(outMetrics);
        float pageWidth = pageInfo.form_page_info.page_width;
        float pageHeight = pageInfo.form_page_info.page_height;
        // Max makes the layers cover the screen on both axes. A 1080x2340 screen and a 2100x2970
        // page give scale max(0.514, 0.788) = 0.788, layers of 1654x2340 and text size 16.54.
        float scale = Math.max(outMetrics.widthPixels / pageWidth, outMetrics.heightPixels / pageHeight);
        int width = (int)(pageWidth * scale);
        int height = (int)(pageHeight * scale);
        mPaint.setTextSize(Math.min(width, height) / 100.f);
        mMaskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        mMaskCanvas = new Canvas(mMaskBitmap);
        // The first delivered bitmap is kept. Each delivery starts a new MaskThread, which
        // replaces mMaskThread so any older one stops at its next check.
        mTarget = new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (mPageBitmap == null) {
                    mPageBitmap = resource;
                }
                mMaskThread = new MaskThread();
                mMaskThread.start();
                postInvalidate();
            }
        };
        RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(20)));
        // The page image is requested only on the first setPageInfo call after the view was created
        // or detached. Later calls keep the bitmap already held.
        if (isLoad == false){
            Glide.with(getContext().getApplicationContext()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load("http://images.example/mqlword/customers/10001/form/20210907/98ebd8bd87ee4e0fa67c241e0178ae65.png")
                    .into(mTarget);
            isLoad = true;
        }
        // Created before the threads start, as FindThread and DrawThread read its width and
        // height.
        mScoreBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        mScoreCanvas = new Canvas(mScoreBitmap);
        // The stroke layer is created only once, so it keeps the size from the first call.
        if (!mStrokeDrawer.isCreate()) {
            mStrokeDrawer.createDrawer(width, height);
        }
        mFindThread = new FindThread(mPageInfo, stroke, downX, downY);
        mFindThread.start();
        // A delay of 0 rebuilds all stored strokes and scores at once, without pauses.
        mDrawThread = new DrawThread(0);
        mDrawThread.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(final Events.ReceiveDot event) {
        synchronized(mStrokeDrawer) {
            if (event.dot.SectionID != mSectionID ||
                event.dot.OwnerID != mOwnerID ||
                event.dot.BookID != mBookID ||
                event.dot.PageID != mPageID) {
                return;
            }
            if (mStrokeDrawer.getStrokeBitmap() == null || mStrokeDrawer.getStrokeBitmap().isRecycled()) {
                return;
            }

            if (event.dot.type == Dot.DotType.PEN_DOWN) {
                mIndex = 0;
            } else {
                mIndex++;
            }

            float cx = calculatePixel(event.x, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
            float cy = calculatePixel(event.y, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);
            // Each pen-down starts a FindThread at the dot, which replaces any older one. It may
            // switch the shown unit and store the event's stroke in the range it lands in.
            if (event.dot.type == Dot.DotType.PEN_DOWN) {
                mFindThread = new FindThread(mPageInfo, event.stroke, event.x, event.y);
                mFindThread.start();
            }
            mStrokeDrawer.drawDot(mIndex, event.dot.force, cx, cy);
            postInvalidate();
        }
    }

    public int getSectionID() {
        return mSectionID;
    }

    public int getOwnerID() {
        return mOwnerID;
    }

    public int getBookID() {
        return mBookID;
    }

    public int getPageID() {
        return mPageID;
    }

    public ReqPageInfo.UnitInfo getDrawUnit() {
        return mDrawUnit;
    }

    /**
     * Requires setPageInfo to have created the score layer. Erases the range's rectangle, then
     * writes count_fraction one text height below its top-left corner so the baseline falls inside
     * the range; nothing is written when min_fraction_number is 0 or less or count_fraction is
     * negative.
     */
    public void drawScore(ReqPageInfo.RangeInfo rangeInfo) {
        float x0 = calculatePixel(rangeInfo.unit_x0, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
        float y0 = calculatePixel(rangeInfo.unit_y0, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);
        float x1 = calculatePixel(rangeInfo.unit_x1, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
        float y1 = calculatePixel(rangeInfo.unit_y1, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);

        // mClearPaint clears pixels, so the range's rectangle is erased before its score is written.
        mScoreCanvas.drawRect(x0, y0, x1, y1, mClearPaint);
        if (rangeInfo.min_fraction_number > 0 && rangeInfo.count_fraction > -1) {
            mScoreCanvas.drawText(
                    getResources().getString(R.string.review_score, rangeInfo.count_fraction), x0,
                    y0 + mPaint.getTextSize(), mPaint);
        }
        postInvalidate();
    }

    public void clearDrawUnit(ReqPageInfo.UnitInfo unit) {
        // Units not in the current page's list are ignored; contains compares with equals.
        if (!mPageInfo.form_def_list.contains(unit)) {
            return;
        }
        // Under DrawThread's lock, so a running redraw never sees the lists change.
        synchronized (mStrokeDrawer) {
            for (ReqPageInfo.RangeInfo range : unit.form_range_list) {
                range.level = 0;
                range.count_fraction = 0;
                range.min_fraction = 0;
                range.min_fraction_number = 0;
                range.coordinate = "[]";
                range.coordinate_list.clear();
            }
        }
        // The new DrawThread rebuilds every unit, so the cleared ranges vanish from both layers.
        mDrawThread = new DrawThread(0);
        mDrawThread.start();
    }

    /**
     * Replacing mDrawThread makes any running redraw stop at its next dot check.
     */
    public void redrawStrokes() {
        mDrawThread = new DrawThread(0);
        mDrawThread.start();
    }

    /**
     * Replays stored strokes with a pause of 20 ms or 40 ms per dot, depending on App's speed
     * setting.
     */
    public void playbackStrokes() {
        if(App.getInstance().getSpeed()){
            mDrawThread = new DrawThread(20);
        }else {
            mDrawThread = new DrawThread(40);
        }
        mDrawThread.start();
    }

    public void setOnReviewListener(OnReviewListener listener) {
        mOnReviewListener = listener;
    }

    private float calculatePixel(float dot, int bitmapSize, int pageSize) {
        // Converts form units to bitmap pixels. With a bitmap width of 1654 and form_width 2100,
        // the factor is 1654 / (2100 / 1.524) ≈ 1.2, so 500 becomes about 600.
        return dot * (bitmapSize / (pageSize / 1.524f));
    }

    private float calculatePoint(float dot, int bitmapSize, int pageSize) {
        // Exact inverse of calculatePixel, used to turn tap positions back into form units.
        return dot / (bitmapSize / (pageSize / 1.524f));
    }

    /**
     * onUnitChanged and FindThread's callbacks are posted through mHandler; the tap callbacks run
     * directly in onSingleTapUp.
     */
    public interface OnReviewListener {
        void onCompareClick(int sectionID,int ownerId,int bookID,int pageID, ReqPageInfo.UnitInfo unit, ReqPageInfo.RangeInfo range);
        void onRangeClick(int sectionID,int ownerId,int bookID,int pageID,  ReqPageInfo.RangeInfo range);

        void onUnitChanged(ReqPageInfo.BookInfo bookInfo, ReqPageInfo.UnitInfo unit);

        void onCourseClick(ReqPageInfo.BookInfo bookInfo, ReqPageInfo.UnitInfo unit, String diction);
    }

    /**
     * Works out which unit and range a point falls in, off the main thread, and publishes the
     * result if it is still the latest FindThread.
     */
    private class FindThread extends Thread {
        private ArrayList<String> stroke;
        private ReqPageInfo.Data pageInfo;
        private float downX;
        private float downY;

        private FindThread(ReqPageInfo.Data info, ArrayList<String> stroke, float downX, float downY) {
            pageInfo = info;
            this.stroke = stroke;
            this.downX = downX;
            this.downY = downY;
        }

        @Override
        public void run() {
            ReqPageInfo.UnitInfo unit = null;
            if (downX < 0 || downY < 0) {
                if (!pageInfo.form_def_list.isEmpty()) {
                    unit = pageInfo.form_def_list.get(0);
                }
            } else {
                for (ReqPageInfo.UnitInfo item : pageInfo.form_def_list) {
                    if (item.rect.contains(downX, downY)) {
                        unit = item;
                        break;
                    }
                }
            }
            if (Thread.currentThread() == mFindThread) {
                mDrawUnit = unit;
                if (mOnReviewListener != null) {
                   mHandler.post(() -> mOnReviewListener.onUnitChanged(mPageInfo.form_base_info, mDrawUnit));
                }
                // With no unit, the listener has already been told null and a short toast is
                // shown; the crop rectangles keep their previous values.
                if (unit == null) {
                    LogUtil.i("ReviewOneView unit = null");
                    ToastUtils.showShort("请在田字格内书写哦");
                    return;
                }
                // Built from the unit's form corners converted to pixels, using the score layer's
                // size.
                mDrawRectF = new RectF(
                        calculatePixel(unit.unit_x0, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width),
                        calculatePixel(unit.unit_y0, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height),
                        calculatePixel(unit.unit_x1, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width),
                        calculatePixel(unit.unit_y1, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height)
                );
                mDrawRect = new Rect(
                        (int) mDrawRectF.left,(int) mDrawRectF.top,
                        (int) mDrawRectF.right,(int) mDrawRectF.bottom
                );
                // Forces onDraw to refit the new rect to the view, on the main thread, so that
                // onDraw never sees it cleared halfway.
                mHandler.post(() -> {
                    mDisplayRectF = null;
                    invalidate();
                });
            }
            if (unit == null) {
                return;
            }
            // Without a real pen-down point there is no range to search.
            if (downX < 0 || downY < 0) {
                return;
            }
            // Labelled so a match in the cases below can leave the inner search and this loop
            // together.
            stroke:
            for (ReqPageInfo.RangeInfo item : unit.form_range_list) {
                if (item.rect.contains(downX, downY)) {
                    // The stroke is stored even if a newer FindThread has started; only the
                    // callbacks below need this thread to be current. Type-1 ranges never store
                    // strokes.
                    if (stroke != null && item.range_type != 1) {
                        // Under DrawThread's lock, so a running redraw never sees the list change.
                        synchronized (mStrokeDrawer) {
                            item.coordinate_list.add(stroke);
                        }
                    }
                    if (mOnReviewListener != null) {
                        if (Thread.currentThread() == mFindThread) {
                            LogUtil.i("item.range_type  FindThread:"+item.range_type);
                            // Type 3 reports the type-2 range with the same num as a comparison;
                            // types 4 and 5 report a course click with the unit's nick. Other
                            // types report nothing.
                            switch (item.range_type) {
                                case 3:
                                    for (ReqPageInfo.RangeInfo range : unit.form_range_list) {
                                        if (range.range_type == 2 && range.num == item.num) {
                                            LogUtil.i("json:"+ GsonUtils.toJson(range));
                                            mHandler.post(()-> mOnReviewListener.onCompareClick(mSectionID,mOwnerID,mBookID,mPageID, mDrawUnit, range));
                                            break stroke;
                                        }
                                    }
                                    break;
                                case 4:
                                    Log.d("tag","444444444444  +  "+mDrawUnit.unit_nick);
                                    mHandler.post(()-> mOnReviewListener.onCourseClick(mPageInfo.form_base_info, mDrawUnit,mDrawUnit.unit_nick));
                                    break stroke;
                                case 5:
                                    mHandler.post(()-> mOnReviewListener.onCourseClick(mPageInfo.form_base_info, mDrawUnit,mDrawUnit.unit_nick));
                                    break stroke;
                            }
                        }
                    }
                    // Only the first range containing the point is used.
                    break;
                }else {
                    //超出绘制区域范围
                    LogUtil.i("item.range_type  绘制超出Range区域！");
                }
            }
        }
    }

    private class DrawThread extends Thread {
        /**
         * Pause per dot in milliseconds; 0 redraws everything with no pauses and a single
         * invalidate at the end.
         */
        private long millis;

        private DrawThread(long millis) {
            this.millis = millis;
        }

        @Override
        public void run() {
            // Holding the drawer lock for the redraw keeps live dots from getEvent, which lock the
            // same object, out of it, except while a replay waits between dots.
            synchronized(mStrokeDrawer) {
                // Erases all strokes and score text so they are rebuilt from the ranges below.
                mStrokeDrawer.clearDrawer();
                mScoreCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                for (ReqPageInfo.UnitInfo unit : mPageInfo.form_def_list) {
                    for (ReqPageInfo.RangeInfo range : unit.form_range_list) {
                        // Score text is written at each scored range's top-left corner, matching
                        // drawScore's placement.
                        if (range.min_fraction_number > 0) {
                            float x0 = calculatePixel(range.unit_x0, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
                            float y0 = calculatePixel(range.unit_y0, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);
                            if (range.count_fraction > -1) {
                                mScoreCanvas.drawText(
                                        getResources().getString(R.string.review_score, range.count_fraction),
                                        x0, y0 + mPaint.getTextSize(), mPaint);
                            }
                        }
                        // A copy, as the lock is released while a replay waits between dots.
                        for (List<String> coordinate : new ArrayList<>(range.coordinate_list)) {
                            for (int i = 0; i < coordinate.size(); i++) {
                                // Stops once interrupted or replaced by a newer DrawThread,
                                // leaving the layers partly rebuilt until the new thread redraws
                                // them.
                                if (isInterrupted() || ReviewOneView.this.mDrawThread != Thread.currentThread()) {
                                    return;
                                }
                                // Each point is "x,y" or "x,y,force" in form units; "500,300,128"
                                // draws at about (600, 360) with the 1.2 factor and force 128, and
                                // a missing force gives 0. The index i restarts at 0 for every
                                // stored stroke, as mIndex does for a live pen-down.
                                String[] strings = coordinate.get(i).split(",");
                                float x1 = calculatePixel(Float.parseFloat(strings[0]), mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
                                float y1 = calculatePixel(Float.parseFloat(strings[1]), mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);
                                int force = 0;
                                if (strings.length > 2){
                                    force = Integer.parseInt(strings[2]);//压力值
                                }
                                mStrokeDrawer.drawDot(i, force, x1, y1);
                                if (millis > 0) {
                                    postInvalidate();
                                    try {
                                        // Waiting releases the lock, so live dots are drawn during
                                        // the pause. An interrupt comes from clearCache, which may
                                        // have freed the bitmaps meanwhile, and ends the replay.
                                        mStrokeDrawer.wait(millis);
                                    } catch (Exception ignore) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                postInvalidate();
            }
        }
    }

    /**
     * Started from the image callback. It works on the page bitmap and the mask without taking the
     * drawer lock.
     */
    private class MaskThread extends Thread {
        @Override
        public void run() {
            // Rounds the page image's corners with radius 100 and draws the result into the mask
            // as its base.
            mPageBitmap = ImageUtils.toRoundCorner(mPageBitmap,100.f);
            mMaskCanvas.drawBitmap(mPageBitmap, 0, 0, mPaint);
            for (ReqPageInfo.UnitInfo unit : mPageInfo.form_def_list) {
                for (ReqPageInfo.RangeInfo range : unit.form_range_list) {
                    // Stops once interrupted or replaced by a newer MaskThread.
                    if (isInterrupted() || ReviewOneView.this.mMaskThread != Thread.currentThread()) {
                        return;
                    }
                    // Only type-2 ranges are erased from the mask; all other types leave it
                    // unchanged.
                    switch (range.range_type) {
                        case 2:
                            float x0 = calculatePixel(range.unit_x0, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
                            float y0 = calculatePixel(range.unit_y0, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);
                            float x1 = calculatePixel(range.unit_x1, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
                            float y1 = calculatePixel(range.unit_y1, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);
                            mMaskCanvas.drawRect(x0, y0, x1, y1, mClearPaint);
                            postInvalidate();
                            break;
                    }
                }
            }
        }
    }
}
