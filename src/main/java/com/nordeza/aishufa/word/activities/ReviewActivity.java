/*
 * Shows the review screen for one written page and acts on the user's taps there. Page data comes
 * from one of two places. If the intent carries a code id, a page id and a unit id, the page info
 * is fetched from the server and cached in App. If it does not, the data already cached in App is
 * handed straight to a ReviewView. The view's callbacks then start rescoring, comparison,
 * template, clear, homework and video-upload work. Most of the network work runs in AsyncTask
 * subclasses that first poll the local stroke database until the page has no strokes left, or
 * about five seconds pass, and then send a blocking request. The activity and these tasks share
 * the fields unit_info, task_compare and isIntro.
 */
package com.nordeza.aishufa.word.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.nordeza.aishufa.R;
import com.nordeza.aishufa.database.DbManager;
import com.nordeza.aishufa.database.Stroke;
import com.nordeza.aishufa.dialog.CompareDialog;
import com.nordeza.aishufa.dialog.LoadingDialog;
import com.nordeza.aishufa.dialog.PlayerDialog;
import com.nordeza.aishufa.request.ReqCourseUpload;
import com.nordeza.aishufa.request.ReqHomeworkSet;
import com.nordeza.aishufa.request.ReqPageInfo;
import com.nordeza.aishufa.request.ReqStrokeClear;
import com.nordeza.aishufa.request.ReqStrokeScore1;
import com.nordeza.aishufa.request.ReqStrokeScore2;
import com.nordeza.aishufa.request.ReqTemplateSet;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;
import com.nordeza.aishufa.utils.Events;
import com.nordeza.aishufa.utils.FormatStrategy;
import com.nordeza.aishufa.utils.LogUtil;
import com.nordeza.aishufa.utils.SONPUtil;
import com.nordeza.aishufa.widget.ReviewView;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.BaseActivity;
import com.kennyc.view.MultiStateView;

import java.io.File;
import java.util.ArrayList;

import me.jessyan.autosize.internal.CancelAdapt;

import net.ypresto.androidtranscoder.MediaTranscoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReviewActivity extends BaseActivity implements View.OnClickListener, BaseResponse<ReqPageInfo.Data>, ReviewView.OnReviewListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, CancelAdapt {

    /**
     * The three intent extras. The page is fetched from the server only when all three are
     * present; if any one is missing, onNewIntent falls back to the page cached in App.
     */
    public static final String PARAMS_CODE_ID = "code_id";
    public static final String PARAMS_PAGE_ID = "page_id";
    public static final String PARAMS_UNIT_ID = "unit_id";

    /**
     * Request code that routes the storage permission result back into requestPermission.
     */
    private static final int PERMISSION_REQUEST = 100;
    /**
     * Request code for the video picker; onActivityResult turns a successful pick into a
     * CourseTask.
     */
    private static final int REQUEST_PICK_VIDEO = 200;

    private TextView sumText;
    private TextView title;
    private View intro;
    private View course;
    private View homework;
    private View clear;
    private MultiStateView state;
    private ReviewView review;

    /**
     * The page-info request currently in flight. onResponse and onResponseError drop any result
     * that comes from a different request, so a reply to an older intent cannot overwrite newer
     * state.
     */
    private ReqPageInfo page_request;
    /**
     * Acts as a token for the running comparison. Setting it to null, or replacing it, makes the
     * old CompareTask stop polling and ignore its own result.
     */
    private CompareTask task_compare;
    /**
     * The unit last reported by onUnitChanged; it may be null. LevelTask and CourseTask read it.
     */
    private ReqPageInfo.UnitInfo unit_info;

    private AlertDialog dialog_logout;
    private AlertDialog dialog_confirm;
    private CompareDialog dialog_compare;
    private PlayerDialog dialog_player;

    /**
     * Set by the last tap on the intro or course button. CourseTask reads it only when transcoding
     * completes, to choose which kind of video is uploaded and which unit field receives the
     * reply.
     */
    private boolean isIntro;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        //初始化控件
        title = findViewById(R.id.title);
        intro = findViewById(R.id.intro);
        course = findViewById(R.id.course);
        homework = findViewById(R.id.homework);
        clear = findViewById(R.id.clear);
        sumText = findViewById(R.id.tv_sum_txt);
        state = findViewById(R.id.state);
        review = findViewById(R.id.review);
        review.setOnReviewListener(this);
        RadioGroup radio = findViewById(R.id.level);
        // Levels 1 to 3 map to the three radio buttons; any other stored level leaves them all
        // unchecked.
        switch (App.getInstance().getLevel()) {
            case 1:
                radio.check(R.id.level1);
                break;
            case 2:
                radio.check(R.id.level2);
                break;
            case 3:
                radio.check(R.id.level3);
                break;
        }
        // The listener is attached only after the stored level is checked, so restoring the saved
        // choice does not start a LevelTask. The speed switch below follows the same order.
        radio.setOnCheckedChangeListener(this);
        Switch speedSwitch = findViewById(R.id.speed);
        speedSwitch.setChecked(App.getInstance().getSpeed());
        speedSwitch.setOnCheckedChangeListener(this);
        //解析传值
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResponse reads the extras of the intent being shown
        setIntent(intent);
        /*对话框处理*/
        EventBus.getDefault().post(new Events.ClosePlay());
        if (dialog_confirm != null && dialog_confirm.isShowing()) {
            dialogCancel(dialog_confirm);
        }
        if (dialog_player != null && dialog_player.isShowing()) {
            dialogCancel(dialog_player);
        }
        if (dialog_compare != null && dialog_compare.isShowing()) {
            dialogCancel(dialog_compare);
        }


        //隐藏介绍和课程按钮
        intro.setVisibility(View.GONE);
        course.setVisibility(View.GONE);
        // Launched with ids, this fetches the page info and shows the loading state. onResponse
        // then caches the data, strips the extras and calls back in, which lands in the cached
        // branch below.
        if ((intent.hasExtra(PARAMS_CODE_ID) && intent.hasExtra(PARAMS_PAGE_ID) && intent.hasExtra(PARAMS_UNIT_ID))) {
            //先请求页面信息
            clear.setVisibility(View.GONE);
            homework.setVisibility(View.GONE);
            state.setViewState(MultiStateView.VIEW_STATE_LOADING);
            // The server request uses only the page id. The code id and unit id are read later, in
            // onResponse.
            ReqPageInfo.Params params = new ReqPageInfo.Params(App.getInstance().getLoginUser().user_id, intent.getIntExtra(PARAMS_PAGE_ID, -1));
            page_request = new ReqPageInfo(params, this, null);
            page_request.request();
        } else {
            //使用缓存的页面信息
            page_request = null;
            // The cached page also carries the last stroke and its down position, so the view can
            // restore its previous selection.
            review.setPageInfo(App.getInstance().getSectionID(), App.getInstance().getOwnerID(), App.getInstance().getBookID(), App.getInstance().getPageID(), App.getInstance().getPageInfo(), App.getInstance().getLastStroke(), App.getInstance().getLastDownX(), App.getInstance().getLastDownY());
            clear.setVisibility(View.VISIBLE);
            // The homework button appears only for a logged-in user whose teacher_id is not 0.
            homework.setVisibility(App.getInstance().getLoginUser().teacher_id != 0 ? View.VISIBLE : View.GONE);
            state.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST) {
            // Once access is granted, calling requestPermission again now passes its check and
            // opens the video picker. If it is refused, a dialog explains why.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestPermission();
            } else {
                dialogShow(new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog).setTitle(R.string.permission_title).setMessage(R.string.permission_sdcard_message).setPositiveButton(R.string.permission_button, (dialog, which) -> {
                    dialogCancel(dialog);
                }).setCancelable(false).create());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_VIDEO) {
            // A cancelled pick or a result without a Uri is ignored. A valid pick starts the
            // upload for the unit selected at this moment.
            if (data != null && data.getData() != null && resultCode == Activity.RESULT_OK) {
                new CourseTask(data.getData(), unit_info).start();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().resetPage();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.minus: //笔迹变细
                LogUtil.i("笔迹minus +");
                // Pen thickness is kept in the range 1 to 6; taps beyond either end do nothing.
                // Every change redraws the existing strokes at the new width.
                if (App.getInstance().getThickness() > 1) {
                    App.getInstance().setThickness(App.getInstance().getThickness() - 1);
                    review.redrawStrokes();
                }
                break;
            case R.id.plus: //笔迹变粗
                LogUtil.i("笔迹plus +");
                if (App.getInstance().getThickness() < 6) {
                    App.getInstance().setThickness(App.getInstance().getThickness() + 1);
                    review.redrawStrokes();

                }
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.intro:
                // Records which kind of video the next upload is before asking for storage access.
                isIntro = true;

                requestPermission();
                break;
            case R.id.course:
                isIntro = false;

                requestPermission();
                break;
            case R.id.clear:
                // Clear and homework act on the unit selected in the view, so with no selection
                // they do nothing.
                if (review.getDrawUnit() == null) {
                    return;
                }
                dialog_confirm = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog).setTitle(R.string.review_clear_title).setMessage(R.string.review_clear_message).setPositiveButton(R.string.review_clear_button1, (dialog, which) -> {
                    dialogCancel(dialog);
                    // The ids are read from the view when the user confirms, not when the dialog
                    // opens.
                    new ClearTask(review.getSectionID(), review.getOwnerID(), review.getBookID(), review.getPageID(), review.getDrawUnit()).execute();
                }).setNegativeButton(R.string.review_clear_button2, (dialog, which) -> {
                    dialogCancel(dialog);
                }).setCancelable(false).create();
                dialogShow(dialog_confirm);
                break;
            case R.id.homework:
                if (review.getDrawUnit() == null) {
                    return;
                }
                dialog_confirm = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog).setTitle(R.string.review_homework_title).setMessage(R.string.review_homework_message).setPositiveButton(R.string.review_homework_button1, (dialog, which) -> {
                    dialogCancel(dialog);
                    new HomeworkTask(review.getSectionID(), review.getOwnerID(), review.getBookID(), review.getPageID(), review.getDrawUnit()).execute();
                }).setNegativeButton(R.string.review_homework_button2, (dialog, which) -> {
                    dialogCancel(dialog);
                }).setCancelable(false).create();
                dialogShow(dialog_confirm);
                break;
        }
    }

    @Override
    public void onResponse(BaseRequest request, ReqPageInfo.Data data) {
        if (request != page_request) {
            return;
        }
        // A null reply or any return_code other than "success" shows the error state. page_request
        // is kept, so a late retry would still be accepted.
        if (data == null || !"success".equals(data.return_code)) {
            state.setViewState(MultiStateView.VIEW_STATE_ERROR);
            return;
        }
        //定位单元
        int codePageId = getIntent().getIntExtra(PARAMS_CODE_ID, 0);
        int unitId = getIntent().getIntExtra(PARAMS_UNIT_ID, 0);
        float x = 0;
        float y = 0;
        for (ReqPageInfo.UnitInfo unit : data.form_def_list) {
            if (unit.form_def_id == unitId) {
                x = unit.rect.left;
                y = unit.rect.top;
                break;
            }
        }
        //缓存数据
        App.getInstance().setPage(SONPUtil.getOwnerID(codePageId), SONPUtil.getBookID(codePageId), SONPUtil.getPageID(codePageId), data, x, y);
        // The extras must go before calling back in. Otherwise onNewIntent would see all three ids
        // again and start another request in an endless loop.
        getIntent().removeExtra(PARAMS_CODE_ID);
        getIntent().removeExtra(PARAMS_PAGE_ID);
        getIntent().removeExtra(PARAMS_UNIT_ID);
        onNewIntent(getIntent());
    }


    @Override
    public void onResponseError(BaseRequest request) {
        if (request != page_request) {
            return;
        } else {
            state.setViewState(MultiStateView.VIEW_STATE_ERROR);
        }
    }

    @Override
    public void onUnitChanged(ReqPageInfo.BookInfo book, ReqPageInfo.UnitInfo unit) {
        // Clearing the token stops any comparison still running for the unit being left.
        task_compare = null;
        EventBus.getDefault().post(new Events.ClosePlay());
        if (dialog_confirm != null && dialog_confirm.isShowing()) {
            dialogCancel(dialog_confirm);
        }
        if (dialog_player != null && dialog_player.isShowing()) {
            dialogCancel(dialog_player);
        }
        if (dialog_compare != null && dialog_compare.isShowing()) {
            dialogCancel(dialog_compare);
        }
        unit_info = unit;
        //更新顶部
        int total = 0;
        int count = 0;
        // With no unit selected, the title falls back to the book's form name and both video
        // buttons stay hidden.
        if (unit == null) {
            title.setText(book.form_name);
            intro.setVisibility(View.GONE);
            course.setVisibility(View.GONE);
        } else {
            boolean hasIntro = false;
            boolean hasCourse = false;
            // Range type 5 enables the intro button and type 4 the course button. Only ranges with
            // min_fraction_number above 0 and count_fraction above -1 count toward the average.
            // For example, fractions 80, 90 and -1 give count 2 and total 170, so the title shows
            // 85.
            for (ReqPageInfo.RangeInfo range : unit.form_range_list) {
                if (range.range_type == 5) hasIntro = true;
                if (range.range_type == 4) hasCourse = true;
                if (range.min_fraction_number > 0 && range.count_fraction > -1) {
                    count++;
                    total += range.count_fraction;
                }
            }
            // When no range qualifies, 0 * 1f / 0 is NaN, and casting NaN to int yields 0, so the
            // title shows 0 rather than throwing.
            title.setText(getString(R.string.review_title, unit.unit_nick, (int) (total * 1f / count)));
            // The video buttons appear only when the logged-in user is the book's
            // model_essay_user_id.
            if (book.model_essay_user_id == App.getInstance().getLoginUser().user_id) {
                intro.setVisibility(hasIntro ? View.VISIBLE : View.GONE);
                course.setVisibility(hasCourse ? View.VISIBLE : View.GONE);
            } else {
                intro.setVisibility(View.GONE);
                course.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCourseClick(ReqPageInfo.BookInfo book, ReqPageInfo.UnitInfo unit, String video) {
        EventBus.getDefault().post(new Events.ClosePlay());
        // An empty video string only shows a toast. Any string without ".mp4" is posted as a
        // GetVideoUrl event to be resolved elsewhere; only strings that contain ".mp4" open the
        // player dialog here.
        if (TextUtils.isEmpty(video)) {
            App.getInstance().showToast(R.string.review_course_empty);
            return;
        }
        if (!video.contains(".mp4")) {
            LogUtils.dTag("onCourseClick",video+"");
                EventBus.getDefault().post(new Events.GetVideoUrl(video,video));
            return;
        }
        task_compare = null;
        if (dialog_confirm != null && dialog_confirm.isShowing()) {
            dialogCancel(dialog_confirm);
        }
        if (dialog_player != null && dialog_player.isShowing()) {
            dialogCancel(dialog_player);
        }
        if (dialog_compare != null && dialog_compare.isShowing()) {
            dialogCancel(dialog_compare);
        }
        dialog_player = new PlayerDialog(this, getString(R.string.review_course_title, book.form_name, unit.unit_nick), video);
        dialogShow(dialog_player);
    }

    @Override
    public void onCompareClick(int sectionID, int ownerID, int bookID, int pageID, ReqPageInfo.UnitInfo unit, ReqPageInfo.RangeInfo range) {
        task_compare = null;
        EventBus.getDefault().post(new Events.ClosePlay());
        if (dialog_confirm != null && dialog_confirm.isShowing()) {
            dialogCancel(dialog_confirm);
        }
        if (dialog_player != null && dialog_player.isShowing()) {
            dialogCancel(dialog_player);
        }
        if (dialog_compare != null && dialog_compare.isShowing()) {
            dialogCancel(dialog_compare);
        }
        // Becoming the current token is what keeps the new task's polling loop alive; see
        // CompareTask.
        task_compare = new CompareTask(sectionID, ownerID, bookID, pageID, unit, range);
        task_compare.execute();
    }

    @Override
    public void onRangeClick(int sectionID, int ownerID, int bookID, int pageID, ReqPageInfo.RangeInfo range) {
        task_compare = null;
        EventBus.getDefault().post(new Events.ClosePlay());
        if (dialog_confirm != null && dialog_confirm.isShowing()) {
            dialogCancel(dialog_confirm);
        }
        if (dialog_player != null && dialog_player.isShowing()) {
            dialogCancel(dialog_player);
        }
        if (dialog_compare != null && dialog_compare.isShowing()) {
            dialogCancel(dialog_compare);
        }
        // Setting a range as a template asks for confirmation first. Confirming starts a
        // TemplateTask with the ids passed to this callback.
        dialog_confirm = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog).setTitle(R.string.review_template_title).setMessage(R.string.review_template_message).setPositiveButton(R.string.review_template_button1, (dialog, which) -> {
            dialogCancel(dialog);
            new TemplateTask(sectionID, ownerID, bookID, pageID, range).execute();
        }).setNegativeButton(R.string.review_template_button2, (dialog, which) -> {
            dialogCancel(dialog);
        }).setCancelable(false).create();
        dialogShow(dialog_confirm);
    }

    @Override
    public void onRangeLastClick(ReqPageInfo.RangeInfo range) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each level button stores its level and then rescores the current unit at that level.
        switch (checkedId) {
            case R.id.level1:
                App.getInstance().setLevel(1);
                new LevelTask().execute();
                break;
            case R.id.level2:
                App.getInstance().setLevel(2);
                new LevelTask().execute();
                break;
            case R.id.level3:
                App.getInstance().setLevel(3);
                new LevelTask().execute();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only stores the speed flag in App; nothing is redrawn here.
        App.getInstance().setSpeed(isChecked);
    }

    private void requestPermission() {
        // READ_EXTERNAL_STORAGE is asked for before the picker opens. The result returns through
        // onRequestPermissionsResult with PERMISSION_REQUEST.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ReviewActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
        } else {
            // Opens any app that can supply content with a video MIME type. The picked Uri arrives
            // in onActivityResult.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_PICK_VIDEO);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void getEvent(Events.StudyOverweight event) {
        // Only one study-limit dialog is shown at a time. A repeat event while it is open is
        // dropped, and dialogClear runs only before a new one is built.
        if (dialog_logout != null && dialog_logout.isShowing()) {
            return;
        }
        dialogClear();
        dialog_logout = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog).setTitle(R.string.study_title).setMessage(event.msg).setPositiveButton(R.string.study_confirm, (dialog, which) -> {
            dialogCancel(dialog);
        }).setCancelable(false).create();
        dialogShow(dialog_logout);
    }

    @Override
    public void onDownloadBookUrl(int codeId) {

    }

    @Override
    public void onDownloadSingleUrl(String videoUrl, int formDefId) {

    }
    /**
     * Rescores every range of the current unit at the level stored in App and refreshes the title
     * average. It shows a loading dialog while it runs.
     */
    private class LevelTask extends AsyncTask<Object, Object, Boolean> {

        private LoadingDialog dialog;

        private int average;

        @Override
        protected void onPreExecute() {
            dialog = new LoadingDialog(ReviewActivity.this);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // Fails without a request when there is no unit or the unit has no ranges.
            if (unit_info == null || unit_info.form_range_list == null || unit_info.form_range_list.size() == 0) {
                return false;
            } else {
                ReqPageInfo.RangeInfo range = null;
                for (ReqPageInfo.RangeInfo r : unit_info.form_range_list) {
                    // The first range of type 2 supplies the form_range_id sent to
                    // ReqStrokeScore2. Without one, nothing is requested.
                    if (r.range_type == 2) {
                        range = r;
                        break;
                    }
                }
                if (range == null) {
                    return false;
                } else {
                    ReqStrokeScore2.Params scoreParams = new ReqStrokeScore2.Params(App.getInstance().getLevel(), App.getInstance().getLoginUser().user_id, range.form_range_id);
                    ReqStrokeScore2.Data strokeScoreData = new ReqStrokeScore2(scoreParams).requestAsync();
                    if (strokeScoreData == null || !"success".equals(strokeScoreData.return_code)) {
                        return false;
                    } else {
                        int total = 0;
                        int count = 0;
                        // Copies level and fraction values from the reply into each range whose
                        // form_range_id matches. Ranges with min_fraction_number of 0 are skipped
                        // and keep their old values. The average then follows the same rule as
                        // onUnitChanged.
                        for (ReqPageInfo.RangeInfo r : unit_info.form_range_list) {
                            for (ReqStrokeScore2.RangeInfo strokeScore : strokeScoreData.form_range_info_list) {
                                if (r.min_fraction_number > 0 && r.form_range_id == strokeScore.form_range_id) {
                                    r.level = strokeScore.level;
                                    r.count_fraction = strokeScore.count_fraction;
                                    r.min_fraction = strokeScore.min_fraction;
                                    r.min_fraction_number = strokeScore.min_fraction_number;
                                    break;
                                }
                            }
                            if (r.min_fraction_number > 0 && r.count_fraction > -1) {
                                count++;
                                total += r.count_fraction;
                            }
                        }
                        // With no qualifying range this is (int) NaN, which is 0.
                        average = (int) (total * 1f / count);
                        return true;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A finishing activity skips both the dialog cancel and the redraw.
            if (isFinishing()) {
                return;
            }
            dialog.cancel();
            if (!result) {
                return;
            }
            // Every range is redrawn, not only the ones whose values changed.
            for (ReqPageInfo.RangeInfo r : unit_info.form_range_list) {
                review.drawScore(r);
            }
            title.setText(getString(R.string.review_title, unit_info.unit_nick, average));
        }
    }

    /**
     * Scores a single range and then opens a comparison dialog with the result. It gives up
     * silently if another action replaces task_compare first.
     */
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
            long time = System.currentTimeMillis();
            // Polls every 500 ms while the local database still has strokes for the page. The
            // score request is sent only once that list is empty. It returns null after 5000 ms,
            // or as soon as this task stops being the current task_compare.
            for (; ; ) {
                if (task_compare != this) {
                    return null;
                }
                long current = System.currentTimeMillis();
                if (current - time > 5000) {
                    return null;
                }
                ArrayList<Stroke> strokes = DbManager.getInstance().getStrokes(sectionID, ownerID, bookID, pageID);
                if (strokes.size() > 0) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                } else {
                    // The score is requested at the level stored in App when polling ends, not
                    // when the task was created.
                    ReqStrokeScore1.Params scoreParams = new ReqStrokeScore1.Params(App.getInstance().getLevel(), App.getInstance().getLoginUser().user_id, range.form_range_id);
                    return new ReqStrokeScore1(scoreParams).requestAsync();
                }
            }
        }

        @Override
        protected void onPostExecute(ReqStrokeScore1.Data data) {
            LogUtil.i("-----data--->" + GsonUtils.toJson(data));
            if (isFinishing()) {
                return;
            }
            // The activity field is checked again on the main thread, because the unit may have
            // changed while the request was in flight.
            if (task_compare != this) {
                return;
            }
            if (data == null) {
                App.getInstance().showToast(R.string.request_error);
            } else if (!"success".equals(data.return_code)) {
                App.getInstance().showToast(data.return_msg);
            } else {
                // Writes the new score back into the range object the view holds, then redraws it
                // and recomputes the title average over the whole unit.
                range.level = data.form_range_info.level;
                range.count_fraction = data.form_range_info.count_fraction;
                range.min_fraction = data.form_range_info.min_fraction;
                range.min_fraction_number = data.form_range_info.min_fraction_number;
                review.drawScore(range);
                int total = 0;
                int count = 0;
                for (ReqPageInfo.RangeInfo r : unit.form_range_list) {
                    if (r.min_fraction_number > 0 && r.count_fraction > -1) {
                        count++;
                        total += r.count_fraction;
                    }
                }
                title.setText(getString(R.string.review_title, unit.unit_nick, (int) (total * 1f / count)));
                dialog_compare = new CompareDialog(ReviewActivity.this, range, data);
                dialogShow(dialog_compare);
            }
        }
    }

    /**
     * Sends the template-setting request for one range once the page has no local strokes left.
     * The server message, or an error or timeout text, is shown as a toast.
     */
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
            dialog = new LoadingDialog(ReviewActivity.this);
            dialog.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            long time = System.currentTimeMillis();
            // The same 5000 ms poll as CompareTask, but with no token check, so it always runs
            // until it sends the request or times out.
            for (; ; ) {
                long current = System.currentTimeMillis();
                if (current - time > 5000) {
                    return getString(R.string.review_timeout);
                }
                ArrayList<Stroke> strokes = DbManager.getInstance().getStrokes(sectionID, ownerID, bookID, pageID);
                if (strokes.size() > 0) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                } else {
                    ReqTemplateSet.Params templateParams = new ReqTemplateSet.Params(App.getInstance().getLoginUser().user_id, range.form_range_id);
                    BaseData data = new ReqTemplateSet(templateParams).requestAsync();
                    if (data == null) {
                        return getString(R.string.request_error);
                    } else {
                        // The return_msg is shown whether or not return_code reports success.
                        return data.return_msg;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) {
                return;
            }
            dialog.cancel();
            App.getInstance().showToast(result);
        }
    }

    /**
     * Clears the server-side strokes of one unit. On success it also clears that unit in the view.
     */
    private class ClearTask extends AsyncTask<Object, Object, String> {

        private LoadingDialog dialog;

        private int sectionID;
        private int ownerID;
        private int bookID;
        private int pageID;
        private ReqPageInfo.UnitInfo unit;

        private ClearTask(int sectionID, int ownerID, int bookID, int pageID, ReqPageInfo.UnitInfo unit) {
            this.sectionID = sectionID;
            this.ownerID = ownerID;
            this.bookID = bookID;
            this.pageID = pageID;
            this.unit = unit;
        }

        @Override
        protected void onPreExecute() {
            dialog = new LoadingDialog(ReviewActivity.this);
            dialog.show();
        }

        /**
         * Returns null only on success; any non-null string is the message to show. A timeout, a
         * null reply and a non-success code each produce their own text.
         */
        @Override
        protected String doInBackground(Object... params) {
            long time = System.currentTimeMillis();
            for (; ; ) {
                long current = System.currentTimeMillis();
                if (current - time > 5000) {
                    return getString(R.string.review_timeout);
                }
                ArrayList<Stroke> strokes = DbManager.getInstance().getStrokes(sectionID, ownerID, bookID, pageID);
                if (strokes.size() > 0) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                } else {
                    ReqStrokeClear.Params clearParams = new ReqStrokeClear.Params(App.getInstance().getLoginUser().user_id, unit.form_def_id);
                    BaseData clearData = new ReqStrokeClear(clearParams).requestAsync();
                    if (clearData == null) {
                        return getString(R.string.request_error);
                    } else if (!"success".equals(clearData.return_code)) {
                        return clearData.return_msg;
                    } else {
                        return null;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) {
                return;
            }
            dialog.cancel();
            if (result == null) {
                // The view is cleared only after the server confirms. On any failure the strokes
                // stay visible and a toast explains why.
                review.clearDrawUnit(unit);
            } else {
                App.getInstance().showToast(result);
            }
        }
    }

    /**
     * Submits one unit as homework after the same stroke poll. The server's message, or an error
     * or timeout text, is shown as a toast.
     */
    private class HomeworkTask extends AsyncTask<Object, Object, String> {

        private LoadingDialog dialog;

        private int sectionID;
        private int ownerID;
        private int bookID;
        private int pageID;
        private ReqPageInfo.UnitInfo unit;

        private HomeworkTask(int sectionID, int ownerID, int bookID, int pageID, ReqPageInfo.UnitInfo unit) {
            this.sectionID = sectionID;
            this.ownerID = ownerID;
            this.bookID = bookID;
            this.pageID = pageID;
            this.unit = unit;
        }

        @Override
        protected void onPreExecute() {
            dialog = new LoadingDialog(ReviewActivity.this);
            dialog.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            long time = System.currentTimeMillis();
            for (; ; ) {
                long current = System.currentTimeMillis();
                if (current - time > 5000) {
                    return getString(R.string.review_timeout);
                }
                ArrayList<Stroke> strokes = DbManager.getInstance().getStrokes(sectionID, ownerID, bookID, pageID);
                if (strokes.size() > 0) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                } else {
                    ReqHomeworkSet.Params homeworkParams = new ReqHomeworkSet.Params(App.getInstance().getLoginUser().user_id, unit.form_def_id);
                    BaseData data = new ReqHomeworkSet(homeworkParams).requestAsync();
                    if (data == null) {
                        return getString(R.string.request_error);
                    } else {
                        return data.return_msg;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) {
                return;
            }
            dialog.cancel();
            App.getInstance().showToast(result);
        }
    }

    /**
     * Transcodes a picked video into an external cache file and uploads it as the intro or course
     * video of a unit. It is driven by callbacks instead of AsyncTask: start, then a transcoder
     * callback, then the upload response, then showResult.
     */
    private class CourseTask implements MediaTranscoder.Listener, BaseResponse<ReqCourseUpload.Data> {

        private LoadingDialog dialog;

        /**
         * Stays open for the whole transcode and is closed in each completion, cancel and failure
         * callback.
         */
        private ParcelFileDescriptor pfd;
        private Uri data;

        /**
         * Captured when the pick returns, so the upload targets the unit selected at that moment
         * even if the selection changes later.
         */
        private ReqPageInfo.UnitInfo unit_info;

        private File file;

        private CourseTask(Uri data, ReqPageInfo.UnitInfo unit_info) {
            this.data = data;
            this.unit_info = unit_info;
        }

        @Override
        public void onTranscodeProgress(double v) {

        }

        @Override
        public void onTranscodeCompleted() {
            try {
                pfd.close();
            } catch (Exception e) {
            }
            // isIntro is read from the activity here, at upload time.
            ReqCourseUpload.Params params = new ReqCourseUpload.Params(isIntro, App.getInstance().getLoginUser().user_id, unit_info.form_def_id, file);
            new ReqCourseUpload(params, this, null).request();
        }

        @Override
        public void onTranscodeCanceled() {
            try {
                pfd.close();
            } catch (Exception e) {
            }
            showResult(getString(R.string.review_course_error1));
        }

        @Override
        public void onTranscodeFailed(Exception e) {
            try {
                pfd.close();
            } catch (Exception ignored) {
            }
            showResult(getString(R.string.review_course_error1));
        }

        /**
         * Creates the loading dialog first, because every failure path ends in showResult, which
         * cancels it.
         */
        private void start() {
            dialog = new LoadingDialog(ReviewActivity.this);
            dialog.show();
            // Reuses one fixed output file name. An old copy must be deleted first; if it cannot
            // be, the upload is abandoned.
            file = new File(getExternalCacheDir(), "course.mp4");
            if (file.exists() && !file.delete()) {
                showResult(getString(R.string.review_course_error1));
                return;
            }
            try {
                pfd = getContentResolver().openFileDescriptor(data, "r");
                if (pfd == null) {
                    // A null descriptor is turned into an exception so it takes the same error
                    // path as a failed open.
                    throw new RuntimeException();
                }
            } catch (Exception e) {
                showResult(getString(R.string.review_course_error1));
                return;
            }
            MediaTranscoder.getInstance().transcodeVideo(pfd.getFileDescriptor(), file.getAbsolutePath(), new FormatStrategy(), this);
        }

        @Override
        public void onResponse(BaseRequest request, ReqCourseUpload.Data data) {
            if (data != null) {
                showResult(data.return_msg);
                // On success, the server's returned course or introduce value is stored in the
                // unit, matching the kind that was uploaded. The message is shown in every case.
                if ("success".equals(data.return_code)) {
                    if (!isIntro)
                    unit_info.coures = data.coures;
                    else
                        unit_info.introduce = data.introduce;
                }
            } else {
                showResult(getString(R.string.request_error));
            }
        }

        @Override
        public void onResponseError(BaseRequest request) {
            showResult(getString(R.string.request_error));
        }

        private void showResult(String result) {
            // Once the activity is finishing, neither the loading dialog nor the toast is touched.
            if (isFinishing()) {
                return;
            }
            dialog.cancel();
            App.getInstance().showToast(result);
        }
    }


}
