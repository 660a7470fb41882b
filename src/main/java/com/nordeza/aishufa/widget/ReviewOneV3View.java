/*
 * Takes pen dots for one page over EventBus, finds the form unit and writing range each dot falls
 * in, converts the dot to points relative to that range, and hands it to an OnReviewListener.
 * setPageInfo prepares the page: it sizes bitmaps so the page covers the screen, loads the page
 * image through Glide (which starts a MaskThread once the image is ready) and starts a FindThread
 * that picks the unit under a given down position and computes the draw rectangles. Each
 * background thread checks whether it is still the one stored in mFindThread or mMaskThread, so
 * assigning a new thread makes older ones stop publishing shared state. Event registration follows
 * window attach and detach, and detach releases the image load, the threads and the bitmaps.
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
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nordeza.aishufa.request.ReqPageInfo;
import com.nordeza.aishufa.utils.Events;
import com.nordeza.aishufa.utils.LogUtil;
import com.nordeza.aishufa.utils.StrokeDrawer;
import com.nordeza.aishufa.v2.utils.AudioUtils;
import com.nordeza.aishufa.word.App;
import com.hjq.toast.ToastUtils;
import com.tqltech.tqlpencomm.bean.Dot;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReviewOneV3View extends View implements ViewTreeObserver.OnWindowAttachListener, GestureDetector.OnGestureListener{

    /**
     * -1 means no page is set; getEvent drops any dot whose section, owner, book and page do not
     * all equal these four fields.
     */
    private int mSectionID = -1;
    private int mOwnerID = -1;
    private int mBookID = -1;
    private int mPageID = -1;
    private OnReviewListener mOnReviewListener;

    private Handler mHandler;
    private ReqPageInfo.Data mPageInfo;

    private FindThread mFindThread;
    private GestureDetector mGestureDetector;

    /**
     * Unit bounds in score-bitmap pixels, as an integer copy of mDrawRectF; both are set by
     * FindThread.
     */
    private Rect mDrawRect;
    private RectF mDrawRectF;
    /**
     * mDrawRect scaled to cover the measured view; built once and kept while non-null.
     */
    private RectF mDisplayRectF;
    private RectF mDisplayRectFV2;
    private Paint mPaint,mClearPaint,mPaintTest;

    private Canvas mMaskCanvas;
    private Bitmap mPageBitmap,mMaskBitmap;

    private MaskThread mMaskThread;
    private Bitmap mScoreBitmap;
    private Canvas mScoreCanvas;

    private Matrix mTouchMatrix;
    private float[] mTouchPoints;

    private ReqPageInfo.UnitInfo mDrawUnit;

    private SimpleTarget<Bitmap> mTarget;
    private boolean isLoad = false;

    private float lastY= 0;
    /**
     * Position of the current dot within its stroke: getEvent sets it to 0 on PEN_DOWN and adds 1
     * for every other dot; setPageInfo sets it to -1.
     */
    private int mIndex = -1;
    /**
     * 0 means no range chosen; the first dot inside a range sets it, and from then on dots inside
     * any other range are refused with a toast. getEvent never resets it to 0.
     */
    public int mSelectRangeId = 0;

    /**
     * Also the lock held by getEvent; its drawer is created at the page bitmap size in setPageInfo
     * and destroyed in clearCache.
     */
    private final StrokeDrawer mStrokeDrawer;
    private int nowPos = 0;
    //根据笔的dpi计算X,Y 点, mm为单位
    private float densityDpi;

    /**
     * Must be set before dots arrive: calculateOneV2 multiplies by this value, so while it is 0
     * every forwarded coordinate is 0.
     */
    public void setDensityDpi(float densityDpi) {
        this.densityDpi = densityDpi;
    }

    public ReviewOneV3View(Context context) {
        this(context, null);
    }

    public ReviewOneV3View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReviewOneV3View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        mStrokeDrawer = new StrokeDrawer();
    }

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
     * Clamps scrolling at the top. Example: scrollY 10 and y -30 give lastY -20, so the view jumps
     * to 0 instead of scrolling.
     */
    private void move(float x, float y) {
        lastY = getScrollY();
        lastY = lastY + y;
        if (lastY < 0) {
            lastY = 0;
            scrollTo(0, 0);
        } else {
            scrollBy((int) x, (int) y);
        }
    }

    /**
     * The check is on the position before the move, so a negative offset is reset to 0 and that
     * call's delta is dropped.
     */
    @Override
    public void scrollBy(int x, int y) {
        int scroll = getScrollY();
        if (scroll < 0) {
            scrollTo(0, 0);
        } else {
            super.scrollBy(x, y);
        }
    }

    /**
     * Returns 0 until onDraw or FindThread has built the display rectangle, and never a negative
     * top.
     */
    public float getViewTop(){
        if(mDisplayRectF == null)
            return 0;
        if(mDisplayRectF.top >= 0){
            return mDisplayRectF.top;
        }else{
            return 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Draws nothing; only builds the display rectangle once a unit rectangle exists. Taking the
     * larger ratio makes it cover the view both ways: a 200×100 unit in a 1080×1920 view gives sx
     * 5.4 and sy 19.2, so the rectangle is 3840×1920.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(mDrawRect == null)
            return;

        if(mDisplayRectF == null) {
            float width = mDrawRect.width();
            float height = mDrawRect.height();
            float sx = getMeasuredWidthAndState() / width;
            float sy = getMeasuredHeightAndState() / height;
            float scale = (sx > sy ? sx : sy);
            mDisplayRectF = new RectF(0, 0, width * scale, height * scale);
        }
    }

    /**
     * Every touch event goes to the gesture detector and not to super, so View's own click
     * handling never runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return mGestureDetector.onTouchEvent(ev);
    }

    /**
     * Returning true here is what makes the detector report the rest of the gesture; the remaining
     * callbacks consume nothing.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Registering on attach means getEvent only receives dots while the view is in a window.
     */
    @Override
    public void onWindowAttached() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onWindowDetached() {
        EventBus.getDefault().unregister(this);
        // Releases the image load, the search and mask threads and the bitmaps when the view leaves
        // the window.
        clearCache();
    }

    /**
     * Interrupting and nulling the thread fields makes the identity checks in any running thread
     * fail. Each canvas is detached from its bitmap before that bitmap is recycled.
     */
    private void clearCache(){
        if(mTarget != null){
            Glide.with(getContext().getApplicationContext()).clear(mTarget);
            mTarget = null;
        }
        mPageBitmap = null;
        if(mFindThread != null){
            mFindThread.interrupt();
        }
        mFindThread = null;
        if(mMaskThread != null){
            mMaskThread.interrupt();
        }
        mMaskThread = null;
        if(mMaskCanvas != null) {
            mMaskCanvas.setBitmap(null);
            mMaskCanvas = null;
        }
        if(mMaskBitmap != null && !mMaskBitmap.isRecycled()) {
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }
        if(mScoreCanvas != null) {
            mScoreCanvas.setBitmap(null);
            mScoreCanvas = null;
        }
        if(mScoreBitmap != null && !mScoreBitmap.isRecycled()) {
            mScoreBitmap.recycle();
            mScoreBitmap = null;
        }
        mStrokeDrawer.destroyDrawer();
    }

    /**
     * Requires info.form_page_info to be non-null. If no WindowManager is available it returns
     * after storing the IDs, with nothing loaded or started.
     */
    public void setPageInfo(int section, int owner, int book, int page, ReqPageInfo.Data info, ArrayList<String> strokes, float x, float y){
        mIndex = -1;
        mSectionID = section;
        mOwnerID = owner;
        mBookID = book;
        mPageID = page;
        mPageInfo = info;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if(wm == null){
            return;
        }
        wm.getDefaultDisplay().getMetrics(dm);

        float w0 = mPageInfo.form_page_info.page_width;
        float h0 = mPageInfo.form_page_info.page_height ;
        // The page is scaled to cover the whole display. Example: a 210×297 page on a 1080×1920
        // screen gives 5.14 and 6.46, so scale is 6.46, the bitmaps are 1357×1920 and the text
        // size is 13.57.
        float scale = dm.widthPixels / w0;
        if(dm.heightPixels / h0 > scale){
            scale = dm.heightPixels / h0;
        }
        int w = (int)(w0 * scale);
        int h = (int)(h0 * scale);
        mPaint.setTextSize(w < h ?  (w/100f) : (h/100f));
        // The mask bitmap is created only while the field is null, so a later page keeps the first
        // size; the score bitmap below is replaced on every call.
        if (mMaskBitmap == null) {
            mMaskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
            mMaskCanvas = new Canvas(mMaskBitmap);
        }
        // Each load starts its own mask thread; an older one stops at its identity check.
        mMaskThread = null;
        mTarget = new SimpleTarget<Bitmap>(w, h) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                mPageBitmap = resource;
                // Glide delivers this on the main thread; a mask thread starts only when none is
                // assigned, so repeated deliveries for one load do not start a second one.
                if(mMaskThread == null){
                    mMaskThread = new MaskThread();
                    mMaskThread.start();
                }
                postInvalidate();
            }
        };

        // The application context keeps the request from being tied to an Activity's lifecycle,
        // and clearCache clears it through the same context.
        Glide.with(getContext().getApplicationContext())
                .asBitmap()
                .load(mPageInfo.form_page_info.form_pdf_img_path)
                .into(mTarget);

        // Both worker threads read this bitmap's width and height as the pixel extent for
        // calculatePixel, so it must exist before they start.
        mScoreBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        mScoreCanvas = new Canvas(mScoreBitmap);

        if(!mStrokeDrawer.isCreate()){
            mStrokeDrawer.createDrawer(w, h);
        }

        // Started last because its run method reads mScoreBitmap and mPageInfo.
        mFindThread = new FindThread(mPageInfo, strokes, x, y);
        mFindThread.start();
    }

    public void redrawStrokes() {
    }

    public void playbackStrokes() {
    }

    public int getSectionID(){
        return  mSectionID;
    }

    public int getOwnerID(){
        return  mOwnerID;
    }

    public int getBookID(){
        return  mBookID;
    }

    public int getPageID(){
        return  mPageID;
    }

    /**
     * Converts millimetres to dots at densityDpi: 10 mm at 300 dpi gives 10 × 300 / 25.4 = 118.1.
     */
    private float calculateOneV2(float mm) {
        return mm * densityDpi / 25.4f;//毫米按dpi换算为点
    }

    /**
     * Runs on the main thread. Dots are dropped while the stroke bitmap is missing or recycled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.ReceiveDot event) {
        synchronized (mStrokeDrawer) {
            if((event.dot.SectionID != mSectionID) ||
                    (event.dot.OwnerID != mOwnerID) ||
                    (event.dot.BookID != mBookID) ||
                    (event.dot.PageID != mPageID)){
                return;
            }
            if (mStrokeDrawer.getStrokeBitmap() == null || mStrokeDrawer.getStrokeBitmap().isRecycled()) {
                return;
            }

            float x = 0;
            float y = 0;

            // A negative position picks the first unit, as FindThread does; if no unit contains
            // the point, mDrawUnit keeps its previous value.
            if (event.x < 0 || event.y < 0) {
                if (!mPageInfo.form_def_list.isEmpty()) {
                    mDrawUnit = mPageInfo.form_def_list.get(0);
                }
            } else {
                for (ReqPageInfo.UnitInfo item : mPageInfo.form_def_list) {
                    if (!item.rect.contains(event.x, event.y)) continue;
                    mDrawUnit = item;
                    break;
                }
            }

            boolean isFind = false;
            // The index advances before any range check, so dots that land outside every range
            // still count.
            if(event.dot.type == Dot.DotType.PEN_DOWN){
                mIndex = 0;
            }else{
                mIndex++;
            }
            if (mDrawUnit != null) {
                // The first range containing the point wins.
                for (int j = 0; j < mDrawUnit.form_range_list.size(); j++) {
                    if (!mDrawUnit.form_range_list.get(j).rect.contains(event.x, event.y)) {
                        continue;
                    }
                    if (mSelectRangeId != 0&&(mSelectRangeId != mDrawUnit.form_range_list.get(j).form_range_id)) {
                        ToastUtils.show("请点击重写后再切换书写格子哦");
                        return;
                    }
                    if (mSelectRangeId ==mDrawUnit.form_range_list.get(j).form_range_id) {
                        // Offsets are taken from the range origin before conversion. Example: x 35
                        // in a range starting at 25 is 10 mm, or 118.1 at 300 dpi.
                        x = calculateOneV2(event.x - mDrawUnit.form_range_list.get(j).unit_x0);
                        y = calculateOneV2(event.y - mDrawUnit.form_range_list.get(j).unit_y0);
                    }else  if (mSelectRangeId==0){
                        App.rangeInfo = mDrawUnit.form_range_list.get(j);
                        mSelectRangeId = mDrawUnit.form_range_list.get(j).form_range_id;
                        x = calculateOneV2(event.x - mDrawUnit.form_range_list.get(j).unit_x0);
                        y = calculateOneV2(event.y - mDrawUnit.form_range_list.get(j).unit_y0);
                    }
                    isFind = true;
                    break;
                }
                if (isFind) {
                    LogUtil.i("ReceiveDot newX: " + x + "   newY:" + y);
                    // Only dots with non-zero force are forwarded, and only once App.rangeInfo, a
                    // shared static set on first selection, exists. mOnReviewListener must be set
                    // by then, since it is used here without a null check.
                    if (event.dot.force != 0 && App.rangeInfo != null) {
                        mOnReviewListener.onDrawCompareV2(App.rangeInfo.form_range_id, mIndex, event.dot.force, x, y);
                        postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * Receives the selected range id, the dot's index within its stroke, its pressure and its
     * point coordinates relative to the range origin.
     */
    public interface OnReviewListener{
        void onDrawCompareV2(int rangeId,int index,int force,float x, float y);
    }

    public ReqPageInfo.UnitInfo getDrawUnit(){
        return mDrawUnit;
    }

    /**
     * Units not in the current page's list are ignored. For the others, every range loses its
     * scores and stored coordinates.
     */
    public void clearDrawUnit(ReqPageInfo.UnitInfo unit){
        if(!mPageInfo.form_def_list.contains(unit)){
            return;
        }
        for (ReqPageInfo.RangeInfo range : unit.form_range_list){
            range.level = 0;
            range.count_fraction = 0;
            range.min_fraction = 0;
            range.min_fraction_number = 0;
            range.coordinate= "[]";
            range.coordinate_list.clear();
        }
    }

    public void setOnReviewListener(OnReviewListener listener) {
        mOnReviewListener = listener;
    }

    /**
     * Rounds the page image's corners, then walks every range, computing the pixel corners of each
     * type 2 range and asking for a redraw. It stops as soon as it is interrupted or another
     * thread has replaced mMaskThread.
     */
    private class MaskThread extends Thread {
        @Override
        public void run() {
            mPageBitmap = ImageUtils.toRoundCorner(mPageBitmap, 100);
            for (ReqPageInfo.UnitInfo drawUnit : mPageInfo.form_def_list) {
                for (ReqPageInfo.RangeInfo rangeInfo : drawUnit.form_range_list) {
                    if (isInterrupted() || Thread.currentThread() != mMaskThread) {
                        return;
                    }
                    switch (rangeInfo.range_type){
                        case 2:
                            float startX = calculatePixel(rangeInfo.unit_x0, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
                            float startY = calculatePixel(rangeInfo.unit_y0, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);
                            float stopX = calculatePixel(rangeInfo.unit_x1, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
                            float stopY = calculatePixel(rangeInfo.unit_y1, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);
                            postInvalidate();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Holds the page, strokes and down position it was built with, so a later setPageInfo cannot
     * change what it searches.
     */
    private class FindThread extends Thread {
        private ReqPageInfo.Data pageInfo;
        private ArrayList<String> stroke;
        private float downX, downY;

        private FindThread(ReqPageInfo.Data info, ArrayList<String> strokes, float x, float y) {
            pageInfo = info;
            stroke = strokes;
            downX = x;
            downY = y;
        }

        @Override
        public void run() {
            ReqPageInfo.UnitInfo drawUnit = null;
            if (downX < 0 || downY < 0) {
                if (!pageInfo.form_def_list.isEmpty()) {
                    drawUnit = pageInfo.form_def_list.get(0);
                }
            } else {
                for (ReqPageInfo.UnitInfo item : pageInfo.form_def_list) {
                    if (item.rect.contains(downX, downY)) {
                        drawUnit = item;
                        break;
                    }
                }
            }
            // Only the current find thread publishes the unit and rectangles; a replaced thread
            // skips this block. When no unit is found, an audio asset is played and the thread
            // ends.
            if (Thread.currentThread() == mFindThread) {
                mDrawUnit = drawUnit;
                if (drawUnit == null) {
                    LogUtil.i("ReviewOneView unit = null");
                    AudioUtils.INSTANCE.openAssetMusics(getContext(), "audio_6_tianzige.mp3");
                    //播放音频
                    return;
                }
                // The unit's corners are converted from form units to score-bitmap pixels, the
                // same mapping MaskThread uses.
                mDrawRectF = new RectF(
                        calculatePixel(drawUnit.unit_x0, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width),
                        calculatePixel(drawUnit.unit_y0, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height),
                        calculatePixel(drawUnit.unit_x1, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width),
                        calculatePixel(drawUnit.unit_y1, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height)
                );
                mDrawRect = new Rect((int) mDrawRectF.left, (int) mDrawRectF.top, (int) mDrawRectF.right, (int) mDrawRectF.bottom);
                // The same cover scale as onDraw, built here so it is ready for the redraw posted
                // below.
                if(mDisplayRectF == null) {
                    float width = mDrawRect.width();
                    float height = mDrawRect.height();
                    float sx = getMeasuredWidthAndState() / width;
                    float sy = getMeasuredHeightAndState() / height;
                    float scale = (sx > sy ? sx : sy);
                    mDisplayRectF = new RectF(0, 0, width * scale, height * scale);
                }
                postInvalidate();
            }
            if (drawUnit == null) {
                return;
            }

            // For the first range containing the down point, the stroke is appended to its
            // coordinate list unless the range type is 1, and the method returns, so at most one
            // range receives it. This part also runs in a thread that has been replaced.
            if (downX >= 0 && downY >= 0) {
                for (ReqPageInfo.RangeInfo rangeInfo : drawUnit.form_range_list) {
                    if (rangeInfo.rect.contains(downX, downY)) {
                        if(stroke != null) { //向坐标数组添加坐标
                            if (rangeInfo.range_type != 1) {
                                rangeInfo.coordinate_list.add(stroke);
                            }
                        }
                        if (mOnReviewListener != null && Thread.currentThread() == mFindThread) {
                            LogUtil.i("item.range_type  FindThread:"+rangeInfo.range_type);
                            switch (rangeInfo.range_type) {
                            case 0:
                                    break;
                            case 1:
                                    break;
                            case 2:
                                    break;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Maps a form coordinate to bitmap pixels as point × bitmap ÷ (page ÷ 1.524). Example: page
     * 1000 and bitmap 1357 give a factor of about 2.068, so point 100 becomes 206.8.
     */
    private float calculatePixel(float point, int bitmap, int page) {
        return (point * (bitmap / (page / 1.524f)));
    }

    /**
     * Inverse of calculatePixel with the same arguments: 206.8 maps back to 100 for page 1000 and
     * bitmap 1357.
     */
    private float calculatePoint(float pixel, int bitmap, int page) {
        return (pixel / (bitmap / (page / 1.524f)));
    }

}
