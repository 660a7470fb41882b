package com.nordeza.aishufa.v2.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.database.DbManager;
import com.nordeza.aishufa.dialog.LoadingDialog;
import com.nordeza.aishufa.dialog.PlayerDialog;
import com.nordeza.aishufa.request.ReqPageInfo;
import com.nordeza.aishufa.request.ReqStrokeScore1;
import com.nordeza.aishufa.request.ReqTemplateSet;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;
import com.nordeza.aishufa.utils.Events;
import com.nordeza.aishufa.utils.SONPUtil;
import com.nordeza.aishufa.v2.popup.CompareV2Dialog;
import com.nordeza.aishufa.widget.ReviewOneView;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.BaseActivity;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Practice on a sync or stroke book page. ReviewOneView shows the unit under the pen with its live
 * ink and scores; a tapped range (or one the pen taps) is scored and shown in CompareV2Dialog. The
 * app opens this screen with the page already cached in App; the practice record opens it with the
 * page's ids and the word.
 */
public class ReviewV2Activity extends BaseActivity implements View.OnClickListener, BaseResponse<ReqPageInfo.Data>, ReviewOneView.OnReviewListener, CancelAdapt {

    public static final String PARAMS_CODE_ID = "code_id";
    public static final String PARAMS_PAGE_ID = "page_id";
    public static final String PARAMS_UNIT_ID = "unit_id";
    public static final String PARAMS_WORD = "word";

    private TextView title;
    private ReviewOneView review;

    private ReqPageInfo page_request;
    private CompareTask task_compare;

    private AlertDialog dialog_logout;
    private AlertDialog dialog_confirm;
    private PlayerDialog dialog_player;
    private CompareV2Dialog dialog_compare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_review);
        title = findViewById(R.id.word);
        review = findViewById(R.id.review);
        review.setOnReviewListener(this);
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the current intent, so onResponse reads the ids this request was made for.
        setIntent(intent);
        closeDialogs();
        if (intent.hasExtra(PARAMS_WORD)) {
            title.setText(intent.getStringExtra(PARAMS_WORD));
        }
        // With the ids the page is fetched first; onResponse caches it in App, removes the ids
        // and comes back here to the else branch.
        if (intent.hasExtra(PARAMS_CODE_ID) && intent.hasExtra(PARAMS_PAGE_ID) && intent.hasExtra(PARAMS_UNIT_ID)) {
            page_request = new ReqPageInfo(new ReqPageInfo.Params(App.getInstance().getLoginUser().user_id, intent.getIntExtra(PARAMS_PAGE_ID, -1)), this, new LoadingDialog(this));
            page_request.request();
        } else {
            page_request = null;
            review.setPageInfo(App.getInstance().getSectionID(), App.getInstance().getOwnerID(), App.getInstance().getBookID(), App.getInstance().getPageID(),
                    App.getInstance().getPageInfo(), App.getInstance().getLastStroke(), App.getInstance().getLastDownX(), App.getInstance().getLastDownY());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The next dot on this page resolves it again and so reopens this screen.
        App.getInstance().resetPage();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onResponse(BaseRequest request, ReqPageInfo.Data data) {
        // Answers to an earlier request are dropped.
        if (request != page_request) {
            return;
        }
        if (data == null || !"success".equals(data.return_code)) {
            App.getInstance().showToast(data == null ? getString(R.string.request_error) : data.return_msg);
            return;
        }
        int code_id = getIntent().getIntExtra(PARAMS_CODE_ID, 0);
        int unit_id = getIntent().getIntExtra(PARAMS_UNIT_ID, 0);
        // The top-left of the recorded unit stands in for the pen-down point, so the view opens
        // on that unit. Without a match it stays 0,0.
        float x = 0f;
        float y = 0f;
        for (ReqPageInfo.UnitInfo unit : data.form_def_list) {
            if (unit.form_def_id == unit_id) {
                x = unit.rect.left;
                y = unit.rect.top;
                break;
            }
        }
        App.getInstance().setPage(SONPUtil.getOwnerID(code_id), SONPUtil.getBookID(code_id), SONPUtil.getPageID(code_id), data, x, y);
        getIntent().removeExtra(PARAMS_CODE_ID);
        getIntent().removeExtra(PARAMS_PAGE_ID);
        getIntent().removeExtra(PARAMS_UNIT_ID);
        onNewIntent(getIntent());
    }

    @Override
    public void onResponseError(BaseRequest request) {
        if (request == page_request) {
            App.getInstance().showToast(R.string.request_error);
        }
    }

    @Override
    public void onUnitChanged(ReqPageInfo.BookInfo book, ReqPageInfo.UnitInfo unit) {
        closeDialogs();
        title.setText(unit == null ? book.form_name : getString(R.string.review_title, unit.unit_nick, average(unit)));
    }

    @Override
    public void onCourseClick(ReqPageInfo.BookInfo book, ReqPageInfo.UnitInfo unit, String url) {
        if (TextUtils.isEmpty(url)) {
            App.getInstance().showToast(R.string.review_course_empty);
            return;
        }
        // Only mp4 links play here; any other value is a video name that MainV2Activity resolves
        // and plays.
        if (!url.contains(".mp4")) {
            EventBus.getDefault().post(new Events.GetVideoUrl(url, url));
            return;
        }
        closeDialogs();
        dialogShow(dialog_player = new PlayerDialog(this, getString(R.string.review_course_title, book.form_name, unit.unit_nick), url));
    }

    @Override
    public void onCompareClick(int sectionID, int ownerID, int bookID, int pageID, ReqPageInfo.UnitInfo unit, ReqPageInfo.RangeInfo range) {
        closeDialogs();
        startTask(new CompareTask(sectionID, ownerID, bookID, pageID, unit, range));
    }

    @Override
    public void onRangeClick(int sectionID, int ownerID, int bookID, int pageID, ReqPageInfo.RangeInfo range) {
        closeDialogs();
        // The view calls this only for the book's model essay writer, who may make the range the
        // model essay.
        dialogShow(dialog_confirm = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                .setTitle(R.string.review_template_title)
                .setMessage(R.string.review_template_message)
                .setPositiveButton(R.string.review_template_button1, (di, which) -> {
                    dialogCancel(di);
                    startTask(new CompareTask(sectionID, ownerID, bookID, pageID, null, range));
                })
                .setNegativeButton(R.string.review_template_button2, (di, which) -> dialogCancel(di))
                .setCancelable(false)
                .create());
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.StudyOverweight event) {
        if (dialog_logout != null && dialog_logout.isShowing()) {
            return;
        }
        dialogClear();
        dialogShow(dialog_logout = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                .setTitle(R.string.study_title)
                .setMessage(event.msg)
                .setPositiveButton(R.string.study_confirm, (dialog, which) -> dialogCancel(dialog))
                .setCancelable(false)
                .create());
    }

    /**
     * Drops a running task (its result is then ignored) and closes this screen's dialogs.
     */
    private void closeDialogs() {
        task_compare = null;
        dismissLoading();
        if (dialog_confirm != null && dialog_confirm.isShowing()) {
            dialogCancel(dialog_confirm);
        }
        if (dialog_player != null && dialog_player.isShowing()) {
            dialogCancel(dialog_player);
        }
        if (dialog_compare != null && dialog_compare.isShowing()) {
            dialogCancel(dialog_compare);
        }
    }

    private void startTask(CompareTask task) {
        task_compare = task;
        showLoading();
        task.execute();
    }

    /**
     * Average of the unit's scored ranges (min_fraction_number > 0, count_fraction > -1): 80, 90
     * and -1 give 85. With none, 0f / 0 is NaN, which casts to 0.
     */
    private static int average(ReqPageInfo.UnitInfo unit) {
        int total = 0;
        int count = 0;
        for (ReqPageInfo.RangeInfo range : unit.form_range_list) {
            if (range.min_fraction_number > 0 && range.count_fraction > -1) {
                total += range.count_fraction;
                ++count;
            }
        }
        return (int) (total * 1f / count);
    }

    /**
     * Waits until the page's strokes have been uploaded (none left in DbManager; 5 s at most), then
     * scores the range, or, without a unit, sets it as the model essay. A task that task_compare no
     * longer holds stops polling and its result is dropped.
     */
    @SuppressLint("StaticFieldLeak")
    private class CompareTask extends AsyncTask<Object, Object, BaseData> {

        private final int sectionID;
        private final int ownerID;
        private final int bookID;
        private final int pageID;
        private final ReqPageInfo.UnitInfo unit;
        private final ReqPageInfo.RangeInfo range;

        private CompareTask(int sectionID, int ownerID, int bookID, int pageID, ReqPageInfo.UnitInfo unit, ReqPageInfo.RangeInfo range) {
            this.sectionID = sectionID;
            this.ownerID = ownerID;
            this.bookID = bookID;
            this.pageID = pageID;
            this.unit = unit;
            this.range = range;
        }

        @Override
        protected BaseData doInBackground(Object... params) {
            long time = System.currentTimeMillis();
            int user_id = App.getInstance().getLoginUser().user_id;
            while (task_compare == this && System.currentTimeMillis() - time <= 5000L) {
                if (DbManager.getInstance().getStrokes(sectionID, ownerID, bookID, pageID).size() > 0) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException ignore) {
                    }
                } else if (unit == null) {
                    return new ReqTemplateSet(new ReqTemplateSet.Params(user_id, range.form_range_id)).requestAsync();
                } else {
                    return new ReqStrokeScore1(new ReqStrokeScore1.Params(App.getInstance().getLevel(), user_id, range.form_range_id)).requestAsync();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(BaseData data) {
            if (isFinishing() || task_compare != this) {
                return;
            }
            dismissLoading();
            if (data == null) {
                App.getInstance().showToast(R.string.request_error);
                return;
            }
            // The model essay answer is only reported.
            if (unit == null || !"success".equals(data.return_code)) {
                App.getInstance().showToast(data.return_msg);
                return;
            }
            ReqStrokeScore1.Data score = (ReqStrokeScore1.Data) data;
            range.level = score.form_range_info.level;
            range.count_fraction = score.form_range_info.count_fraction;
            range.min_fraction = score.form_range_info.min_fraction;
            range.min_fraction_number = score.form_range_info.min_fraction_number;
            review.drawScore(range);
            title.setText(getString(R.string.review_title, unit.unit_nick, average(unit)));
            dialogShow(dialog_compare = new CompareV2Dialog(ReviewV2Activity.this, range, score));
        }
    }
}
