/*
 * Lets a student see a comment's score, play its audio and give a star rating that is sent to the
 * server. When the comment status is "4", the dialog is read-only: the divider and cancel button
 * are hidden, the stars are preset from score_fraction and locked, and confirm only closes.
 * Otherwise confirm sends ReqStudentGrade with the login user id, the comment id and the rating
 * while a LoadingDialog is shown. Back and outside touches are disabled, so only the buttons close
 * it.
 */
package com.nordeza.aishufa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.request.ReqHomeworkInfo;
import com.nordeza.aishufa.request.ReqStudentGrade;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.BaseActivity;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

public class GradeDialog extends Dialog implements View.OnClickListener
{
    private ReqHomeworkInfo.CommentInfo comment;
    private SimpleRatingBar             grade;
    private OnGradeListener             onGradeListener;

    public interface OnGradeListener
    {
        void onGrade();
    }

    public GradeDialog(Context context, ReqHomeworkInfo.CommentInfo comment)
    {
        super(context, R.style.Theme_Dialog);
        this.comment = comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_grade);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null)
            {
                wm.getDefaultDisplay().getMetrics(metrics);
                // Width is 45% of the screen width; for example, 1920 pixels gives 864.
                getWindow().getAttributes().width = (int) (metrics.widthPixels * 0.45F);
                getWindow().getAttributes().gravity = Gravity.CENTER;
            }
        }
        ((TextView) findViewById(R.id.score)).setText(getContext().getString(R.string.grade_score, comment.comment_fraction));
        grade = findViewById(R.id.grade);
        if (comment.status.equals("4"))
        {
            findViewById(R.id.divider).setVisibility(View.GONE);
            findViewById(R.id.cancel).setVisibility(View.GONE);
            grade.setRating(comment.score_fraction);
            // Indicator mode makes the rating bar display-only, so the preset score cannot be
            // changed.
            grade.setIndicator(true);
        }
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
                // comment_audio goes to the URL constructor, so it is streamed over HTTP with an
                // empty title.
                PlayerDialog dialog = new PlayerDialog(getContext(), "", comment.comment_audio);
                // Inside a BaseActivity, the player is shown through dialogShow; in any other
                // context, it is shown directly.
                if (getContext() instanceof BaseActivity)
                    ((BaseActivity) getContext()).dialogShow(dialog);
                else
                    dialog.show();
                break;
            case R.id.confirm:
                if (comment.status.equals("4"))
                {
                    cancel();
                    break;
                }
                // The rating is truncated to an int before it is sent; for example, 3.5 stars
                // sends 3.
                new ReqStudentGrade(new ReqStudentGrade.Params(App.getInstance().getLoginUser().user_id,
                        comment.comment_id, (int) grade.getRating()), new BaseResponse<BaseData>()
                {
                    @Override
                    public void onResponse(BaseRequest request, BaseData result)
                    {
                        if ("success".equals(result.return_code))
                        {
                            // When a listener is set, this dialog does not close itself, so
                            // closing is left to the listener.
                            if (onGradeListener != null)
                                onGradeListener.onGrade();
                            else
                                GradeDialog.this.cancel();
                        }
                        else
                            App.getInstance().showToast(result.return_msg);
                    }

                    @Override
                    public void onResponseError(BaseRequest request)
                    {
                        // A transport failure shows a generic error toast and leaves the dialog
                        // open.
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
     * Must be set before confirm succeeds; otherwise the dialog simply cancels itself on success.
     */
    public void setOnGradeListener(OnGradeListener listener)
    {
        onGradeListener = listener;
    }
}
