/*
 * Shows one homework comment page and lets the user record a spoken comment over it. The homework
 * item arrives as the "item" extra, and loadData asks the server for its comment info. onResponse
 * then picks the visible buttons from the comment status and from whether the logged-in user's
 * phone matches the comment's, and it gives the page strokes to the ReviewView. Recording follows
 * a fixed order: the mark button checks the microphone permission and asks for screen capture,
 * onActivityResult starts the bound RecordService, and the service reports back through onStarted
 * and onComplete, which opens MarkDialog with the file and its length. The listen button opens
 * GradeDialog, whose callback reloads the data.
 */
package com.nordeza.aishufa.word.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.dialog.GradeDialog;
import com.nordeza.aishufa.dialog.MarkDialog;
import com.nordeza.aishufa.record.RecordService;
import com.nordeza.aishufa.request.ReqHomeworkInfo;
import com.nordeza.aishufa.request.ReqHomeworkList;
import com.nordeza.aishufa.request.ReqPageInfo;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;
import com.nordeza.aishufa.widget.ReviewView;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.BaseActivity;
import com.kennyc.view.MultiStateView;
import com.kyanogen.signatureview.SignatureView;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 代交作业 Page
 */
public class HomeworkInfoActivity extends BaseActivity implements View.OnClickListener, BaseResponse<ReqHomeworkInfo.Data>, CompoundButton.OnCheckedChangeListener, RecordService.OnRecordListener
{
    /**
     * Both codes are 100, but they arrive through different callbacks, onRequestPermissionsResult
     * and onActivityResult, so they do not clash.
     */
    private static final int PERMISSION_REQUEST = 100;
    private static final int REQUEST_RECORD_SCREEN = 100;

    private View listen;
    private View playback;
    private View mark;
    private View clear;
    private View stop;
    private MultiStateView state;

    private ReviewView review;
    private View record_content;
    private SignatureView record_drawer;
    private Chronometer record_timer;

    /**
     * Used both to build the screen-capture request and to turn its result into a MediaProjection.
     */
    private MediaProjectionManager record_manager;
    /**
     * Null until the service binds and null again after it disconnects; the mark and stop clicks
     * check for this.
     */
    private RecordService record_service;

    private ReqHomeworkList.HomeworkBean homework_item;
    /**
     * Set by each successful response and passed to GradeDialog and MarkDialog.
     */
    private ReqHomeworkInfo.CommentInfo comment_info;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_info);

        // The item extra must be present; its unit_nick is read just below, its form fields in
        // onResponse and its comment_id in loadData.
        homework_item = (ReqHomeworkList.HomeworkBean) getIntent().getSerializableExtra("item");

        ((TextView) findViewById(R.id.title)).setText(homework_item.unit_nick);

        findViewById(R.id.state_error).setOnClickListener(this);

        clear = findViewById(R.id.clear);
        mark = findViewById(R.id.mark);
        listen = findViewById(R.id.listen);
        playback = findViewById(R.id.playback);
        stop = findViewById(R.id.stop);

        state = findViewById(R.id.state);
        review = findViewById(R.id.review);

        Switch speed_switch = findViewById(R.id.speed);
        // The switch starts from the stored speed flag, and onCheckedChanged writes each change
        // back.
        speed_switch.setChecked(App.getInstance().getSpeed());
        speed_switch.setOnCheckedChangeListener(this);

        record_content = findViewById(R.id.record_content);
        record_drawer = findViewById(R.id.record_drawer);

        record_timer = findViewById(R.id.record_timer);

        ImageView icon = findViewById(R.id.record_icon);
        // The record icon's drawable in the layout must be an AnimationDrawable, or this cast
        // throws.
        AnimationDrawable animation = (AnimationDrawable) icon.getDrawable();
        animation.start();

        // loadData runs only after every button view has been looked up, because it hides them
        // before sending the request.
        loadData();

        record_manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // BIND_AUTO_CREATE creates the service if it is not already running; record_connection
        // receives the binder, and unbindService in onDestroy releases it.
        bindService(new Intent(this, RecordService.class), record_connection, Context.BIND_AUTO_CREATE);
    }

    private boolean checkPermission()
    {
        // The comment is recorded with the microphone; the answer replays the mark click.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == PERMISSION_REQUEST)
        {
            // On a grant the mark click is replayed; this time it passes checkPermission and goes
            // on to ask for screen capture.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                mark.performClick();
            }
            else
            {
                App.getInstance().showToast(R.string.homework_permission_message);
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_RECORD_SCREEN)
        {
            // If the user declines screen capture or no data comes back, nothing starts.
            if (resultCode != Activity.RESULT_OK || data == null)
            {
                return;
            }

            // Mark is hidden at once; onStarted then shows stop, clear and the drawing overlay.
            mark.setVisibility(View.GONE);
            record_service.startRecord(record_manager.getMediaProjection(resultCode, data));
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unbindService(record_connection);
        EventBus.getDefault().unregister(this);
    }

    private final ServiceConnection record_connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The listener is set here so that the service's start and finish reach onStarted and
            // onComplete.
            record_service = ((RecordService.RecordBinder) binder).getService();
            record_service.setOnRecordListener(HomeworkInfoActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            record_service = null;
        }
    };


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.plus:
                // Thickness stays within 1 to 6: at 6, plus does nothing, while at 3 it becomes 4
                // and the strokes are redrawn with the new value.
                if (App.getInstance().getThickness() < 6)
                {
                    App.getInstance().setThickness(App.getInstance().getThickness() + 1);
                    review.redrawStrokes();
                }
                break;
            case R.id.minus:
                if (App.getInstance().getThickness() > 1)
                {
                    App.getInstance().setThickness(App.getInstance().getThickness() - 1);
                    review.redrawStrokes();
                }
                break;
            case R.id.state_error:
                loadData();
                break;
            case R.id.clear:
                // Clears only the drawing overlay used while recording, not the homework strokes
                // shown in review.
                record_drawer.clearCanvas();
                break;
            case R.id.mark:
                if (!checkPermission())
                {
                    return;
                }

                // Without a bound service the click is dropped, even after the permission has been
                // granted.
                if (record_service == null)
                {
                    return;
                }
                startActivityForResult(record_manager.createScreenCaptureIntent(), REQUEST_RECORD_SCREEN);
                break;
            case R.id.listen:

                GradeDialog dialog = new GradeDialog(this, comment_info);
                // After grading, the dialog is closed and the page is reloaded so the buttons
                // follow the new status.
                dialog.setOnGradeListener(() ->
                {
                    dialogCancel(dialog);
                    loadData();
                });
                dialogShow(dialog);

                break;
            case R.id.playback:
                review.playbackStrokes();
                break;
            case R.id.stop:
                // Stop is ignored if the service has disconnected.
                if (record_service == null)
                {
                    return;
                }
                record_service.stopRecord();
                break;
        }
    }

    @Override
    public void onResponse(BaseRequest request, ReqHomeworkInfo.Data response)
    {
        // A null response, or any return_code other than "success", shows the error view; tapping
        // it calls loadData again.
        if (response == null || !"success".equals(response.return_code))
        {
            // 错误页
            this.state.setViewState(MultiStateView.VIEW_STATE_ERROR);
            return;
        }
        comment_info = response.form_comment_info;
        // status must not be null, because switching on a null String throws.
        String status = response.form_comment_info.status;

        switch (status)
        {

            // In status 1, both branches show the same buttons: playback only.
            case "1":
                //判断是否为当前用户
                if (App.getInstance().getLoginUser().user_phone.equals(response.form_comment_info.user_phone))
                {
                    mark.setVisibility(View.GONE);
                    listen.setVisibility(View.GONE);
                    playback.setVisibility(View.VISIBLE);
                }
                else
                {
                    mark.setVisibility(View.GONE);
                    listen.setVisibility(View.GONE);
                    playback.setVisibility(View.VISIBLE);
                }
                stop.setVisibility(View.GONE);
                clear.setVisibility(View.GONE);

                break;
            // In status 2, the mark button shows only when the logged-in phone differs from the
            // comment's user_phone; the matching user sees only playback.
            case "2":
                //判断是否为当前用户
                if (App.getInstance().getLoginUser().user_phone.equals(response.form_comment_info.user_phone))
                {
                    mark.setVisibility(View.GONE);
                    listen.setVisibility(View.GONE);
                    playback.setVisibility(View.VISIBLE);
                }
                else
                {
                    mark.setVisibility(View.VISIBLE);
                    listen.setVisibility(View.GONE);
                    playback.setVisibility(View.VISIBLE);
                }
                stop.setVisibility(View.GONE);
                clear.setVisibility(View.GONE);
                break;
            // In statuses 3 and 4, the listen button shows only for the user whose phone matches;
            // anyone else sees only playback.
            case "3":
                //判断是否为当前用户
                if (App.getInstance().getLoginUser().user_phone.equals(response.form_comment_info.user_phone))
                {
                    mark.setVisibility(View.GONE);
                    listen.setVisibility(View.VISIBLE);
                    playback.setVisibility(View.VISIBLE);
                }
                else
                {
                    mark.setVisibility(View.GONE);
                    listen.setVisibility(View.GONE);
                    playback.setVisibility(View.VISIBLE);
                }
                stop.setVisibility(View.GONE);
                clear.setVisibility(View.GONE);

                break;
            case "4":
                //判断是否为当前用户
                if (App.getInstance().getLoginUser().user_phone.equals(response.form_comment_info.user_phone))
                {
                    mark.setVisibility(View.GONE);
                    listen.setVisibility(View.VISIBLE);
                    playback.setVisibility(View.VISIBLE);
                }
                else
                {
                    mark.setVisibility(View.GONE);
                    listen.setVisibility(View.GONE);
                    playback.setVisibility(View.VISIBLE);
                }
                stop.setVisibility(View.GONE);
                clear.setVisibility(View.GONE);

                break;
            // An unknown status hides every button and leaves only the page.
            default:
                stop.setVisibility(View.GONE);
                mark.setVisibility(View.GONE);
                clear.setVisibility(View.GONE);
                listen.setVisibility(View.GONE);
                playback.setVisibility(View.GONE);
                break;

        }

        // ReviewView takes page data, so a ReqPageInfo.Data is assembled from the page info and
        // the single definition in the response, plus the book fields of the homework item.
        ReqPageInfo.Data data = new ReqPageInfo.Data();
        data.form_base_info = new ReqPageInfo.BookInfo();
        data.form_page_info = response.form_page_info;
        data.form_def_list = new ArrayList<>();

        data.form_base_info.form_base_id = homework_item.form_base_id;
        data.form_base_info.form_name = homework_item.form_name;
        data.form_base_info.form_pdf_img_path = homework_item.form_pdf_img_path;
        data.form_def_list.add(response.form_def_info);

        // Every numeric argument is -1 and the remaining one is null; the content view is shown
        // only after the page has been set.
        review.setPageInfo(-1, -1, -1, -1, data, null, -1, -1);
        // 内容页
        state.setViewState(MultiStateView.VIEW_STATE_CONTENT);
    }

    @Override
    public void onResponseError(BaseRequest request)
    {
        // 错误页
        state.setViewState(MultiStateView.VIEW_STATE_ERROR);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
        // The flag is stored at once, so any screen that later reads getSpeed sees the change.
        App.getInstance().setSpeed(isChecked);
    }

    @Override
    public void onStarted()
    {
        // The base marks the start time that onComplete subtracts to get the recording length.
        record_timer.setBase(SystemClock.elapsedRealtime());
        record_timer.start();
        mark.setVisibility(View.GONE);
        stop.setVisibility(View.VISIBLE);

        clear.setVisibility(View.VISIBLE);
        record_content.setVisibility(View.VISIBLE);
    }

    @Override
    public void onComplete(File file)
    {
        // The buttons and overlay return to their pre-recording state before the file is checked,
        // so a failed recording still leaves mark available.
        record_timer.stop();
        stop.setVisibility(View.GONE);
        clear.setVisibility(View.GONE);
        mark.setVisibility(View.VISIBLE);
        record_content.setVisibility(View.INVISIBLE);
        record_drawer.clearCanvas();

        if (file == null || !file.exists())
        {
            App.getInstance().showToast(R.string.homework_record_error);
            return;
        }

        // The length is in milliseconds since onStarted: a base of 100000 and a current time of
        // 145000 give 45000. stop() leaves the base unchanged.
        MarkDialog dialog = new MarkDialog(this, comment_info, file, SystemClock.elapsedRealtime() - record_timer.getBase());
        // When MarkDialog's listener fires, the dialog closes and the activity finishes.
        dialog.setOnMarkListener(() ->
        {
            dialogCancel(dialog);
            finish();
        });
        dialogShow(dialog);
    }

    private void loadData()
    {
        // Every action button is hidden while loading, until onResponse decides again which ones
        // to show.
        stop.setVisibility(View.GONE);
        mark.setVisibility(View.GONE);
        clear.setVisibility(View.GONE);

        listen.setVisibility(View.GONE);
        playback.setVisibility(View.GONE);
        // 加载页
        state.setViewState(MultiStateView.VIEW_STATE_LOADING);
        // Requires a logged-in user, because its user_id is read here; the result arrives in
        // onResponse or onResponseError.
        new ReqHomeworkInfo(new ReqHomeworkInfo.Params(App.getInstance().getLoginUser().user_id, homework_item.comment_id), this, null).request();
    }
}
