/*
 * Shows a 7-column grid of 168 practice cells for one character, fills the first cells from the
 * shared Api.recordBeanList and paints saved and live pen strokes into each cell's CompareV2View.
 * ReviewOneV2View reports pen activity through OnReviewListener: live points arrive in
 * onDrawCompareV2, which follows the active cell, and scoring goes through ReqStrokeScore1
 * callbacks or AsyncTasks. Those update the cell's record, its stars and a comparison dialog.
 * State is shared through statics in Api and App (recordBeanList, wordid, nowStrokes, rangeInfo),
 * which onCreate prepares and onDestroy resets. An intent carrying code and unit ids first loads
 * page info, then re-enters onNewIntent without those extras.
 */
package com.nordeza.aishufa.v2.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.nordeza.aishufa.R;
import com.nordeza.aishufa.database.DbManager;
import com.nordeza.aishufa.database.Stroke;
import com.nordeza.aishufa.dialog.LoadingDialog;
import com.nordeza.aishufa.dialog.PlayerDialog;
import com.nordeza.aishufa.request.ReqDelete1word;
import com.nordeza.aishufa.request.ReqPage1Word;
import com.nordeza.aishufa.request.ReqPageInfo;
import com.nordeza.aishufa.request.ReqStrokeScore1;
import com.nordeza.aishufa.request.ReqStrokeScore2;
import com.nordeza.aishufa.request.ReqTemplateSet;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;
import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.utils.Events;
import com.nordeza.aishufa.utils.LogUtil;
import com.nordeza.aishufa.v2.adapter.OneCompareAdapter;
import com.nordeza.aishufa.v2.popup.BijiCuxiPopup;
import com.nordeza.aishufa.v2.popup.ClearHandwritingPopup;
import com.nordeza.aishufa.v2.popup.CompareV2Dialog;
import com.nordeza.aishufa.v2.popup.WritingLevelPopup;
import com.nordeza.aishufa.widget.CompareV2View;
import com.nordeza.aishufa.widget.ReviewOneV2View;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.BaseActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import per.wsj.library.AndRatingBar;

import razerdp.basepopup.BasePopupWindow;

/**
 * Besides being the screen, the activity is the page-info callback and the review view's listener,
 * and it implements CancelAdapt, the AndroidAutoSize marker that turns off that library's
 * screen-size adaptation for this activity.
 */
public class ReviewV2OneActivity extends BaseActivity implements View.OnClickListener, BaseResponse<ReqPageInfo.Data>, ReviewOneV2View.OnReviewListener, CancelAdapt {

    /**
     * Intent extra keys. When both code_id and unit_id are present, onNewIntent loads page info
     * first, and onResponse removes all three keys once the page is stored.
     */
    public static final String PARAMS_CODE_ID = "code_id";
    public static final String PARAMS_PAGE_ID = "page_id";
    public static final String PARAMS_UNIT_ID = "unit_id";

    /**
     * The latest page-info request. Replies are matched against it, so a reply counts only if it
     * belongs to this request, and it is nulled when the page is taken from App state instead.
     */
    private ReqPageInfo page_request;

    private ReviewOneV2View review;
    private OneCompareAdapter adapter;
    private AlertDialog dialog_logout;
    private AlertDialog dialog_confirm;
    private PlayerDialog dialog_player;

    private ReqPageInfo.UnitInfo unit_info;


    /**
     * The CompareTask allowed to finish. Replacing or nulling it makes an older task leave its
     * polling loop and makes its result be ignored in onPostExecute.
     */
    private CompareTask task_compare;
    private CompareV2Dialog dialog_compare;
    private String bookName;

    private LinearLayout clear;
    private LinearLayout jiaozhun;
    private TextView text_word;
    private TextView text_cuxi;
    private TextView text_level;

    /**
     * Cached grid cell for the active position, refreshed when the active cell changes or when it
     * had not been laid out yet.
     */
    private View view;
    private View view_bg;
    private CompareV2View compare_v2;
    private RecyclerView rv_compare;
    private GridLayoutManager gridLayoutManager;
    /**
     * One-based position of the cell being written; its grid position and record index are nowPos
     * - 1.
     */
    private int nowPos;
    private int nowHidePos;
    private boolean isIntro;

    ClearHandwritingPopup clearHandwritingPopup;
    /**
     * Adapter data: the shared records copied in, followed by blank RecordBeans up to 168 entries.
     */
    List<ReqPage1Word.Data.RecordBean> list = new ArrayList<>();
    int densityDpi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_review_one);
        // Sets shared flags read elsewhere, Api.isOne and App.nowStudy = 3, and drops any live
        // strokes left from an earlier screen.
        Api.isOne = true;
        App.getInstance().nowStudy = 3;
        App.getInstance().nowStrokes.clear();
        Log.e("nowStrokes", "onCreate:" );

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Density is kept for mm-to-pixel conversion and passed to both the adapter and the review
        // view.
        densityDpi = dm.densityDpi;

        // Api.wordMM holds 9.41 mm in whole pixels; at 320 dpi that is 9.41 / 25.4 * 320 = 118.55,
        // truncated to 118.
        Api.wordMM = mmToPx(9.41f, dm.densityDpi);

        /**初始化控件*/
        clear = findViewById(R.id.clear);
        rv_compare = findViewById(R.id.rv_compare);
        text_word = findViewById(R.id.word);
        // The character in the header comes from the "word" extra.
        if(getIntent()!=null){
            text_word.setText(getIntent().getStringExtra("word"));
        }

        jiaozhun = findViewById(R.id.jiaozhun); //校准
        // The calibration entry appears only when the device name starts with "Smart"; a null name
        // hides it.
        if(App.getInstance().getDeviceName()!=null && App.getInstance().getDeviceName().startsWith("Smart")){ //智慧屏
            jiaozhun.setVisibility(View.VISIBLE);
        }else{
            jiaozhun.setVisibility(View.GONE);
        }

        text_cuxi = findViewById(R.id.text_cuxi);
        // Thickness values 1 to 4 each map to a label; any other value leaves the layout's own
        // text.
        int thickness = App.getInstance().getThickness();
        if(thickness==1){
            text_cuxi.setText("笔迹:极细");
        }else if(thickness==2){
            text_cuxi.setText("笔迹:细");
        }else if(thickness==3){
            text_cuxi.setText("笔迹:适中");
        }else if(thickness==4){
            text_cuxi.setText("笔迹:粗");
        }
        text_level = findViewById(R.id.level_text);
        // Levels 1 to 3 each map to a label; any other value leaves the layout's own text.
        int level= App.getInstance().getLevel();
        if(level==1){
            text_level.setText("入门级");
        }else if(level==2){
            text_level.setText("中等级");
        }else if(level==3){
            text_level.setText("大师级");
        }
        // initAdapter must run after densityDpi is set, because it hands that value to the
        // adapter.
        initAdapter();
        /**复习*/
        review = findViewById(R.id.review);
        review.setDensityDpi(densityDpi);
        review.setOnReviewListener(this);

        // Applies the same routing a later intent gets: either fetch page info for the extras or
        // bind the review view to the page App already holds.
        onNewIntent(getIntent());

    }

    /**
     * Builds the 168-cell grid (24 rows of 7) from the shared records plus blanks, then after 500
     * ms scrolls to the last recorded cell and repaints saved strokes. Example: with 10 records
     * the list holds 10 records and 158 blanks.
     */
    private void initAdapter() {
        list.clear();
        if(Api.recordBeanList.size()>0){
            list.addAll(Api.recordBeanList);
        }
        int size = list.size();
        // The loop runs 168 - size times, so with 168 or more records no blanks are added.
        for (int i = 0; i < 168-size; i++) { //不足的填 默认值
            list.add(new ReqPage1Word.Data.RecordBean());
        }
        gridLayoutManager = new GridLayoutManager(this, 7){
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        rv_compare.setLayoutManager(gridLayoutManager);
        adapter = new OneCompareAdapter( this, list,densityDpi);
        rv_compare.setAdapter(adapter);
        // Tapping a cell re-scores it; isFastClick drops rapid repeats.
        adapter.setListener(new OneCompareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick( ReqPage1Word.Data.RecordBean bean, int pos) {
                if (isFastClick()) {
                    return;
                }
                request1WordScore(bean, pos);
            }
           
        });
        showLoading();
        // findViewByPosition returns only laid-out cells, so the scroll and the repaint wait for
        // the grid's first layout; drawOldView adds its own 100 ms delay before drawing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rv_compare.scrollToPosition(Api.recordBeanList.size()-1);
                drawOldView();
                dismissLoading();
            }
        },500);


        // A cell rebound during scrolling comes back without the live drawing, so every scroll
        // repaints the active cell; posting defers that until the current layout pass ends.
        rv_compare.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        drawNowView(); //画当前正在书写的 view
                    }
                });
            }
        });



    }
    /**
     * Asks ReqStrokeScore1 to score the stored writing at pos using its hwrid. The reply's star,
     * hwrid, count_fraction and coordinates are written into the record, which is stored in both
     * lists and the adapter before the stars are drawn and the comparison dialog opens.
     */
    private void request1WordScore( ReqPage1Word.Data.RecordBean record, int pos) {
        showLoading();

        // The hwrid is read from the shared list at the same index as the adapter position, so
        // both lists must stay aligned.
        int hwrid = Api.recordBeanList.get(pos).getHwrid();
        new ReqStrokeScore1(new ReqStrokeScore1.Params(App.getInstance().getLevel(), App.getInstance().getLoginUser().user_id, record.getFORM_RANGE_ID(),Api.wordid,hwrid),new BaseResponse<ReqStrokeScore1.Data>(){

            @Override
            public void onResponseError(BaseRequest request) {
                dismissLoading();
            }

            @Override
            public void onResponse(BaseRequest request, ReqStrokeScore1.Data data) {
                dismissLoading();
                if (isFinishing()) {
                    return;
                }
                // A null reply shows an error toast; a reply that is not "success" ends quietly.
                if (data == null) {
                    App.getInstance().showToast(R.string.request_error);
                    return;
                }
                if (!"success".equals(data.return_code)) {
                    return;
                }

                // The dialog needs a RangeInfo; it is built from the record's unit bounds and then
                // given the returned level and fractions.
                ReqPageInfo.RangeInfo range = new ReqPageInfo.RangeInfo();
                range.form_range_id = record.getFORM_RANGE_ID();
                range.unit_x0 = record.getUNIT_X0();
                range.unit_x1 = record.getUNIT_X1();
                range.unit_y0 = record.getUNIT_Y0();
                range.unit_y1 = record.getUNIT_Y1();
                record.setSTAR(data.getStar());
                record.setHwrid(  data.getHwrID());
                record.setCOUNT_FRACTION(data.form_range_info.count_fraction);
                record.setCOORDINATE( data.getBase_coordinate());
                Api.recordBeanList.set(pos, record);
                list.set(pos,record);
                adapter.addData(pos,record);
                onDrawScore1(pos,data.getStar());

                range.level = data.form_range_info.level;
                range.count_fraction = data.form_range_info.count_fraction;
                range.min_fraction = data.form_range_info.min_fraction;
                range.min_fraction_number = data.form_range_info.min_fraction_number;


                dialog_compare = new CompareV2Dialog(ReviewV2OneActivity.this, range, data);
                dialog_compare.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                // A swipe can bring the navigation bar back; every visibility change reapplies the
                // full-screen, sticky-immersive flags to the dialog.
                dialog_compare.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        dialog_compare.getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION   //隐藏导航栏
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN  //全屏
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); //增加了粘性沉浸模式
                        ;
                    }
                });
                dialogShow(dialog_compare);
            }
        },null).request();

    }
    /**
     * Before routing, any playing video, the popups and the three dialogs are closed, so a new
     * intent starts with no overlay left open.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        EventBus.getDefault().post(new Events.ClosePlay());
        removeAllPopup();

        if (dialog_confirm != null && dialog_confirm.isShowing()) {
            dialogCancel(dialog_confirm);
        }

        if (dialog_player != null && dialog_player.isShowing()) {
            dialogCancel(dialog_player);
        }

        if (dialog_compare != null && dialog_compare.isShowing()) {
            dialogCancel(dialog_compare);
        }

        // Only the code and unit ids are checked; the page id falls back to -1 when absent.
        if (intent.hasExtra(PARAMS_CODE_ID) && intent.hasExtra(PARAMS_UNIT_ID)) {

            // The clear button stays hidden while page info is loading and reappears once the
            // review view is bound.
            clear.setVisibility(View.GONE);

            // onResponse handles the reply and calls back into this method with the extras
            // removed, so the else branch runs next.
            page_request = new ReqPageInfo(new ReqPageInfo.Params(App.getInstance().getLoginUser().user_id, intent.getIntExtra(PARAMS_PAGE_ID, -1)), this, null);
            page_request.request();

        } else {

            page_request = null;

            // Binds the review view to the ids, page info, last stroke and last pen-down point
            // stored in App.
            review.setPageInfo(App.getInstance().getSectionID(), App.getInstance().getOwnerID(), App.getInstance().getBookID(), App.getInstance().getPageID(),
                    App.getInstance().getPageInfo(), App.getInstance().getLastStroke(), App.getInstance().getLastDownX(), App.getInstance().getLastDownY());

            clear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Only book type 3 resets App's page and study mode; the shared records, score sum, range
        // and live strokes are cleared for every type.
        if (App.getInstance().bookType == 3) {

            App.getInstance().resetPage();
            App.getInstance().nowStudy = 0;
        }
        Api.oneWordSum = 0;
        Api.recordBeanList.clear();
        App.rangeInfo = null;
        App.getInstance().nowStrokes.clear();
        Log.e("nowStrokes", "onDestroy:" );
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_back://返回
                onBackPressed();
                break;
            case R.id.clear://清空
                // Clearing needs a drawn unit in the review view; without one the tap is ignored.
                if (review.getDrawUnit() == null) {
                    return;
                }
                showClearPopup();
                break;
            case R.id.jiaozhun: //校准
                // Calibration opens BijiChangeActivity and finishes this screen.
                jumpActivity(BijiChangeActivity.class);
                finish();
                break;
            case R.id.level://书写级别
                showLevelPopup();
                break;
            case R.id.plus://笔迹粗细
                showBijiCuxiPopup();
                break;
        }
    }


    @Override
    public void onResponse(BaseRequest request, ReqPageInfo.Data data) {

        // Handles only the reply to page_request. It finds the unit whose form_def_id equals the
        // unit_id extra and takes its rectangle's top-left as the origin, using (0, 0) when none
        // matches, then stores the page in App and re-enters onNewIntent.
        if (request == page_request) {

            if (data != null && "success".equals(data.return_code)) {

                int unit_id = getIntent().getIntExtra(PARAMS_UNIT_ID, 0);

                float x0 = 0f;
                float y0 = 0f;

                for (ReqPageInfo.UnitInfo info : data.form_def_list) {

                    if (info.form_def_id == unit_id) {
                        x0 = info.rect.left;
                        y0 = info.rect.top;
                        break;
                    }
                }

                App.getInstance().setPage(App.getInstance().mOwnerID, App.getInstance().mBookID, App.getInstance().mPageID, data, x0, y0);

                // Removing the extras makes the nested onNewIntent bind the stored page instead of
                // requesting it again.
                getIntent().removeExtra(PARAMS_CODE_ID);
                getIntent().removeExtra(PARAMS_PAGE_ID);
                getIntent().removeExtra(PARAMS_UNIT_ID);

                onNewIntent(getIntent());

            }

        }
    }

    @Override
    public void onResponseError(BaseRequest request) {

        if (request == page_request) {

            return;
        }
    }

    @Override
    public void onUnitChanged(ReqPageInfo.BookInfo book_info, ReqPageInfo.UnitInfo info) {

        // Nulling task_compare stops a running comparison, then overlays are closed and bookName
        // is rebuilt: the book's form name with no unit, otherwise the unit nickname with the
        // average count_fraction over ranges that have min_fraction_number > 0 and count_fraction
        // > -1.
        task_compare = null;

        EventBus.getDefault().post(new Events.ClosePlay());

        removeAllPopup();

        if (dialog_confirm != null && dialog_confirm.isShowing()) {
            dialogCancel(dialog_confirm);
        }

        if (dialog_player != null && dialog_player.isShowing()) {
            dialogCancel(dialog_player);
        }

        if (dialog_compare != null && dialog_compare.isShowing()) {
            dialogCancel(dialog_compare);
        }

        unit_info = info;

        if (unit_info == null) {

            bookName = book_info.form_name;

        } else {

            int level_sum = 0;
            int level_size = 0;

            for (ReqPageInfo.RangeInfo rangeInfo : unit_info.form_range_list) {

                if (rangeInfo.min_fraction_number > 0 && rangeInfo.count_fraction > -1) {
                    level_sum += rangeInfo.count_fraction;
                    ++level_size;
                }
            }

            // Example: fractions 80, 90 and -1 give (80 + 90) / 2 = 85. With no qualifying range,
            // 0f / 0 is NaN and the int cast yields 0.
            bookName = getString(R.string.review_title, unit_info.unit_nick, (int) (level_sum * 1f / level_size));
        }
    }

    @Override
    public void onCourseClick(ReqPageInfo.BookInfo book_info, ReqPageInfo.UnitInfo info, String url) {

        EventBus.getDefault().post(new Events.ClosePlay());

        // An empty URL only shows a toast. A URL without ".mp4" is posted as a GetVideoUrl event,
        // and an .mp4 URL plays in a PlayerDialog after the other overlays close.
        if (TextUtils.isEmpty(url)) {

            App.getInstance().showToast(R.string.review_course_empty);

            return;
        }

        if (!url.contains(".mp4")) {

            LogUtils.dTag("onCourseClick", url);

            EventBus.getDefault().post(new Events.GetVideoUrl(url, url));

            return;
        }

        task_compare = null;

        removeAllPopup();

        if (dialog_confirm != null && dialog_confirm.isShowing()) {
            dialogCancel(dialog_confirm);
        }

        if (dialog_player != null && dialog_player.isShowing()) {
            dialogCancel(dialog_player);
        }

        if (dialog_compare != null && dialog_compare.isShowing()) {
            dialogCancel(dialog_compare);
        }

        dialogShow(dialog_player = new PlayerDialog(this, getString(R.string.review_course_title, book_info.form_name, info.unit_nick), url));
    }

    @Override
    public void onCompareClick(int sectionID, int ownerID, int bookID, int pageID, ReqPageInfo.UnitInfo unit, ReqPageInfo.RangeInfo range) {

        // Any running comparison is superseded, then a new CompareTask for the given range starts
        // behind the loading indicator.
        task_compare = null;

        EventBus.getDefault().post(new Events.ClosePlay());

        removeAllPopup();

        if (dialog_confirm != null && dialog_confirm.isShowing()) {
            dialogCancel(dialog_confirm);
        }

        if (dialog_player != null && dialog_player.isShowing()) {
            dialogCancel(dialog_player);
        }

        if (dialog_compare != null && dialog_compare.isShowing()) {
            dialogCancel(dialog_compare);
        }

        task_compare = new CompareTask(sectionID, ownerID, bookID, pageID, unit, range);
        showLoading();
        task_compare.execute();
    }

    @Override
    public void onRangeClick(final int sectionID, final int ownerID, final int bookID, final int pageID, final ReqPageInfo.RangeInfo range) {

        // Asks for confirmation before TemplateTask sends ReqTemplateSet for this range; the
        // dialog cannot be cancelled, so one of its two buttons must close it.
        task_compare = null;

        EventBus.getDefault().post(new Events.ClosePlay());

        removeAllPopup();

        if (dialog_confirm != null && dialog_confirm.isShowing()) {
            dialogCancel(dialog_confirm);
        }

        if (dialog_player != null && dialog_player.isShowing()) {
            dialogCancel(dialog_player);
        }

        if (dialog_compare != null && dialog_compare.isShowing()) {
            dialogCancel(dialog_compare);
        }

        dialogShow(dialog_confirm = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                .setTitle(R.string.review_template_title)
                .setMessage(R.string.review_template_message)
                .setPositiveButton(R.string.review_template_button1, (di, which) -> {
                    dialogCancel(di);
                    new TemplateTask(sectionID, ownerID, bookID, pageID, range).execute();
                })
                .setNegativeButton(R.string.review_template_button2, (di, which) -> dialogCancel(di))
                .setCancelable(false)
                .create()
        );
    }

    @Override
    public void onRangeLastClick(final ReqPageInfo.RangeInfo range, int nowPos) {

        // The parameter nowPos hides the field and is one-based, so its record sits at index
        // nowPos - 1; position 0 has no record and returns at once.
        if (nowPos ==0){
            return;
        }
        int hwrid = Api.recordBeanList.get(nowPos - 1).getHwrid();

        ReqStrokeScore1 scoreRequest = new ReqStrokeScore1(new ReqStrokeScore1.Params(App.getInstance().getLevel(), App.getInstance().getLoginUser().user_id, range.form_range_id, Api.wordid,hwrid), new BaseResponse<ReqStrokeScore1.Data>() {

            @Override
            public void onResponse(BaseRequest request, ReqStrokeScore1.Data data) {

                LogUtil.i("-----data--->"+ GsonUtils.toJson(data));
                if (isFinishing()) {
                    return;
                }
                if (data == null) {
                    return;
                }
                if (!"success".equals(data.return_code)) {
                    return;
                }
                if (nowPos == 0){
                    return;
                }
                /**更新当前 */
                range.level = data.form_range_info.level;
                range.count_fraction = data.form_range_info.count_fraction;
                range.star = data.getStar();
                range.min_fraction = data.form_range_info.min_fraction;
                range.min_fraction_number = data.form_range_info.min_fraction_number;
                // The range object always takes the returned level, fraction and star, but a cell
                // whose star is already non-zero keeps its stored score.
                if (list.get(nowPos - 1).getSTAR() != 0){
                    return;
                }
                Api.recordBeanList.get(nowPos - 1).setHwrid( data.getHwrID());
                Api.recordBeanList.get(nowPos - 1).setCOORDINATE( data.getBase_coordinate());
                Api.recordBeanList.get(nowPos - 1).setSTAR(data.getStar());
                list.get(nowPos - 1).setHwrid( data.getHwrID());
                list.get(nowPos - 1).setCOORDINATE( data.getBase_coordinate());
                // addData refreshes that cell from the shared record, and its stars are redrawn if
                // the cell is on screen.
                adapter.addData(nowPos-1,Api.recordBeanList.get(nowPos - 1));
                onDrawScore1(nowPos-1,data.getStar());
            }

            @Override
            public void onResponseError(BaseRequest request) {
            }
        }, null);
        // The request is sent after a 250 ms sleep on the calling thread; an interrupt skips the
        // request.
        try {
            Thread.sleep(250);
            scoreRequest.request();

        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    /**
     * 对比手写 实时轨迹
     * @param pos
     * @param x
     * @param y
     */
    @Override
    public void onDrawCompareV2(int pos, int t, int level, float x, float y) {
        // A live point closes any open comparison dialog.
        if(dialog_compare!=null && dialog_compare.isShowing()){
            dialogCancel(dialog_compare);
        }
        // Moving to another cell keeps only the last stroke of nowStrokes, drops the cached cell
        // view and scrolls the new cell into view. Example: pos 5 selects grid position 4.
        if(nowPos!=pos){
            List<String> lastStroke =null;
            if (App.getInstance().nowStrokes.size()>0){
                lastStroke = App.getInstance().nowStrokes.get(App.getInstance().nowStrokes.size() - 1);
            }
            App.getInstance().nowStrokes.clear(); //画新的 清空
            if (lastStroke!=null){
                if (lastStroke.size()>0){
                    App.getInstance().nowStrokes.add(lastStroke);
                }
            }
            Log.e("nowStrokes", "onDrawCompareV2:" );
            LogUtil.i("onDrawCompareV2 pos:"+pos);
           compare_v2 = null ;
            nowPos = pos;
            view = gridLayoutManager.findViewByPosition(nowPos-1);
            if (null!= view){
                compare_v2  = view.findViewById(R.id.compare_v2);
            }
            rv_compare.scrollToPosition(nowPos-1);
        }
        // If the cell had not been laid out at the switch, each later point retries the lookup.
        if (view==null){
            view = gridLayoutManager.findViewByPosition(nowPos-1);
        }
        if (null!= view){
            compare_v2  = view.findViewById(R.id.compare_v2);
        }
        // Until the scroll has laid the cell out there is no view to draw in.
        if (compare_v2 != null) {
            compare_v2.drawStroke(t, level, x, y);
        }
    }

    /**
     * 显示该位置的星级
     * @param pos
     */
    private void onDrawScore1( int pos, int star) {
        // The star value sets both the number of stars and the rating, so 3 shows three filled
        // stars; a cell that is off screen is skipped.
        View viewRange = gridLayoutManager.findViewByPosition(pos);
        if (viewRange!=null){
            AndRatingBar ratingBar = viewRange.findViewById(R.id.and_ratin);
            ratingBar.setNumStars(star);
            ratingBar.setRating(star);
        }
    }

    /**
     * 毫米换算为像素
     * @param mm
     * @return
     */
    private float calculateOneV2(float mm){
        // Converts millimetres to pixels without rounding: 10 mm at 254 dpi is 10 * 254 / 25.4 =
        // 100 px.
        return mm* densityDpi / 25.4f;
    }


    /**
     * 清除画笔
     */
    private void clearOldView() {
        // Only cells on screen have views; off-screen cells are left untouched.
        for(int i=0; i< Api.recordBeanList.size(); i++){
            View viewRange = gridLayoutManager.findViewByPosition(i);
            if (viewRange!=null){
                CompareV2View compareView  = viewRange.findViewById(R.id.compare_v2);
                compareView.clearStroke();
            }
        }
    }



    /**
     * 画出已保存的笔迹 及当前正在写的笔迹
     */
    private void drawOldView() {
        // After 100 ms, repaints each visible recorded cell from its COORDINATE JSON, an array of
        // strokes whose points are "x,y" or "x,y,t" strings, then repaints the active cell.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                for(int i=0; i< Api.recordBeanList.size(); i++){ //根据上次画笔坐标 画出笔迹
                    View cell = gridLayoutManager.findViewByPosition(i);
                    if (cell!=null){
                        CompareV2View compareView  = cell.findViewById(R.id.compare_v2);

                            if (Api.recordBeanList.get(i).getCOORDINATE()!=null){
                                // Each cell is cleared before redrawing, so repeated calls do not
                                // pile strokes on top of each other.
                                compareView.clearStroke();
                                Gson gson = new Gson();
                                String[][] strokes = gson.fromJson(Api.recordBeanList.get(i).getCOORDINATE(), String[][].class);
                                for (String[] stroke : strokes) {
                                    List<String> points = Arrays.asList(stroke);
                                for (int pointIndex = 0; pointIndex < points.size(); pointIndex++) {
                                    String[] fields = points.get(pointIndex).split(",");

                                    // Points are shifted to the cell's unit origin and scaled:
                                    // with UNIT_X0 20.32 and x 25.4 at 160 dpi, x = 5.08 * 160 /
                                    // 25.4 = 32 px.
                                    float x = calculateOneV2(Float.parseFloat(fields[0]) - Api.recordBeanList.get(i).getUNIT_X0());
                                    float y = calculateOneV2(Float.parseFloat(fields[1]) - Api.recordBeanList.get(i).getUNIT_Y0());
                                    // A point without a third field gets t = 0.
                                    int t = 0;
                                    if (fields.length > 2) {
                                        t = Integer.parseInt(fields[2]);
                                    }
                                    // pointIndex is the point's index within its stroke.
                                    compareView.drawStroke(pointIndex, t, x, y);
                                }
                            }
                            }
                    }
                }

                drawNowView(); //画当前正在书写的 view
            }
        },100);

    }

    /**
     * Repaints the active cell (grid position nowPos - 1) from App.nowStrokes only while
     * App.rangeInfo is set and strokes exist. The cell is cleared first, and every point gets the
     * same offset and scaling as saved strokes, using the active record's origin.
     */
    private void drawNowView() {

            if (App.rangeInfo!=null){ //书写时 画出当前的笔画
                if (App.getInstance().nowStrokes!=null){
                    if (App.getInstance().nowStrokes.size()>0){
                        LogUtil.i("drawOldView  json:"+GsonUtils.toJson(App.getInstance().nowStrokes));

                        View viewRange = gridLayoutManager.findViewByPosition(nowPos - 1);
                        if (viewRange!=null){
                            CompareV2View compareView  = viewRange.findViewById(R.id.compare_v2);
                            compareView.clearStroke();
                            for (List<String> stroke : App.getInstance().nowStrokes) {
                                for (int pointIndex = 0; pointIndex < stroke.size(); pointIndex++) {
                                    String[] fields = stroke.get(pointIndex).split(",");
                                    float x = calculateOneV2(Float.parseFloat(fields[0]) - Api.recordBeanList.get(nowPos -1).getUNIT_X0());
                                    float y = calculateOneV2(Float.parseFloat(fields[1]) - Api.recordBeanList.get(nowPos -1).getUNIT_Y0());
                                    int t = 0;
                                    if (fields.length > 2) {
                                        t = Integer.parseInt(fields[2]);
                                    }
                                    compareView.drawStroke(pointIndex, t, x, y);

                                }
                            }
                        }
                    }
                }

            }

    }

    /**
     * 过时提醒
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.StudyOverweight event) {
        // Only one overweight dialog is shown at a time; dialogClear runs before the new one is
        // shown.
        if (dialog_logout != null && dialog_logout.isShowing()) {
            return;
        }
        dialogClear();
        dialogShow(dialog_logout = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                .setTitle(R.string.study_title)
                .setMessage(event.msg)
                .setPositiveButton(R.string.study_confirm, (dialog, which) -> dialogCancel(dialog))
                .setCancelable(false)
                .create()
        );
    }

    @Override
    public void onJump(int position) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.OneRefresh event) {

        // Nulling page_request makes a late page-info reply be ignored; the review view is then
        // rebound to App's current page.
        page_request = null;

        review.setPageInfo(App.getInstance().getSectionID(), App.getInstance().getOwnerID(), App.getInstance().getBookID(), App.getInstance().getPageID(),
                App.getInstance().getPageInfo(), App.getInstance().getLastStroke(), App.getInstance().getLastDownX(), App.getInstance().getLastDownY());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.OneClose event) {
        // Another screen can close this one by posting OneClose.
        finish();
    }

    /**
     * Saves the chosen thickness, updates its label and repaints the saved strokes through
     * drawOldView.
     */
    private void showBijiCuxiPopup() {
        new BijiCuxiPopup(this)
                .setBtnClick(new BijiCuxiPopup.BtnClick() {
                    @Override
                    public void click(int type, String text) {
                        text_cuxi.setText("笔迹:"+text);
                        App.getInstance().setThickness(type);
                        drawOldView();
                    }
                })
                .setPopupGravity(BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .showPopupWindow(findViewById(R.id.plus))
        ;
    }
    /**
     * Types 1 to 3 store the level, update the label and run LevelTask to re-score; any other type
     * does nothing.
     */
    private void showLevelPopup() {
        new WritingLevelPopup(this)
                .setBtnClick(new WritingLevelPopup.BtnClick() {
                    @Override
                    public void click(int type) {
                        if (type == 1) {
                            App.getInstance().setLevel(1);
                            text_level.setText("入门级");
                            new LevelTask().execute();
                        } else if (type == 2) {
                            App.getInstance().setLevel(2);
                            text_level.setText("中等级");
                            new LevelTask().execute();
                        } else if (type == 3) {
                            App.getInstance().setLevel(3);
                            text_level.setText("大师级");
                            new LevelTask().execute();
                        }
                    }
                })
                .showPopupWindow();
    }

    private void showClearPopup() {
        clearHandwritingPopup = new ClearHandwritingPopup(this)
                .setBtnClick(new ClearHandwritingPopup.BtnClick() {
                    @Override
                    public void click() {
                        // Confirming runs ClearTask, which deletes this character's writing on the
                        // server before clearing the grid.
                        new ClearTask().execute();
                    }
                })
                ;
        clearHandwritingPopup.showPopupWindow();
    }

    /**
     * Dismisses the clear popup and checkBookPopup if either is showing.
     */
    private void removeAllPopup() {
        if (clearHandwritingPopup !=null && clearHandwritingPopup.isShowing()) {
            clearHandwritingPopup.dismiss();
        }
        if (checkBookPopup!=null && checkBookPopup.isShowing()) {
            checkBookPopup.dismiss();
        }
    }
    public int mmToPx(float mm, float ppi) {

        // Truncates toward zero, unlike calculateOneV2, which keeps the fraction.
        return (int) (mm / 25.4f * ppi);
    }

    /**
     * 书写级别切换 请求接口
     */
    @SuppressLint("StaticFieldLeak")
    private class LevelTask extends AsyncTask<Object, Object, Boolean> {

        private LoadingDialog dialog;
        private int average;

        @Override
        protected void onPreExecute() {

            // The loading dialog stays up until onPostExecute, which cancels it unless the
            // activity is finishing.
            dialog = new LoadingDialog(ReviewV2OneActivity.this);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            // With no unit or no ranges there is nothing to re-score; onPostExecute then only
            // closes the dialog.
            if (unit_info == null || unit_info.form_range_list == null || unit_info.form_range_list.size() == 0) {
                return false;
            }

            int level_sum = 0;
            int level_size = 0;

            ReqPageInfo.RangeInfo rangeInfo = null;

            // The first range with range_type 2 is the one sent to ReqStrokeScore2; its reply
            // lists scores for several ranges.
            for (ReqPageInfo.RangeInfo info : unit_info.form_range_list) {
                if (info.range_type == 2) {
                    rangeInfo = info;
                    break;
                }
            }

            if (rangeInfo == null) {
                return false;
            }

            ReqStrokeScore2.Data data = new ReqStrokeScore2(new ReqStrokeScore2.Params(App.getInstance().getLevel(), App.getInstance().getLoginUser().user_id,rangeInfo.form_range_id)).requestAsync();

            if (data == null || !"success".equals(data.return_code)) {
                return false;
            }


            // Merges the reply into the unit's ranges by form_range_id, only for ranges with
            // min_fraction_number > 0, then averages as onUnitChanged does.
            for (ReqPageInfo.RangeInfo info : unit_info.form_range_list) {

                for (ReqStrokeScore2.RangeInfo info2 : data.form_range_info_list) {

                    if (info.min_fraction_number > 0 && info.form_range_id == info2.form_range_id) {
                        info.level = info2.level;
                        info.count_fraction = info2.count_fraction;
                        info.min_fraction = info2.min_fraction;
                        info.min_fraction_number = info2.min_fraction_number;
                        break;
                    }
                }

                if (info.min_fraction_number > 0 && info.count_fraction > -1) {
                    level_sum += info.count_fraction;
                    ++level_size;
                }
            }

            // onPostExecute reads average; with no qualifying range the NaN result casts to 0.
            average = (int) (level_sum * 1f / level_size);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // When the activity is finishing, the dialog is left as it is and nothing is redrawn.
            if (isFinishing()) {
                return;
            }

            dialog.cancel();

            if (!result) {
                return;
            }

            // Each range's score is drawn again with the merged values.
            for (ReqPageInfo.RangeInfo info : unit_info.form_range_list) {
                review.drawScore(info);
            }

            bookName = getString(R.string.review_title, unit_info.unit_nick, average);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class CompareTask extends AsyncTask<Object, Object, ReqStrokeScore1.Data> {

        private int sectionID;
        private int ownerID;
        private int bookID;
        private int pageID;

        private ReqPageInfo.UnitInfo unit;
        private ReqPageInfo.RangeInfo range;

        private CompareTask(int sectionID, int ownerID, int bookID, int pageID, ReqPageInfo.UnitInfo unit, ReqPageInfo.RangeInfo range) {

            this.sectionID = sectionID;
            this.ownerID = ownerID;
            this.bookID = bookID;
            this.pageID = pageID;
            this.unit = unit;
            this.range = range;
        }

        @Override
        protected ReqStrokeScore1.Data doInBackground(Object... params) {

            // Polls every 500 ms while DbManager still returns strokes for this page and gives up
            // after 5 s; the loop also ends once task_compare refers to another task.
            long time_get = System.currentTimeMillis();

            while (task_compare == this) {

                if (System.currentTimeMillis() - time_get > 5000L) {
                    return null;
                }

                ArrayList<Stroke> strokes = DbManager.getInstance().getStrokes(sectionID, ownerID, bookID, pageID);

                if (strokes.size() > 0) {

                    try {
                        Thread.sleep(500L);
                    } catch (Exception e) {
                    }

                } else {

                    // The request goes out once no strokes remain; this call passes no hwrid,
                    // unlike the cell taps.
                    return new ReqStrokeScore1(new ReqStrokeScore1.Params( App.getInstance().getLevel(),App.getInstance().getLoginUser().user_id, range.form_range_id, Api.wordid)).requestAsync();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(ReqStrokeScore1.Data data) {
            LogUtil.i("-----data--->"+GsonUtils.toJson(data));
            // Loading is dismissed for every result, including that of a superseded task.
            dismissLoading();

            if (isFinishing()) {
                return;
            }

            // A superseded task's reply is dropped.
            if (task_compare != this) {
                return;
            }

            if (data == null) {

                App.getInstance().showToast(R.string.request_error);

                return;

            }

            if (!"success".equals(data.return_code)) {

                // A failed reply shows the server's return_msg.
                App.getInstance().showToast(data.return_msg);

                return;
            }

            range.level = data.form_range_info.level;
            range.count_fraction = data.form_range_info.count_fraction;
            range.min_fraction = data.form_range_info.min_fraction;
            range.min_fraction_number = data.form_range_info.min_fraction_number;

            // The range is updated from the reply and drawn, then bookName is recomputed over the
            // unit's ranges as in onUnitChanged.
            review.drawScore(range);

            int level_sum = 0;
            int level_size = 0;

            for (ReqPageInfo.RangeInfo info : unit.form_range_list) {

                if (info.min_fraction_number > 0 && info.count_fraction > -1) {
                    level_sum += info.count_fraction;
                    ++level_size;
                }
            }

            bookName = getString(R.string.review_title, unit.unit_nick, (int) (level_sum * 1f / level_size));

            /** showDialog */
            dialog_compare = new CompareV2Dialog(ReviewV2OneActivity.this, range, data);
            // Uses the same immersive handling as the comparison dialog opened from a cell tap.
            dialog_compare.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            dialog_compare.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    dialog_compare.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION   //隐藏导航栏
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN  //全屏
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); //增加了粘性沉浸模式
                    ;
                }
            });
            dialogShow(dialog_compare);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class TemplateTask extends AsyncTask<Object, Object, String> {

        private LoadingDialog dialog;

        private int sectionID;
        private int ownerID;
        private int bookID;
        private int pageID;

        private ReqPageInfo.RangeInfo range;

        private TemplateTask(int sectionID, int ownerID, int bookID, int pageID, ReqPageInfo.RangeInfo range) {

            this.sectionID = sectionID;
            this.ownerID = ownerID;
            this.bookID = bookID;
            this.pageID = pageID;
            this.range = range;
        }

        @Override
        protected void onPreExecute() {

            dialog = new LoadingDialog(ReviewV2OneActivity.this);
            dialog.show();
        }

        @Override
        protected String doInBackground(Object... params) {

            // Uses the same 5 s wait for the page's local strokes as CompareTask but has no
            // supersede check. The result is always a message to show: the timeout text, a request
            // error or the server's return_msg.
            long time_get = System.currentTimeMillis();

            while (true) {

                if (System.currentTimeMillis() - time_get > 5000L) {
                    return getString(R.string.review_timeout);
                }

                ArrayList<Stroke> strokes = DbManager.getInstance().getStrokes(sectionID, ownerID, bookID, pageID);

                if (strokes.size() > 0) {

                    try {
                        Thread.sleep(500L);
                    } catch (Exception e) {
                    }

                } else {

                    BaseData data = new ReqTemplateSet(new ReqTemplateSet.Params(App.getInstance().getLoginUser().user_id, range.form_range_id)).requestAsync();

                    if (data == null) {

                        return getString(R.string.request_error);
                    }

                    return data.return_msg;
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {

            if (isFinishing()) {
                return;
            }

            // The result becomes a toast, which includes the success message the server returns.
            dialog.cancel();

            App.getInstance().showToast(result);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ClearTask extends AsyncTask<Object, Object, String> {

        private LoadingDialog dialog;

        @Override
        protected void onPreExecute() {

            dialog = new LoadingDialog(ReviewV2OneActivity.this);
            dialog.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            // Deletes the stored writing for the current Api.wordid; a null reply or a failure
            // returns a message to show.
            BaseData data = new ReqDelete1word(new ReqDelete1word.Params(App.getInstance().getLoginUser().user_id,  Api.wordid)).requestAsync();
            if (data == null) {
                return getString(R.string.request_error);
            }
            if (!"success".equals(data.return_code)) {
                return data.return_msg;
            }else{ //删除成功

                // Views and the adapter are changed on the UI thread: visible strokes are wiped,
                // the shared records, score sum and range are reset, the review view's selected
                // range is set to 0 and the grid is refilled with 168 blanks.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearOldView(); //清除原本画笔


                        Api.recordBeanList.clear();
                        list.clear();
                        Api.oneWordSum = 0;
                        App.rangeInfo = null;
                        review.mSelectRangeId = 0 ;


                            for (int i = 0; i < 168; i++) { //不足的填 默认值
                                list.add(new ReqPage1Word.Data.RecordBean());
                            }
                        adapter.setData(list);


                    }
                });


                // A null result marks success, so onPostExecute shows no toast.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) {
                return;
            }
            dialog.cancel();
            if(result!=null){
                App.getInstance().showToast(result);
            }


        }
    }

}
