/*
 * Shows one unit of a workbook page: the page image, the pen strokes written on it and star
 * scores, each kept in a bitmap sized to the page and scaled into a centred rectangle of the view.
 * setPageInfo clears earlier state, creates the score bitmap and stroke drawer, and loads the page
 * image with Glide, using a local download when one exists. It then starts a FindThread to pick
 * the unit under the pen-down point and a DrawThread to repaint stored strokes and stars. Live pen
 * dots arrive through EventBus on the main thread, are converted from form coordinates to bitmap
 * pixels and drawn, and each pen-down starts a new FindThread. Workers stop when interrupted or
 * replaced in their field, and the StrokeDrawer doubles as the lock shared by DrawThread and live
 * drawing. Taps on the shown unit are mapped back to form coordinates and reported through
 * OnReviewListener.
 */
package com.nordeza.aishufa.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nordeza.aishufa.R;
import com.nordeza.aishufa.request.ReqPageInfo;
import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.utils.Events;
import com.nordeza.aishufa.utils.LogUtil;
import com.nordeza.aishufa.utils.SPUtils;
import com.nordeza.aishufa.utils.StrokeDrawer;
import com.nordeza.aishufa.v2.utils.AudioUtils;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.BaseApplication;
import com.tqltech.tqlpencomm.bean.Dot;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The window-attach listener ties EventBus registration and cleanup to the view's time in a
 * window, and the gesture listener turns raw touches into single taps.
 */
public class ReviewView extends View implements ViewTreeObserver.OnWindowAttachListener, GestureDetector.OnGestureListener {
    /**
     * The current stroke repaint worker. A running DrawThread exits at its next check once this
     * field points to another thread.
     */
    private DrawThread mDrawThread;
    private GestureDetector mGestureDetector;
    /**
     * Created without a looper argument, so it posts to the thread that builds the view. Workers
     * use it to run listener callbacks and layout resets there.
     */
    private Handler mHandler;
    private OnReviewListener mOnReviewListener;

    /**
     * Page data from the last setPageInfo call. The tap handler and all three workers read it.
     */
    public ReqPageInfo.Data mPageInfo;
    /**
     * Unit chosen by the most recent current FindThread. It is null until a unit is found, or when
     * the pen-down point hit no unit.
     */
    private ReqPageInfo.UnitInfo mDrawUnit;
    /**
     * These four ids stay -1 until setPageInfo runs. An incoming dot is drawn only when all four
     * match.
     */
    private int mSectionID = -1;
    private int mOwnerID = -1;
    private int mBookID = -1;
    private int mPageID = -1;
    private MaskThread mMaskThread;
    private FindThread mFindThread;

    /**
     * View-space rectangle the unit is drawn into. Setting it to null makes the next onDraw fit it
     * again.
     */
    private RectF mDisplayRectF;
    /**
     * White rounded backing card: the display rect extended 15 px up and 20 px down.
     */
    private RectF mCardRectF;
    /**
     * mDrawRectF holds the unit bounds in bitmap pixels and is used for tap mapping. mDrawRect is
     * the integer source rect for drawing, widened 15 px left and 20 px right.
     */
    private RectF mDrawRectF;
    private Rect mDrawRect;

    /**
     * Reused on every tap so no objects are allocated per touch.
     */
    private Matrix mTouchMatrix;
    private float[] mTouchPoints;

    private Canvas mMaskCanvas;
    private Canvas mScoreCanvas;

    /**
     * The page bitmap comes from Glide. The mask and score bitmaps are created by setPageInfo at
     * the same size as the stroke drawer, so one pixel scale fits every layer.
     */
    private Bitmap mPageBitmap;
    private Bitmap mMaskBitmap;
    private Bitmap mScoreBitmap;

    private Paint mCardPaint;
    private Paint mPaint;
    /**
     * The CLEAR transfer mode erases to transparent whatever this paint covers.
     */
    private Paint mClearPaint;


    public ReqPageInfo.UnitInfo getDrawUnit() {
        return mDrawUnit;
    }

    public ReviewView(Context context) {
        this(context, null);
    }

    public ReviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * mStrokeDrawer is set here, after init, and must exist before setPageInfo, getEvent or
     * onWindowDetached, because each of them locks on it.
     */
    public ReviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        mStrokeDrawer = new StrokeDrawer();
    }

    private void init() {
        mHandler = new Handler();
        mGestureDetector = new GestureDetector(getContext(), this);
        mTouchMatrix = new Matrix();
        mTouchPoints = new float[2];

        mCardPaint = new Paint();
        mCardPaint.setColor(Color.WHITE);
        mCardPaint.setStyle(Paint.Style.FILL);
        mCardPaint.setStrokeWidth(30);

        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        mClearPaint = new Paint();
        mClearPaint.setDither(true);
        mClearPaint.setAntiAlias(true);
        mClearPaint.setFilterBitmap(true);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Attach and detach callbacks register and unregister with EventBus and free the bitmaps.
        getViewTreeObserver().addOnWindowAttachListener(this);
    }

    /**
     * Returns the top of the drawn unit in view pixels, clamped at 0, or 0 before onDraw has
     * fitted it. For example, a top of -12 gives 0.
     */
    public float getViewTop() {
        if (mDisplayRectF == null) {
            return 0;
        } else {
            if (mDisplayRectF.top < 0) {
                return 0;
            } else {
                return mDisplayRectF.top;
            }
        }
    }

    /**
     * Dropping both rects makes the next onDraw fit the unit to the new measured size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mDisplayRectF = null;
        mCardRectF = null;

    }

    /**
     * Nothing is drawn until a FindThread has set mDrawRect, and FindThread clears it again when
     * the pen lands outside every unit.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) return;
        if (mDrawRect == null) return;
        if (mDisplayRectF == null) {
            float srcCx = mDrawRect.width();
            float srcCy = mDrawRect.height();
            float dstCx = getMeasuredWidthAndState();
            float dstCy = getMeasuredHeightAndState();
            // A uniform scale keeps the unit's aspect ratio. For example, mDrawRect 400x200 in a
            // 1080x900 view gives min(2.7, 4.5) = 2.7 and a 1080x540 display rect.
            float ratio = Math.min(dstCx / srcCx, dstCy / srcCy);
            mDisplayRectF = new RectF(0, 0, srcCx * ratio, srcCy * ratio);
            // Centres the fitted rect. In the example above the offset is (0, 180), so the rect
            // spans 0..1080 by 180..720.
            mDisplayRectF.offset((dstCx - mDisplayRectF.width()) / 2f, (dstCy - mDisplayRectF.height()) / 2f);
            LogUtil.i("mDisplayRectF:top:" + mDisplayRectF.top);
            LogUtil.i("mDrawRect:top:" + mDrawRect.top);
        }
        if (mCardRectF == null) {
            mCardRectF = new RectF(mDisplayRectF.left, mDisplayRectF.top - 15, mDisplayRectF.right, mDisplayRectF.bottom + 20);
        }

        // Layers are painted page first, then strokes, then stars. Each is cropped with the same
        // mDrawRect into the same display rect, so their pixel grids must share a scale for the
        // strokes to line up with the page.
        try {
            if (mPageBitmap != null && !mPageBitmap.isRecycled()) {
                canvas.drawRoundRect(mCardRectF, 15, 15, mCardPaint);
                canvas.drawBitmap(mPageBitmap, mDrawRect, mDisplayRectF, mPaint);
            }
            // 画笔
            if (mStrokeDrawer.getStrokeBitmap() != null && !mStrokeDrawer.getStrokeBitmap().isRecycled()) {
                canvas.drawBitmap(mStrokeDrawer.getStrokeBitmap(), mDrawRect, mDisplayRectF, mPaint);
            }
            // 星星
            if (mScoreBitmap != null && !mScoreBitmap.isRecycled()) {
                canvas.drawBitmap(mScoreBitmap, mDrawRect, mDisplayRectF, mPaint);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Every touch goes straight to the gesture detector. This view's onTouchEvent and any touch
     * listener are bypassed, and the detector's result decides whether the rest of the gesture
     * arrives.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 识别单击事件(区域选择)
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * From here on, getEvent receives pen dots.
     */
    @Override
    public void onWindowAttached() {
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters, drops any pending image retry and posted callbacks, stops the workers, frees
     * the bitmaps, and resets the drawing flag that getEvent raised.
     */
    @Override
    public void onWindowDetached() {
        EventBus.getDefault().unregister(this);
        mReviewHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        clearCache();
        Api.isDraw = false;
    }

    /**
     * Returning true for the down event makes dispatchTouchEvent claim the gesture, so the later
     * events reach the detector and single taps can be seen.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Maps a tap from view pixels to bitmap pixels with a rect-to-rect matrix, then to form units,
     * and hit-tests the current unit's type-2 ranges.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        LogUtil.i("item.range_type  onSingleTapUp:");
        if (mDrawRectF == null || mDisplayRectF == null) {
            LogUtil.i("item.range_type  onSingleTapUp:mDrawRectF == null || mDisplayRectF == null");
            return false;
        }
        if (!mDisplayRectF.contains(e.getX(), e.getY())) {
            LogUtil.i("item.range_type  onSingleTapUp:!mDisplayRectF.contains(e.getX(), e.getY())");
            return false;
        }
        mTouchMatrix.reset();
        // With FILL each edge maps to its edge. For example, display rect (0,180,1080,720) onto
        // draw rect (100,50,500,250) sends tap (540,450) to (300,150).
        mTouchMatrix.setRectToRect(mDisplayRectF, mDrawRectF, Matrix.ScaleToFit.FILL);
        mTouchPoints[0] = e.getX();
        mTouchPoints[1] = e.getY();
        mTouchMatrix.mapPoints(mTouchPoints);
        // 要换算
        mTouchPoints[0] = calculatePoint(mTouchPoints[0], mScoreBitmap.getWidth(),
                mPageInfo.form_page_info.form_width);
        // calculatePoint undoes calculatePixel, so both axes end up in the same form units as the
        // range rects.
        mTouchPoints[1] = calculatePoint(mTouchPoints[1], mScoreBitmap.getHeight(),
                mPageInfo.form_page_info.form_height);

        // 点击了单个划重点
        if (mDrawUnit == null) {
            LogUtil.i("item.range_type  onSingleTapUp: mDrawUnit == null");
            return false;
        }
        // Only type-2 ranges react to taps, and the first one containing the point wins.
        for (int i = 0; i < mDrawUnit.form_range_list.size(); i++) {
            ReqPageInfo.RangeInfo item = mDrawUnit.form_range_list.get(i);
            //根据类型来判断是否能点击
            if (item.range_type == 2) {
                LogUtil.i("item.range_type  22 onSingleTapUp:"+item.range_type +"  " );
                if (item.rect.contains(mTouchPoints[0], mTouchPoints[1])) {
                    if (mOnReviewListener != null) {
                        // If the logged-in user owns the model essay, the range is reported as a
                        // range click. Otherwise it goes out as a compare click along with the
                        // whole unit.
                        if(App.getInstance().getLoginUser().user_id==mPageInfo.form_base_info.model_essay_user_id){
                            mOnReviewListener.onRangeClick(
                                    mSectionID, mOwnerID, mBookID, mPageID, item);
                        }else {
                            mOnReviewListener.onCompareClick(
                                    mSectionID, mOwnerID, mBookID, mPageID, mDrawUnit, item);
                        }

                    }
                    // The tap is consumed once a range matches, even when no listener is set.
                    return true;
                }
            }

        }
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
     * Created during field initialisation, so it posts to the constructing thread. Each failed
     * load sends message 0, which loads imagePath again into mTarget. A failing image therefore
     * keeps retrying until a load succeeds or detach removes the pending messages.
     */
    private Handler mReviewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                LogUtil.w("IMG_URL", "ERROR  图片 再次处理");
                Glide.with(getContext().getApplicationContext())
                        .asBitmap()
                        .load(imagePath)
                        .into(mTarget);
            }
        }
    };

    /**
     * Receives the page bitmap. clearCache clears it through Glide, which cancels a load still
     * running for an earlier page.
     */
    private SimpleTarget<Bitmap> mTarget;

    /**
     * Interrupting and clearing the thread fields both stop the workers, since they check
     * isInterrupted() and whether they are still the current thread. Each canvas is detached
     * before its bitmap is recycled; the score layer and the drawer under DrawThread's lock.
     */
    private void clearCache() {
        if (mTarget != null) {
            Glide.with(getContext().getApplicationContext()).clear(mTarget);
            mTarget = null;
        }
        // The page bitmap came from Glide, so here the reference is only dropped, not recycled.
        mPageBitmap = null;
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
            mStrokeDrawer.destroyDrawer();
        }
    }

    /**
     * 设置页面数据：加载页面图片（优先使用本地已下载的图片），
     * 创建绘制所需的画布，并启动单元查找与笔迹绘制线程
     */
    public void setPageInfo(int sectionID, int ownerID, int bookID, int pageID,
                            ReqPageInfo.Data info, ArrayList<String> stroke, float x, float y) {

        // Stops earlier workers and frees earlier bitmaps before anything new is made. A null info
        // or page info therefore leaves the view empty.
        clearCache();

        if (info == null) return;
        if (info.form_page_info == null) return;
        // Index of the next dot within its stroke. A pen-down sets it to 0, so -1 means no stroke
        // has started yet.
        mIndex = -1;
        // 整理以下数据
        mSectionID = sectionID;
        mOwnerID = ownerID;
        mBookID = bookID;
        mPageID = pageID;
        mPageInfo = info;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) return;
        wm.getDefaultDisplay().getMetrics(dm);

        float pw = info.form_page_info.page_width;
        float ph = info.form_page_info.page_height;
        // The larger ratio makes the page cover the screen in both directions. For example, a
        // 210x297 page on a 1080x2340 screen gives max(5.14, 7.88) = 7.88 and a 1654x2340 bitmap.
        float maxRatio = Math.max(dm.widthPixels / pw, dm.heightPixels / ph);

        int dstCx = (int) (pw * maxRatio);
        int dstCy = (int) (ph * maxRatio);
        // The text size is one percent of the shorter bitmap side: 16.54 in the example above.
        mPaint.setTextSize(Math.min(dstCx, dstCy) / 100.0f);
        // ARGB_4444 uses two bytes per pixel, so the example's 1654x2340 layer takes about 7.7 MB.
        mMaskBitmap = Bitmap.createBitmap(dstCx, dstCy, Bitmap.Config.ARGB_4444);
        mMaskCanvas = new Canvas(mMaskBitmap);
        // Glide delivers to this target on the main thread. Only once the page bitmap arrives is
        // MaskThread started, since MaskThread paints that bitmap first.
        mTarget = new SimpleTarget<Bitmap>(dstCx, dstCy) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                LogUtil.w("IMG_URL", "图片 bitmap转换完成");
                LogUtil.w("IMG_URL", "图片 bitmap转换完成  width:" + dstCx + " height:" + dstCy);
                mPageBitmap = resource;
                mMaskThread = new MaskThread();
                mMaskThread.start();
                postInvalidate();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                LogUtil.w("IMG_URL", "ERROR  图片 加载失败！");
                // Hands the retry to mReviewHandler instead of reloading inside the failure
                // callback.
                mReviewHandler.sendEmptyMessage(0);
            }
        };


        // imagePath starts as the server path. The download folder is named after the form base
        // id.
        imagePath = info.form_page_info.form_pdf_img_path;
        mFileBookId = info.form_base_info.form_base_id;
        // Local copies are looked for in the public Downloads folder under that id.
        File file =
                new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                .getAbsolutePath()
                                + "/"
                                + mFileBookId);
        // 判断是否已经下载过图片了
        boolean isDownloaded = false;
        // If the folder is missing or empty, a whole-book download is requested. If it has files
        // but not this image, a single-image download is requested. If the image is there,
        // imagePath switches to the local file. Glide still loads the remote path in every case
        // where no local file was found.
        if (file.exists()) {
            File[] subFiles = file.listFiles();
            if (subFiles == null || subFiles.length <= 0) {
                isDownloaded = false;
                if (mOnReviewListener != null) {
                    // Posted so the listener runs after setPageInfo returns. The lambda reads
                    // mFileBookId when it runs, not when it is posted.
                    mHandler.post(
                            () ->
                                    mOnReviewListener.onDownloadBookUrl(
                                            mFileBookId));
                }
            } else {
                // The local name is the text after the last slash, so ".../p/12.png" is matched
                // against "12.png".
                int index = imagePath.lastIndexOf("/");
                String fileName = imagePath.substring(index + 1);
                LogUtil.w("IMG_URL", "str name：" + fileName);
                for (File subFile : subFiles) {
                    if (subFile.getName().equals(fileName)) {
                        isDownloaded = true;
                        imagePath = file.getAbsolutePath() + "/" + fileName;
                        LogUtil.w("IMG_URL", "图片本地地址已获取：" + imagePath);
                        break;
                    }
                }

                if (!isDownloaded) {
                    if (mOnReviewListener != null) {
                        mHandler.post(
                                () ->
                                        mOnReviewListener.onDownloadSingleUrl(
                                                imagePath, mFileBookId));
                    }
                }
            }

        } else {
            isDownloaded = false;
            if (mOnReviewListener != null) {
                mHandler.post(() -> mOnReviewListener.onDownloadBookUrl(mFileBookId));
            }
        }

        LogUtil.w("IMG_URL", "图片 地址已获取：" + imagePath);
        // A local hit is loaded as a File, and anything else as the path string.
        Glide.with(getContext().getApplicationContext())
                .asBitmap()
                .load(isDownloaded ? new File(imagePath) : imagePath)
                .into(mTarget);
        // The score layer and the stroke drawer get the same size as the mask, so calculatePixel
        // gives matching pixels on every layer.
        mScoreBitmap = Bitmap.createBitmap(dstCx, dstCy, Bitmap.Config.ARGB_4444);
        mScoreCanvas = new Canvas(mScoreBitmap);
        mStrokeDrawer.createDrawer(dstCx, dstCy);
        // Negative x or y makes FindThread take the first unit without recording a stroke.
        mFindThread = new FindThread(mPageInfo, stroke, x, y);
        mFindThread.start();

        // 启动笔迹绘制线程
        mDrawThread = new DrawThread(0);
        // A delay of 0 repaints every stored stroke and star at once.
        mDrawThread.start();

    }

    /**
     * Draws pen strokes into its own bitmap. It is also the monitor that orders live dots,
     * DrawThread repaints and the score layer teardown.
     */
    private StrokeDrawer mStrokeDrawer;
    private int mIndex = -1;

    /**
     * 书写中定位
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(final Events.ReceiveDot event) {
        // Runs on the main thread. While Api.isBIJI is set, every dot is ignored.
        if(Api.isBIJI){
            return;
        }
        // Holding the drawer lock keeps live dots from interleaving with a DrawThread repaint. A
        // playback DrawThread releases the lock while it waits between dots.
        synchronized (mStrokeDrawer) {
            if (event.dot.SectionID == mSectionID && event.dot.OwnerID == mOwnerID
                    && event.dot.BookID == mBookID && event.dot.PageID == mPageID) {
                // Before setPageInfo, or after detach, there is no stroke bitmap, so the dot is
                // dropped.
                if (mStrokeDrawer.getStrokeBitmap() == null || mStrokeDrawer.getStrokeBitmap().isRecycled()) {
                    return;
                }
                // Marks that live drawing has begun. onWindowDetached clears it again.
                if (!Api.isDraw) {
                    Api.isDraw = true;
                }
                // Dots buffered in BaseApplication.dots are drawn before this event's own dot, and
                // then the buffer is emptied so none is drawn twice.
                if(BaseApplication.dots.size()>0){
                    for (int i = 0; i <  BaseApplication.dots.size(); i++) {
                        if ( BaseApplication.dots.get(i).dot.type == Dot.DotType.PEN_DOWN) {
                            mIndex = 0;
                        } else {
                            mIndex++;
                        }
                        float eventX;
                        float eventY;
                        // For device names containing "BBB" only a fixed y offset is added. For
                        // any other device fixed offsets plus the stored OFFICE_X and OFFICE_Y
                        // values are applied.
                        if(App.getInstance().getDeviceName().contains("BBB")){
                            eventX = calculateX( BaseApplication.dots.get(i).dot);
                            eventY = calculateY( BaseApplication.dots.get(i).dot)+0.6f;
                        }else {
                            eventX = calculateX( BaseApplication.dots.get(i).dot)-0.45f+getOFFICE_X();
                            eventY = calculateY( BaseApplication.dots.get(i).dot)+0.3f+getOFFICE_Y();
                        }
                        // Each pen-down starts a FindThread for its stroke. Replacing the field
                        // makes any earlier FindThread skip publishing its result and skip the
                        // listener calls.
                        if ( BaseApplication.dots.get(i).dot.type == Dot.DotType.PEN_DOWN) {
                            mFindThread = new FindThread(mPageInfo, BaseApplication.dots.get(i).stroke, eventX, eventY);
                            mFindThread.start();
                        }
                        float cx = calculatePixel(eventX, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
                        float cy = calculatePixel(eventY, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);
                        mStrokeDrawer.drawDot(mIndex, BaseApplication.dots.get(i).dot.force, cx, cy);
                        postInvalidate();
                    }
                    BaseApplication.dots.clear();
                }

                // The event's own dot uses event.x and event.y as sent, without the offsets
                // applied to buffered dots.
                drawDot(event);

            }
        }
    }
    /**
     * Returns the stored float, or 0 when the key was never saved.
     */
    private Float getOFFICE_X() {
        if (SPUtils.getInstance(App.getContext()).contains("OFFICE_X")) {
            return SPUtils.getInstance(App.getContext()).getFloat("OFFICE_X");
        }else{
            return 0f;
        }
    }
    private Float getOFFICE_Y() {
        if (SPUtils.getInstance(App.getContext()).contains("OFFICE_Y")) {
            return SPUtils.getInstance(App.getContext()).getFloat("OFFICE_Y");
        }else{
            return 0f;
        }
    }
    /**
     * The hundredths in fx are added to x: x = 12 and fx = 35 give 12.35.
     */
    private float calculateX(Dot dot) {
        return dot.fx / 100f + dot.x;
    }

    /**
     * Like calculateX, but 0.5 is subtracted: y = 20 and fy = 50 give 20.0.
     */
    private float calculateY(Dot dot) {
        return dot.fy / 100f + dot.y-0.5f;
    }
    /**
     * 画点
     */
    private void drawDot(Events.ReceiveDot event) {
        // A pen-down restarts the in-stroke index at 0, and every later dot counts up from there.
        if (event.dot.type == Dot.DotType.PEN_DOWN ) {
            mIndex = 0;
        } else {
            mIndex++;
        }
        float cx = calculatePixel(event.x, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
        float cy = calculatePixel(event.y, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);

        // The pen-down point picks the unit, and FindThread stores this event's stroke in the
        // range it lands in.
        if ( event.dot.type == Dot.DotType.PEN_DOWN) {
            mFindThread = new FindThread(mPageInfo, event.stroke, event.x, event.y);
            mFindThread.start();
        }
        mStrokeDrawer.drawDot(mIndex, event.dot.force, cx, cy);
        postInvalidate();
    }

    /**
     * Same as drawDot, except no FindThread starts, so the chosen unit and the stored strokes stay
     * as they are.
     */
    private void drawDotWithoutFind(Events.ReceiveDot event) {
        if (event.dot.type == Dot.DotType.PEN_DOWN ) {
            mIndex = 0;
        } else {
            mIndex++;
        }
        float cx = calculatePixel(event.x, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
        float cy = calculatePixel(event.y, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);

        mStrokeDrawer.drawDot(mIndex, event.dot.force, cx, cy);
        postInvalidate();
    }

    /**
     * Either the server path or a local file path. The retry handler reads it.
     */
    String imagePath;
    private int mFileBookId;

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



    /**
     * Needs setPageInfo to have created the score layer. The range's rectangle is erased first, so
     * calling again replaces the earlier stars instead of stacking them.
     */
    public void drawScore(ReqPageInfo.RangeInfo rangeInfo) {
        float left = calculatePixel(rangeInfo.unit_x0, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
        float top = calculatePixel(rangeInfo.unit_y0, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);
        float right = calculatePixel(rangeInfo.unit_x1, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
        float bottom = calculatePixel(rangeInfo.unit_y1, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);
        mScoreCanvas.drawRect(left, top, right, bottom, mClearPaint);
        // Stars are drawn only when the range has at least one star and count_fraction is -1 or
        // more.
        if (rangeInfo.getStar() > 0 && rangeInfo.count_fraction > -1) {
            Bitmap star = BitmapFactory.decodeResource(getResources(), R.drawable.iv_v2_star);
            // Centres the row of stars. For a range spanning 300..700 px with 40 px stars and 3
            // stars, initLeft = 500 - 60 = 440, so the stars sit at 440, 480 and 520.
            float initLeft = left + ((right - left) / 2) - (star.getWidth() * rangeInfo.getStar()) / 2f;
            for (int i = 0; i < rangeInfo.getStar(); i++) {
                mScoreCanvas.drawBitmap(star, initLeft, top, mPaint);
                initLeft += star.getWidth();
            }
        }
        postInvalidate();
    }

    /**
     * Does nothing unless the unit belongs to the current page's list, as judged by contains. Each
     * range's scores, stars and strokes are reset, then a full repaint draws the page without
     * them.
     */
    public void clearDrawUnit(ReqPageInfo.UnitInfo unitInfo) {
        if (!mPageInfo.form_def_list.contains(unitInfo)) return;
        for (int j = 0; j < unitInfo.form_range_list.size(); j++) {
            ReqPageInfo.RangeInfo rangeInfo = unitInfo.form_range_list.get(j);
            rangeInfo.level = 0;
            rangeInfo.count_fraction = 0;
            rangeInfo.min_fraction = 0;
            rangeInfo.min_fraction_number = 0;
            rangeInfo.star = 0;
            rangeInfo.coordinate = "[]";
            rangeInfo.coordinate_list.clear();
        }
        // Replacing the field makes any DrawThread still running exit at its next check.
        mDrawThread = new DrawThread(0);
        mDrawThread.start();
    }

    /**
     * 重新绘制笔迹
     */
    public void redrawStrokes() {
        // Repaints everything at once. Any running DrawThread exits because the field no longer
        // points to it.
        mDrawThread = new DrawThread(0);
        mDrawThread.start();
    }

    /**
     * 回放笔迹
     */
    public void playbackStrokes() {
        // Plays back one dot every 20 ms when getSpeed is true, otherwise every 40 ms. For
        // example, 500 dots take 10 s or 20 s.
        if (App.getInstance().getSpeed()) {
            mDrawThread = new DrawThread(20);
            mDrawThread.start();
        } else {
            mDrawThread = new DrawThread(40);
            mDrawThread.start();
        }
    }

    /**
     * Set this before setPageInfo: the download requests there are posted only when a listener
     * already exists.
     */
    public void setOnReviewListener(OnReviewListener listener) {
        mOnReviewListener = listener;
    }

    /**
     * 切割Bitmap
     */
    private Bitmap cropBitmap(Bitmap original) {
        // Cuts a region half the shorter side wide and 1/1.2 of that high, starting a third of the
        // way across. For example, 900x1200 gives x 300..750 and y 0..375.
        int width = original.getWidth();
        int height = original.getHeight();
        int minEdge = width < height ? width : height;

        int size = minEdge / 2;
        int startX = width / 3;
        int startY = 0;

        return Bitmap.createBitmap(original, startX, startY, size, (int) (size / 1.2), null, false);
    }

    /**
     * Form units to bitmap pixels. For example, form_width 1524 gives a span of 1000, and with
     * dstCx 1654 the factor is 1.654, so p = 100 becomes 165.4.
     */
    private float calculatePixel(float p, int dstCx, int formCx) {
        float previewPaperWidth = formCx / 1.524f;
        return p * (dstCx / previewPaperWidth);
    }

    /**
     * Inverse of calculatePixel: with the same numbers, 165.4 maps back to 100.
     */
    private float calculatePoint(float p, int dstCx, int formCx) {
        float previewPaperWidth = formCx / 1.524f;
        float ratio = dstCx / previewPaperWidth;
        return (p / ratio);
    }

    /**
     * Copies the page into the mask and then erases each type-2 range's rectangle from it. Started
     * from the Glide callback, so the page bitmap is set.
     */
    private class MaskThread extends Thread {
        @Override
        public void run() {
            // Books of type 3 skip masking entirely.
            if(App.getInstance().bookType==3) return ;
            mMaskCanvas.drawBitmap(mPageBitmap, 0, 0, mPaint);
            int allSize = mPageInfo.form_def_list.size();
            for (int i = 0; i < allSize; i++) {
                final ReqPageInfo.UnitInfo unitInfo = mPageInfo.form_def_list.get(i);
                for (int j = 0; j < unitInfo.form_range_list.size(); j++) {
                    // 中断检查
                    if (isInterrupted() || currentThread() != mMaskThread) {
                        return;
                    }
                    final ReqPageInfo.RangeInfo rangeInfo = unitInfo.form_range_list.get(j);
                    if (rangeInfo.range_type != 2) continue;
                    // Uses the score layer's size, which equals the mask's size.
                    float left = calculatePixel(rangeInfo.unit_x0, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
                    float top = calculatePixel(rangeInfo.unit_y0, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);
                    float right = calculatePixel(rangeInfo.unit_x1, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
                    float bottom = calculatePixel(rangeInfo.unit_y1, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);
                    mMaskCanvas.drawRect(left, top, right, bottom, mClearPaint);
                    postInvalidate();
                }
            }
        }
    }

    /**
     * Two steps: first it finds the unit under the pen-down point and publishes it, then it finds
     * the range under that point, stores the stroke there and tells the listener.
     */
    private class FindThread extends Thread {
        ReqPageInfo.Data pageInfo;
        ArrayList<String> stroke;
        float downX;
        float downY;

        FindThread(ReqPageInfo.Data pageInfo, ArrayList<String> stroke, float x, float y) {
            super();
            this.pageInfo = pageInfo;
            this.stroke = stroke;
            this.downX = x;
            this.downY = y;
        }

        @Override
        public void run() {
            // Books of type 3 skip unit lookup, so no unit is chosen for them.
            if(App.getInstance().bookType==3) return ;

            ReqPageInfo.UnitInfo unitInfo = null;
            // A negative coordinate means no real pen-down, so the first unit is taken, or null
            // for an empty list.
            if (downX < 0 || downY < 0) {
                if (!pageInfo.form_def_list.isEmpty()) {
                    unitInfo = pageInfo.form_def_list.get(0);
                }
            } else {
                // 寻址一级单元
                for (int i = 0; i < pageInfo.form_def_list.size(); i++) {
                    // 查找包含落笔点的一级单元
                    ReqPageInfo.UnitInfo item = pageInfo.form_def_list.get(i);
                    // The first unit whose rect contains the point is used. No match leaves
                    // unitInfo null.
                    if (!item.rect.contains(downX, downY)) {
                        continue;
                    }
                    unitInfo = item;
                    break;
                }
            }

            // Only the newest FindThread publishes. An older one still goes on to the range step
            // below.
            if (currentThread() == mFindThread) {
                if (App.getInstance().getDeviceName() != null && App.getInstance().getDeviceName().contains("BBB")) {
                    // For "BBB" devices nothing is published while the two stored page ids differ.
                    if (App.getInstance().oldBBB_Id != App.getInstance().pageBBB_Id) {
                        LogUtil.i("三棒纸 点击翻页了，请稍等");
                        return;
                    }
                }
                // With no units the thread stops, logging first if the page id differs from
                // App.page_id.
                if (pageInfo.form_def_list.size() < 1) {
                    if (App.page_id != pageInfo.form_page_info.form_base_page_id) {
                        LogUtil.i("页码不一致");
                    }
                    return;
                }
                mDrawUnit = unitInfo;
                // 整理以下数据
                if (mOnReviewListener != null) {
                    mHandler.post(() -> mOnReviewListener.onUnitChanged(mPageInfo.form_base_info, mDrawUnit));
                }
                // No unit under the pen: a voice prompt plays, both draw rects are cleared so
                // onDraw draws nothing, and TipsEmpty is posted.
                if (unitInfo == null) {

                    // 未识别到单元, 需播放语音
                    mHandler.post(() -> AudioUtils.INSTANCE.openAssetMusics(App.getContext(),"audio_6_tianzige.mp3"));
                    mDrawRectF = null;
                    mDrawRect = null;
                    EventBus.getDefault().post(new Events.TipsEmpty());
                } else {

                    EventBus.getDefault().post(new Events.TipsNotEmpty());
                    // The unit's bounds in bitmap pixels are used for tap mapping, and the widened
                    // integer copy is used for drawing.
                    mDrawRectF = new RectF(
                            calculatePixel(unitInfo.unit_x0, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width),
                            calculatePixel(unitInfo.unit_y0, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height),
                            calculatePixel(unitInfo.unit_x1, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width),
                            calculatePixel(unitInfo.unit_y1, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height));
                    mDrawRect = new Rect(
                            (int) mDrawRectF.left - 15,
                            (int) mDrawRectF.top,
                            (int) mDrawRectF.right + 20,
                            (int) mDrawRectF.bottom);
                }
                // Forces onDraw to recompute the fitted rect for the new unit size, on the main
                // thread, so that onDraw never sees them cleared halfway.
                mHandler.post(() -> {
                    mDisplayRectF = null;
                    mCardRectF = null;
                    invalidate();
                });
            }
            // The range step needs a real pen-down point and a found unit.
            if (unitInfo == null) return;
            if (downX < 0 || downY < 0) return;
            if (mDrawUnit == null) return;
            if (mDrawUnit.form_range_list == null) return;
            // 寻址二级单元
            for (int i = 0; i < mDrawUnit.form_range_list.size(); i++) {
                ReqPageInfo.RangeInfo rangeInfo = mDrawUnit.form_range_list.get(i);
                if (rangeInfo.range_type == 1) continue;
                if (!rangeInfo.rect.contains(downX, downY)) {
                    continue;
                }
                LogUtil.i("item.range_type  stroke :" + (stroke != null ? stroke.size() + "" : "null") + " range_type:" + rangeInfo.range_type);
                // The stroke is appended to the range so later DrawThread repaints show it. This
                // happens even if this thread is no longer current.
                if (stroke != null) {
                    if (rangeInfo.range_type != 1) {
                        rangeInfo.coordinate_list.add(stroke);
                    }
                }
                // The listener is called only from the current FindThread.
                if (mOnReviewListener != null && currentThread() == mFindThread) {
                    LogUtil.i("item.range_type  FindThread:" + rangeInfo.range_type);
                    switch (rangeInfo.range_type) {
                        case 2:
                            // 判断页码有没有变
                            if (rangeInfo.form_base_page_id != App.page_id) {
                                LogUtil.i("item.range_type  page_id:" + App.page_id);
                                LogUtil.i("item.range_type  form_base_page_id:" + rangeInfo.form_base_page_id);
                                App.page_id = rangeInfo.form_base_page_id;
                                return;
                            } else {
                                if (null == App.rangeInfo) {//刚开始
                                    App.rangeInfo = rangeInfo;
                                    return;
                                } else {
                                    LogUtil.i("item.range_type  _range_id:" + App.rangeInfo.form_range_id);
                                    if (App.rangeInfo.form_range_id!= rangeInfo.form_range_id) {//不相同 显示上一个结果
                                        LogUtil.i("item.range_type  form_range_id:" + rangeInfo.form_range_id);
                                        mOnReviewListener.onRangeLastClick(App.rangeInfo);
                                        App.rangeInfo = rangeInfo;
                                        return;
                                    }else{
                                        return;
                                    }
                                }
                            }
                        case 3:
                            // 寻址比对区
                            for (int k = 0; k < unitInfo.form_range_list.size(); k++) {
                                ReqPageInfo.RangeInfo compareRange = unitInfo.form_range_list.get(k);
                                if (compareRange.range_type != 2) continue;
                                if (compareRange.num != rangeInfo.num) continue;
                                mHandler.post(
                                        () -> mOnReviewListener.onCompareClick(mSectionID, mOwnerID,
                                                mBookID, mPageID, mDrawUnit, compareRange));
                                break;
                            }
                            return;
                        case 4:
                            // Types 4 and 5 both post a course click titled with the unit's nick.
                            Log.d("tag", "444444444444  +  " + mDrawUnit.unit_nick);
                            mHandler.post(() ->
                                    mOnReviewListener.onCourseClick(mPageInfo.form_base_info,
                                            mDrawUnit, mDrawUnit.unit_nick));
                            return;
                        case 5:
                            mHandler.post(
                                    () -> mOnReviewListener.onCourseClick(mPageInfo.form_base_info,
                                            mDrawUnit, mDrawUnit.unit_nick));
                            return;
                        default:
                            break;
                    }
                }
                break;
            }
        }
    }

    /**
     * millis is the wait after each dot. 0 repaints in one pass, and a positive value plays the
     * strokes back dot by dot.
     */
    private class DrawThread extends Thread {

        private long millis;

        private DrawThread(long millis) {
            this.millis = millis;
        }

        @Override
        public void run() {
            // The lock is held for the whole pass, apart from the waits. The drawer and score
            // layer are wiped first, so the pass rebuilds both from the stored data.
            synchronized (mStrokeDrawer) {
                mStrokeDrawer.clearDrawer();
                mScoreCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                for (int i = 0; i < mPageInfo.form_def_list.size(); i++) {
                    ReqPageInfo.UnitInfo unitInfo = mPageInfo.form_def_list.get(i);
                    // 绘制星星和笔迹
                    for (int j = 0; j < unitInfo.form_range_list.size(); j++) {
                        ReqPageInfo.RangeInfo rangeInfo = unitInfo.form_range_list.get(j);
                        // Stars use the same centring rule as drawScore. The star bitmap is
                        // decoded again for each scored range.
                        if(rangeInfo.getStar()>0){
                            float left = calculatePixel(rangeInfo.unit_x0, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
                            float right = calculatePixel(rangeInfo.unit_x1, mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
                            float top = calculatePixel(rangeInfo.unit_y0, mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);
                            if (rangeInfo.count_fraction > -1){
                                Bitmap star = BitmapFactory.decodeResource(getResources(), R.drawable.iv_v2_star);
                                float initLeft = left + ((right - left) / 2) - (star.getWidth() * rangeInfo.getStar()) / 2f;
                                for (int k = 0; k < rangeInfo.getStar(); k++) {
                                    mScoreCanvas.drawBitmap(star, initLeft, top, mPaint);
                                    initLeft += star.getWidth();
                                }
                            }

                        }

                        // Each stored point is "x,y" or "x,y,force" in form units, and a missing
                        // force counts as 0. For example, "120.5,88.2,300" draws at x 120.5, y
                        // 88.2 with force 300. The index s restarts at 0 for each stroke, as
                        // mIndex does at pen-down.
                        for (int c = 0; c < rangeInfo.coordinate_list.size(); c++) {
                            List<String> stroke = rangeInfo.coordinate_list.get(c);

                            if (stroke == null) continue;
                            for (int s = 0; s < stroke.size(); s++) {
                                // 中断检查
                                if (isInterrupted() || currentThread() != mDrawThread) {
                                    return;
                                }
                                if (stroke.get(s) == null)return;
                                String[] coords = stroke.get(s).split(",");
                                float cx = calculatePixel(Float.parseFloat(coords[0]), mScoreBitmap.getWidth(), mPageInfo.form_page_info.form_width);
                                float cy = calculatePixel(Float.parseFloat(coords[1]), mScoreBitmap.getHeight(), mPageInfo.form_page_info.form_height);
                                int force = 0;
                                if (coords.length > 2) {
                                    force = Integer.parseInt(coords[2]);
                                }
                                mStrokeDrawer.drawDot(s, force, cx, cy);
                                // With a delay, the view is invalidated and the thread waits,
                                // with the lock released for live dots, after every dot, which
                                // plays the strokes back. With 0, only the final invalidate runs.
                                if (millis > 0) {
                                    postInvalidate();
                                    try {
                                        mStrokeDrawer.wait(millis);
                                    } catch (Exception e) {
                                        // Interrupted by clearCache, which may have freed the bitmaps.
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // One invalidate after the pass shows everything drawn without a delay.
                postInvalidate();
            }
        }
    }

    /**
     * onRangeLastClick is called straight from a FindThread. All other callbacks come from tap
     * handling or are posted through mHandler.
     */
    public interface OnReviewListener {
        /**
         * 点击比对区
         */
        void onCompareClick(int sectionID, int ownerID, int bookID, int pageID,
                            ReqPageInfo.UnitInfo unitInfo, ReqPageInfo.RangeInfo rangeInfo);

        /**
         * 点击课程区
         */
        void onCourseClick(ReqPageInfo.BookInfo bookInfo, ReqPageInfo.UnitInfo unitInfo,
                           String courseTitle);

        /**
         * 单元发生改变
         */
        void onUnitChanged(ReqPageInfo.BookInfo bookInfo, ReqPageInfo.UnitInfo unitInfo);

        /**
         * 单张图片下载
         */
        void onDownloadSingleUrl(String imageUrl, int book_id);


        /**
         * 整本下载（获取整本图片链接）
         */

        void onDownloadBookUrl(int book_id);

        /**
         * Called for a tapped type-2 range when the logged-in user owns the model essay.
         */
        void onRangeClick(int sectionID, int ownerID, int bookID, int pageID, ReqPageInfo.RangeInfo rangeInfo);

        /**
         * Receives the previously remembered type-2 range when the pen moves into a different one
         * on the same page.
         */
        void onRangeLastClick(ReqPageInfo.RangeInfo rangeInfo);
    }
}
