/*
 * Lets a teacher replay a recorded audio file, choose a star rating and submit both as a mark on a
 * comment. The dialog cannot be dismissed by back or outside touch, so only its three buttons act.
 * Confirm sends ReqTeacherMark with the login user id, the comment id, the truncated rating, null,
 * the file and the time in whole seconds, while a LoadingDialog is shown. On success it notifies
 * the listener or closes itself; on failure it shows a toast and stays open.
 */
package com.nordeza.aishufa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.request.ReqHomeworkInfo;
import com.nordeza.aishufa.request.ReqTeacherMark;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.BaseActivity;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.io.File;

public class MarkDialog extends Dialog implements View.OnClickListener
{
    private ReqHomeworkInfo.CommentInfo comment;
    private SimpleRatingBar             grade;
    /**
     * The local recording is played back on request and uploaded with the mark.
     */
    private File                        file;
    /**
     * Held in milliseconds and converted on submit by integer division; for example, 12500 becomes
     * 12.
     */
    private long                        time;
    private OnMarkListener              onMarkListener;

    public interface OnMarkListener
    {
        void onMark();
    }

    public MarkDialog(Context context, ReqHomeworkInfo.CommentInfo comment, File file, long time)
    {
        super(context, R.style.Theme_Dialog);
        this.comment = comment;
        this.file = file;
        this.time = time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mark);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null)
            {
                wm.getDefaultDisplay().getMetrics(metrics);
                // Width is 45% of the screen width, centred, with the layout deciding the height.
                getWindow().getAttributes().width = (int) (metrics.widthPixels * 0.45F);
                getWindow().getAttributes().gravity = Gravity.CENTER;
            }
        }
        grade = findViewById(R.id.grade);
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.play:
                // The File constructor reads the recording from local storage instead of over
                // HTTP.
                PlayerDialog dialog = new PlayerDialog(getContext(), "", file);
                // Inside a BaseActivity, the player is shown through dialogShow; in any other
                // context, it is shown directly.
                if (getContext() instanceof BaseActivity)
                    ((BaseActivity) getContext()).dialogShow(dialog);
                else
                    dialog.show();
                break;
            case R.id.confirm:
                // The rating is cast to int, so fractional stars are truncated, and the fourth
                // argument is always null here.
                new ReqTeacherMark(new ReqTeacherMark.Params(App.getInstance().getLoginUser().user_id,
                        comment.comment_id, (int) grade.getRating(), null, file, (int) (time / 1000)),
                        new BaseResponse<BaseData>()
                        {
                            @Override
                            public void onResponse(BaseRequest request, BaseData result)
                            {
                                if ("success".equals(result.return_code))
                                {
                                    // With a listener set, closing the dialog is left to that
                                    // listener.
                                    if (onMarkListener != null)
                                        onMarkListener.onMark();
                                    else
                                        MarkDialog.this.cancel();
                                }
                                else
                                    App.getInstance().showToast(result.return_msg);
                            }

                            @Override
                            public void onResponseError(BaseRequest request)
                            {
                                // A transport failure shows a generic error toast and leaves the
                                // dialog open.
                                App.getInstance().showToast(R.string.request_error);
                            }
                        }, new LoadingDialog(getContext())).request();
                break;
            case R.id.cancel:
                cancel();
                break;
        }
    }

    /**
     * Must be set before a successful submit; otherwise the dialog just cancels itself.
     */
    public void setOnMarkListener(OnMarkListener listener)
    {
        onMarkListener = listener;
    }
}
