/*
 * Shows one writing unit of a form page and turns pen dots into per-cell writing records.
 * setPageInfo resets state and sizes the page, mask and score bitmaps from the screen. It then
 * starts a Glide load, whose completion starts MaskThread, and starts FindThread, which picks the
 * unit under the first pen-down point, fills the draw and display rectangles and posts listener
 * calls through mHandler. While the view is attached, getEvent receives ReceiveDot events on the
 * main thread, keeps those for this page, tracks which range the pen is in, updates the shared
 * counters in Api and App and hands pen positions to OnReviewListener. Both threads compare
 * themselves with mFindThread or mMaskThread, so nulling or replacing those fields makes older
 * threads stop publishing results.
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

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nordeza.aishufa.request.ReqPage1Word;
import com.nordeza.aishufa.request.ReqPageInfo;
import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.utils.Events;
import com.nordeza.aishufa.utils.LogUtil;
import com.nordeza.aishufa.utils.StrokeDrawer;
import com.nordeza.aishufa.v2.utils.AudioUtils;
import com.nordeza.aishufa.word.App;
import com.tqltech.tqlpencomm.bean.Dot;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own window-attach listener, which drives EventBus registration, and as the gesture
 * listener that every touch is routed to.
 */
public class ReviewOneV2View extends View implements ViewTreeObserver.OnWindowAttachListener, GestureDetector.OnGestureListener {

    /**
     * Page identity, -1 until setPageInfo runs; getEvent drops every dot whose section, owner,
     * book or page differs from these four values.
     */
    private int mSectionID = -1;
    private int mOwnerID = -1;
    private int mBookID = -1;
    private int mPageID = -1;
    private ReqPageInfo.Data mPageInfo;
    private boolean isLoad = false;
    private Handler mHandler;
    private Paint mPaintTest;
    /**
     * Kept so that clearCache can cancel a page image load that has not finished; the target is
     * built for the bitmap size computed in setPageInfo.
     */
    private SimpleTarget<Bitmap> mTarget;
    private Bitmap mPageBitmap;

    /**
     * Identity of the current worker; each thread checks Thread.currentThread() against its field,
     * so clearCache nulling it, or a new page replacing it, makes an older run stop publishing.
     */
    private FindThread mFindThread;
    private MaskThread mMaskThread;
    private Canvas mMaskCanvas;
    private Bitmap mMaskBitmap;
    private Rect mDrawRect;//像素
    private RectF mDrawRectF;//像素
    private Paint mPaint;
    private Paint mClearPaint;

    private RectF mDisplayRectFV2;
    /**
     * Copy of the unit rectangle scaled to cover the view, built once by FindThread or onDraw;
     * nothing in this class resets it, so it keeps the size of the first unit, and as built here
     * its top is always 0.
     */
    private RectF mDisplayRectF;
    private GestureDetector mGestureDetector;
    private Matrix mTouchMatrix;
    private float[] mTouchPoints;
    private float lastY = 0;

    /**
     * Unit that receives strokes; FindThread sets it, and so does getEvent on each pen-down, but
     * it keeps its old value when a pen-down point lies in no unit.
     */
    private ReqPageInfo.UnitInfo mDrawUnit;
    private OnReviewListener mOnReviewListener;

    private Canvas mScoreCanvas;
    private Bitmap mScoreBitmap;

    /**
     * Position of the current dot within its stroke: 0 on pen down, one more for each later dot,
     * and -1 after a new page is set.
     */
    private int mIndex = -1;

    /**
     * form_range_id of the range the pen last wrote in; because it starts at 0, a range whose id
     * is 0 counts as already selected and is not recorded as a new write.
     */
    public int mSelectRangeId = 0;

    public ReviewOneV2View(Context context) {
        this(context, null);
    }

    public ReviewOneV2View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init runs before mStrokeDrawer is assigned, so init must not touch the drawer.
     */
    public ReviewOneV2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        mStrokeDrawer = new StrokeDrawer();
    }


    private void init() {
        // Bound to the looper of the thread that builds the view, normally the main thread; the
        // worker threads post their listener calls through it.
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
        // CLEAR mode erases the pixels it covers instead of painting them.
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Registering here lets onWindowAttached and onWindowDetached drive EventBus registration
        // and cache release.
        getViewTreeObserver().addOnWindowAttachListener(this);

    }

    /**
     * Scrolls by the given offset but keeps the view from going above the top: with scrollY 50 and
     * my -80 the target is -30, which is negative, so it jumps to 0 instead. The horizontal offset
     * is applied unchanged.
     */
    private void move(float mx, float my) {
        lastY = getScrollY();
        lastY = lastY + my;

        if(lastY < 0){
            lastY = 0;
            scrollTo(0,0);
            return;
        }
        scrollBy((int) mx, (int) my);
    }

    @Override
    public void scrollBy(int x, int y) {
        // The check uses the offset before this move, so a negative value left by an earlier call
        // is reset to 0 and the requested move is dropped.
        int scrollY = getScrollY();
        if (scrollY < 0) {
            scrollTo(0, 0);
            return;
        }
        super.scrollBy(x, y);
    }


    /**
     * Gives the display rectangle's top clamped to at least 0, or 0 before that rectangle exists.
     */
    public float getViewTop(){
        if( mDisplayRectF == null){
            return 0;
        }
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

    @Override
    protected void onDraw(Canvas canvas) {


        // Nothing is known about the unit until FindThread sets mDrawRect.
        if (mDrawRect == null) {
            return;
        }


        // Scales the unit so it covers the view on both axes: for a 200 by 100 rectangle in a 1000
        // by 800 view the ratios are 5 and 8, so the display rectangle becomes 1600 by 800.
        // FindThread does the same, and whichever runs first sets the value.
        if (mDisplayRectF == null) {
            float rectWidth = mDrawRect.width();
            float rectHeight = mDrawRect.height();
            float widthRatio = getMeasuredWidthAndState() / rectWidth;
            float heightRatio = getMeasuredHeightAndState() / rectHeight;
            float ratio = Math.max(widthRatio, heightRatio);
            mDisplayRectF = new RectF(0, 0, rectWidth * ratio, rectHeight * ratio);

        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch goes only to the gesture detector, bypassing onTouchEvent and touch
        // listeners; since only onDown returns true among the callbacks here, the result is true
        // for the down event and false for moves.
        return mGestureDetector.onTouchEvent(event);

    }
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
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
    public void onShowPress(MotionEvent e) {

    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    @Override
    public void onWindowAttached() {
        // Dots are delivered only between this registration and the unregister on detach.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onWindowDetached() {
        EventBus.getDefault().unregister(this);

        // Detaching also stops both threads and frees the bitmaps, so the page state has to be
        // rebuilt with setPageInfo after the view is attached again.
        clearCache();

    }


    /**
     * Cancels the page load and interrupts both threads, nulling their fields so running threads
     * see they are stale. Each canvas is then detached from its bitmap before that bitmap is
     * recycled. FindThread never checks its interrupt flag, so only the nulled field stops it from
     * publishing.
     */
    private void clearCache() {

        if (mTarget != null) {
            Glide.with(getContext().getApplicationContext()).clear(mTarget);
            mTarget = null;
        }
        mPageBitmap = null;

        if (mFindThread != null) {
            mFindThread.interrupt();
        }
        mFindThread = null;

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


        if (mScoreCanvas != null) {
            mScoreCanvas.setBitmap(null);
            mScoreCanvas = null;
        }
        if (mScoreBitmap != null && !mScoreBitmap.isRecycled()) {
            mScoreBitmap.recycle();
            mScoreBitmap = null;
        }


    }

    public void setPageInfo(int sectionID, int ownerID, int bookID, int pageID, ReqPageInfo.Data info, ArrayList<String> stroke, float downX, float downY) {
        // Runs first so the old threads stop and the mask bitmap is freed, which makes the null
        // check below rebuild the mask at the new page size.
        clearCache();
        mIndex = -1;

        mSectionID = sectionID;
        mOwnerID = ownerID;
        mBookID = bookID;
        mPageID = pageID;
        mPageInfo = info;
        LogUtil.i("setPageInfo mSectionID:" + mSectionID);
        LogUtil.i("setPageInfo mOwnerID:" + mOwnerID);
        LogUtil.i("setPageInfo mBookID:" + mBookID);
        LogUtil.i("setPageInfo mPageID:" + mPageID);



        // If the window service is missing, the page ids and info are still stored, but no
        // bitmaps, image load or threads are started.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }
        wm.getDefaultDisplay().getMetrics(dm);

        float pdfWidth = info.form_page_info.page_width;
        float pdfHeight = info.form_page_info.page_height;

        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        //按屏幕宽高中较大的比例缩放页面
        float dpScale = Math.max(screenWidth / pdfWidth, screenHeight / pdfHeight);

        // The page is scaled by the larger screen ratio so it covers the screen: a 595 by 842 page
        // on a 1080 by 2340 screen gives ratios of about 1.82 and 2.78, so the bitmap is about
        // 1653 by 2340 pixels and the text size about 16.5.
        int bitmapWidth = (int) (pdfWidth * dpScale);
        int bitmapHeight = (int) (pdfHeight * dpScale);
        float shortSide = Math.min(bitmapWidth, bitmapHeight);
        mPaint.setTextSize(shortSide / 100f);


        if (mMaskBitmap == null) {
            mMaskBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
            mMaskCanvas = new Canvas(mMaskBitmap);
        }


        // Glide delivers the image on the main thread; the image is stored before MaskThread
        // starts because that thread reads mPageBitmap as soon as it runs.
        mTarget = new SimpleTarget<Bitmap>(bitmapWidth, bitmapHeight) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                mPageBitmap = resource;

                // clearCache drops mMaskThread, so each page load starts one mask thread.
                if (mMaskThread == null) {
                    mMaskThread = new MaskThread();
                    mMaskThread.start();
                }

                postInvalidate();

            }
        };
        Glide.with(getContext().getApplicationContext()).asBitmap().load(info.form_page_info.form_pdf_img_path).into(mTarget);


        // Created before FindThread starts because that thread sizes the unit rectangle from this
        // bitmap's width and height.
        mScoreBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        mScoreCanvas = new Canvas(mScoreBitmap);

        if (!mStrokeDrawer.isCreate()) {
            mStrokeDrawer.createDrawer(bitmapWidth, bitmapHeight);
        }


        // Started last, after every field it reads has been set; the down point and stroke are
        // passed in rather than read from fields.
        mFindThread = new FindThread(mPageInfo, stroke, downX, downY);
        mFindThread.start();

    }


    /**
     * Screen density used by calculateOneV2; it stays 0 until setDensityDpi is called, and until
     * then every offset passed to the listener is 0.
     */
    private  float densityDpi;

    public void setDensityDpi(float densityDpi) {
        this.densityDpi = densityDpi;
    }

    private final StrokeDrawer mStrokeDrawer;


    //毫米换算为像素
    private float calculateOneV2(float mm){
        // At 254 dpi an input of 10 gives 100, since 25.4 millimetres make one inch.
        return mm * densityDpi / 25.4f;
    }

    /**
     * Write number sent to the listener: a copy of Api.oneWordSum, one higher when the current dot
     * starts a new range.
     */
    private int nowPos = 0;

    /**
     * Runs on the main thread for each dot while the view is attached; mOnReviewListener and
     * mPageInfo must be set before the first matching dot arrives, since neither is null-checked
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.ReceiveDot event) {
        synchronized (mStrokeDrawer) {

            if (event.dot.SectionID != mSectionID || event.dot.OwnerID != mOwnerID || event.dot.BookID != mBookID || event.dot.PageID != mPageID) {
                return;
            }
            // Every dot on this page reports the current write count, even one that is dropped
            // later.
            mOnReviewListener.onJump(Api.oneWordSum);
            // Dots are ignored until the stroke drawer holds a bitmap that has not been recycled.
            if (mStrokeDrawer.getStrokeBitmap() != null && !mStrokeDrawer.getStrokeBitmap().isRecycled()){

                // A pen-down picks the unit under the point, or the first unit when the
                // coordinates are negative; if no unit contains the point, the previous unit
                // stays.
                if (event.dot.type == Dot.DotType.PEN_DOWN) {
                    if (event.x >= 0 && event.y >= 0) {
                        for (ReqPageInfo.UnitInfo item : mPageInfo.form_def_list) {
                            if (item.rect.contains(event.x, event.y)) {
                                mDrawUnit = item;
                                break;
                            }
                        }
                    } else {
                        if (!mPageInfo.form_def_list.isEmpty()) {
                            mDrawUnit = mPageInfo.form_def_list.get(0);
                        }
                    }
                }
                // Numbers the dots within a stroke, so a stroke of three dots gives 0, 1 and 2.
                if (event.dot.type == Dot.DotType.PEN_DOWN){
                    mIndex = 0;
                }else {
                    mIndex++;
                }

                if (mDrawUnit != null) {
                    boolean containRange = false;
                    float newX = 0;
                    float newY = 0;


                    // From 167 writes on, every dot on this page only shows the toast and is
                    // dropped, so no write goes past the grid's 168 cells.
                    if (Api.oneWordSum >= 167) {
                        ToastUtils.showShort("当前文字书写次数超过可写次数，请换一个字练习吧~");
                        return;
                    }

                    // Starts from the shared count; the branch below raises it when the dot enters
                    // a different range.
                    nowPos = Api.oneWordSum;


                    // Only the first range containing the point is used; a point in no range
                    // leaves containRange false and nothing is sent.
                    for (int i = 0; i < mDrawUnit.form_range_list.size(); i++) {

                        if (mDrawUnit.form_range_list.get(i).rect.contains(event.x, event.y)) {
                            containRange = true;
                            // Same range as the previous dot, so only the offset from the range's
                            // top-left corner is computed.
                            if (mSelectRangeId == mDrawUnit.form_range_list.get(i).form_range_id) {
                                newX = calculateOneV2(event.x - mDrawUnit.form_range_list.get(i).unit_x0);
                                newY = calculateOneV2(event.y - mDrawUnit.form_range_list.get(i).unit_y0);
                            } else {


                                // Entering another range, even in the middle of a stroke, closes
                                // the previous one: with a count of 5 the listener receives the
                                // old range with 5, and this dot is then sent with 6.
                                if (App.rangeInfo != null){
                                    mOnReviewListener.onRangeLastClick(App.rangeInfo,nowPos);
                                }

                                nowPos = nowPos + 1;

                                // Once there are more than 21 records, the view scrolls 200 pixels
                                // for each row of 7 past the second: 22 records give 22 / 7 = 3
                                // and a scroll of 200, 29 give 400, and an exact multiple such as
                                // 28 leaves the scroll unchanged. The count is taken before this
                                // record is added.
                                if (Api.recordBeanList.size() > 21){
                                    if(Api.recordBeanList.size()%7 > 0){
                                        int scrollY = 200 * (Api.recordBeanList.size() / 7 - 2);
                                        scrollTo(0,scrollY);
                                    }
                                }

                                // App.rangeInfo becomes the range closed by the next switch, and
                                // the raised oneWordSum feeds the limit check above.
                                App.rangeInfo = mDrawUnit.form_range_list.get(i);
                                mSelectRangeId = mDrawUnit.form_range_list.get(i).form_range_id;
                                Api.oneWordSum = Api.oneWordSum + 1;

                                // Each range entered adds one record holding its corner
                                // coordinates and id, so recordBeanList grows by one per write.
                                ReqPage1Word.Data.RecordBean recordBean = new ReqPage1Word.Data.RecordBean();
                                recordBean.setUNIT_X0(mDrawUnit.form_range_list.get(i).unit_x0);
                                recordBean.setUNIT_X1(mDrawUnit.form_range_list.get(i).unit_x1);
                                recordBean.setUNIT_Y0(mDrawUnit.form_range_list.get(i).unit_y0);
                                recordBean.setUNIT_Y1(mDrawUnit.form_range_list.get(i).unit_y1);
                                recordBean.setFORM_RANGE_ID(mSelectRangeId);
                                Api.recordBeanList.add(recordBean);

                                newX = calculateOneV2(event.x - mDrawUnit.form_range_list.get(i).unit_x0);

                                newY = calculateOneV2(event.y - mDrawUnit.form_range_list.get(i).unit_y0);

                            }
                            break;
                        }
                    }

                    // Sends the pen position relative to the range, in pixels, with the write
                    // number, the dot's index in the stroke and its force.
                    if (containRange){
                        LogUtil.i("ReceiveDot newX: " +newX + "   newY:" + newY );
                        mOnReviewListener.onDrawCompareV2(nowPos,mIndex,event.dot.force,newX,newY);
                        postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * Finds the unit and range under a pen-down point off the main thread; view state is written
     * only while this thread is still the current mFindThread.
     */
    private class FindThread extends Thread {

        private ReqPageInfo.Data pageInfo;
        private ArrayList<String> stroke;
        private float downX;
        private float downY;

        private FindThread(ReqPageInfo.Data pageInfo, ArrayList<String> stroke, float downX, float downY) {
            this.pageInfo = pageInfo;
            this.stroke = stroke;
            this.downX = downX;
            this.downY = downY;
        }

        @Override
        public void run() {

            ReqPageInfo.UnitInfo unit = null;
            // Negative coordinates mean no point was given, and the first unit is used instead.
            if (downX >= 0 && downY >= 0) {
                for (ReqPageInfo.UnitInfo item : pageInfo.form_def_list) {
                    if (item.rect.contains(downX, downY)) { //判断落点所属单元
                        unit = item;
                        break;
                    }
                }
            } else {
                if (!pageInfo.form_def_list.isEmpty()) {
                    unit = pageInfo.form_def_list.get(0);

                }
            }

            // A thread replaced by a newer page, or cleared on detach, skips every step that
            // updates the view.
            if (Thread.currentThread() == mFindThread) {
                mDrawUnit = unit;

                if (mOnReviewListener != null) {
                    // The posted call reads mPageInfo and mDrawUnit when it runs on the handler's
                    // thread, not when it is posted.
                    mHandler.post(() -> mOnReviewListener.onUnitChanged(mPageInfo.form_base_info, mDrawUnit));
                }
                // With no unit, the listener still gets onUnitChanged with null before the prompt
                // sound plays.
                if (unit == null) {
                    LogUtil.i("ReviewOneView unit = null");
                    AudioUtils.INSTANCE.openAssetMusics(getContext(),"audio_6_tianzige.mp3");

                    return;
                }

                    // Unit corners are scaled by the score bitmap's size against the form size,
                    // then truncated to whole pixels for mDrawRect.
                    mDrawRectF = new RectF(
                            calculatePixel(unit.unit_x0, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width),
                            calculatePixel(unit.unit_y0, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height),
                            calculatePixel(unit.unit_x1, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width),
                            calculatePixel(unit.unit_y1, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height)
                    );
                    mDrawRect = new Rect((int) mDrawRectF.left, (int) mDrawRectF.top, (int) mDrawRectF.right, (int) mDrawRectF.bottom);




                if (mDisplayRectF == null) {
                    float rectWidth = mDrawRect.width();
                    float rectHeight = mDrawRect.height();
                    float widthRatio = getMeasuredWidthAndState() / rectWidth;
                    float heightRatio = getMeasuredHeightAndState() / rectHeight;
                    float ratio = Math.max(widthRatio, heightRatio);
                    mDisplayRectF = new RectF(0, 0, rectWidth * ratio, rectHeight * ratio);
                }


                postInvalidate();
            }

            // Also reached by a superseded thread, which still goes on to look up the range.
            if (unit == null) {
                return;
            }


            // Range handling needs a real point, so the first-unit fallback ends here.
            if (downX < 0 || downY < 0) {
                return;
            }
            for (ReqPageInfo.RangeInfo item : unit.form_range_list) {

                if (item.rect.contains(downX, downY)) {

                    // The stroke is added for every range type except 1, and this happens before
                    // the staleness check, so a superseded thread still records it.
                    if (stroke != null) {
                        if (item.range_type != 1) {
                            item.coordinate_list.add(stroke);
                        }

                    }

                    if (mOnReviewListener == null) {

                        return;
                    }


                    // Listener calls below are made only by the current thread.
                    if (Thread.currentThread() != mFindThread) {

                        return;
                    }


                    LogUtil.i("item.range_type  FindThread:" + item.range_type);


                    // A type 3 range opens a comparison with the type 2 range that has the same
                    // num in this unit; without such a range nothing more happens for this point.
                    switch (item.range_type) {
                        case 3:
                            //查找同编号的对比区域
                            ReqPageInfo.RangeInfo compareInfo = null;

                            for (ReqPageInfo.RangeInfo infoItem : unit.form_range_list) {
                                if (infoItem.range_type == 2 && infoItem.num == item.num) {
                                    compareInfo = infoItem;
                                    LogUtil.i("json:" + GsonUtils.toJson(infoItem));
                                    break;
                                }
                            }

                            if (compareInfo == null) {
                                return;
                            }

                            final ReqPageInfo.RangeInfo finalCompareInfo = compareInfo;
                            mHandler.post(() -> mOnReviewListener.onCompareClick(mSectionID, mOwnerID, mBookID, mPageID, mDrawUnit, finalCompareInfo));
                            break;

                        default:
                            break;
                    }


                    // Types 4 and 5 report a course click, passing unit_nick.
                    boolean isCourseRangeType = item.range_type == 4 || item.range_type == 5;

                    if (isCourseRangeType && mOnReviewListener != null && Thread.currentThread() == mFindThread) {
                        mHandler.post(() -> mOnReviewListener.onCourseClick(mPageInfo.form_base_info, mDrawUnit, mDrawUnit.unit_nick));
                    }

                    // Only the first range holding the point is handled.
                    break;
                }
            }
        }
    }

    /**
     * Started once the page image arrives; rounds the image's corners and walks every range,
     * stopping as soon as it is interrupted or replaced.
     */
    private class MaskThread extends Thread {


        @Override
        public void run() {

            // Replaces the loaded image with a copy whose corners are rounded with a radius of
            // 100.
            mPageBitmap = ImageUtils.toRoundCorner(mPageBitmap, 100);


            for (ReqPageInfo.UnitInfo unit : mPageInfo.form_def_list) {

                for (ReqPageInfo.RangeInfo item : unit.form_range_list) {
                    if (isInterrupted() || Thread.currentThread() != mMaskThread){
                        return;
                    }


                    // For each type 2 range the corners are converted to score bitmap pixels and a
                    // redraw is requested.
                    if(item.range_type == 2){
                        float x0 = calculatePixel(item.unit_x0, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
                        float y0 = calculatePixel(item.unit_y0, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);
                        float x1 = calculatePixel(item.unit_x1, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
                        float y1 = calculatePixel(item.unit_y1, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);

                        postInvalidate();
                    }
                }
            }



        }


    }


    /**
     * Multiplies by pixelTotal divided by pointTotal / 1.524: with a form width of 1524 and a
     * 2000-pixel bitmap the factor is 2000 / 1000 = 2, so 300 maps to 600.
     */
    private float calculatePixel(float point, int pixelTotal, int pointTotal) {
        return point * (pixelTotal / (pointTotal / 1.524f));
    }

    /**
     * Inverse of calculatePixel: with the same 1524 and 2000, 600 pixels map back to 300.
     */
    private float calculatePoint(float pixel, int pixelTotal, int pointTotal) {
        return pixel / (pixelTotal / (pointTotal / 1.524f));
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
     * 清除该单元下各区域的评分和书写信息
     */
    public void clearDrawUnit(ReqPageInfo.UnitInfo unitInfo) {
        // Units from another page are left alone; for a unit on this page every range loses its
        // level, fractions and strokes.
        if (!mPageInfo.form_def_list.contains(unitInfo)) {
            return;
        }
        for (ReqPageInfo.RangeInfo item : unitInfo.form_range_list) {
            item.level = 0;
            item.count_fraction = 0;
            item.min_fraction = 0;
            item.min_fraction_number = 0;
            item.coordinate = "[]";
            item.coordinate_list.clear();
        }
    }

    /**
     * The worker threads check this listener for null, so leaving it unset only silences their
     * callbacks.
     */
    public void setOnReviewListener(OnReviewListener onReviewListener) {
        this.mOnReviewListener = onReviewListener;
    }

    /**
     * getEvent calls onJump, onRangeLastClick and onDrawCompareV2 directly on the main thread,
     * while FindThread posts onUnitChanged, onCompareClick and onCourseClick through mHandler.
     */
    public interface OnReviewListener {
        void onUnitChanged(ReqPageInfo.BookInfo bookInfo, ReqPageInfo.UnitInfo unitInfo);

        void onCourseClick(ReqPageInfo.BookInfo bookInfo, ReqPageInfo.UnitInfo unitInfo, String nextCompareSn);

        void onCompareClick(int sectionID, int ownerID, int bookID, int pageID, ReqPageInfo.UnitInfo unitInfo, ReqPageInfo.RangeInfo rangeInfo);

        void onRangeClick(int sectionID, int ownerID, int bookID, int pageID, ReqPageInfo.RangeInfo rangeInfo);

        void onRangeLastClick(ReqPageInfo.RangeInfo rangeInfo,int pos);

        void onDrawCompareV2(int pos,int index,int force,float x, float y);

        void onJump(int wordSum);

    }

    public void drawScore(ReqPageInfo.RangeInfo rangeInfo) {

    }

    public void redrawStrokes() {


    }

    public void playbackStrokes() {

    }


}
