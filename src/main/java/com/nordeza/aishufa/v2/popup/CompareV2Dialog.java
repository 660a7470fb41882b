/*
 * Shows a comparison dialog. It fills a score, a star rating and four HTML feedback texts from
 * data, draws the compare data in two CompareViews, and speaks a summary. The summary goes to a
 * TTS request through MainVM, and on success the returned audio URL is played through the shared
 * AudioUtils player. Closing the dialog by any dismiss stops that player, so speech does not
 * outlive the dialog.
 */
package com.nordeza.aishufa.v2.popup;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordeza.aishufa.R;
import com.nordeza.aishufa.request.ReqPageInfo;
import com.nordeza.aishufa.request.ReqStrokeScore1;
import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.requestNet.DesCallBack;
import com.nordeza.aishufa.requestNet.MainVM;
import com.nordeza.aishufa.v2.bean.TTSAudioBean;
import com.nordeza.aishufa.v2.utils.AudioUtils;
import com.nordeza.aishufa.v2.utils.TprUtil;
import com.nordeza.aishufa.widget.CompareView;

import kotlin.random.Random;

import per.wsj.library.AndRatingBar;

public class CompareV2Dialog extends Dialog implements CompareView.OnFinishedListener {

    private Context mContext;
    private ReqPageInfo.RangeInfo range;
    private ReqStrokeScore1.RangeInfo compare;
    private ReqStrokeScore1.Data data;
    private MediaPlayer mMediaPlayer;

    /**
     * data must be non-null, because form_range_info is read here. A null form_range_info fails
     * later, in onCreate.
     */
    public CompareV2Dialog(Context context, ReqPageInfo.RangeInfo range, ReqStrokeScore1.Data data) {
        super(context, R.style.Theme_Dialog);
        this.mContext = context;
        this.range = range;
        compare = data.form_range_info;
        this.data = data;
    }

    /**
     * 横评弹窗
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_v2_compare);
        if (getWindow() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(metrics);
                // Height is 90% of the shorter screen side and width is the full screen width. On
                // a 1080 by 2340 screen that gives 1080 wide by 972 high.
                int height = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.9f);
                getWindow().getAttributes().height = height;
                getWindow().getAttributes().width = metrics.widthPixels;
                getWindow().getAttributes().gravity = Gravity.CENTER;
            }
        }
        findViewById(R.id.iv_compare_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss here is the override below, which stops audio before closing.
                cancel();
                dismiss();
            }
        });


        // The sizes are discarded. The effect is that a null coordinate list throws here, before
        // any view is filled.
        compare.model_coordinate_list.size();
        compare.coordinate_list.size();

        TextView score = findViewById(R.id.score);
        TextView amount = findViewById(R.id.amount);
        ImageView iv_gif = findViewById(R.id.image_gif);
        Glide.with(mContext).load(R.mipmap.iv_fenshu_g).into(iv_gif);
        // Each feedback text is set only when its message object exists. Otherwise the view keeps
        // its layout text, which the spoken summary then reads.
        if (data.getZm_msg() != null) {
            amount.setText(Html.fromHtml(data.getZm_msg().getMessage()));
        }
        TextView sequence = findViewById(R.id.sequence);
        if (data.getBs_msg() != null) {
            sequence.setText(Html.fromHtml(data.getBs_msg().getMessage()));
        }
        // A count_fraction of -1 is shown as 0; any other value, such as 85, is shown as is.
        score.setText(getContext().getString(R.string.review_score, compare.count_fraction == -1 ? 0 : compare.count_fraction));
        TextView message = findViewById(R.id.message);
        if (data.getBh_msg() != null) {
            message.setText(Html.fromHtml(data.getBh_msg().getMessage()));
        }
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView zixin = findViewById(R.id.zixin);
        if (data.getZx_msg() != null) {
            zixin.setText(Html.fromHtml(data.getZx_msg().getMessage()));
        }

        // Scores of 30 or more get the full spoken review. Lower scores, including -1, get one
        // fixed sentence instead.
        if (compare.count_fraction >= 30) {
            // nextInt(7) yields 0 to 6, so star5, star4 and star3 each need at least 7 entries.
            // Any star value other than 5 or 4 uses star3.
            int i = Random.Default.nextInt(7);
            String msgStar = "";
            if (data.getStar() == 5) {
                msgStar = Api.star5[i];
            } else if (data.getStar() == 4) {
                msgStar = Api.star4[i];
            } else {
                msgStar = Api.star3[i];
            }
            // Built from the views' displayed text, so the HTML has already been reduced to plain
            // text. The pause markers separate the star line from the four feedback parts.
            String msg = msgStar + "<pause type=#2>看字面：<pause type=#3>" + amount.getText().toString() + "<pause type=#2>看笔顺：<pause type=#3>" + sequence.getText().toString() + "<pause type=#2>看笔画长短：<pause type=#3>" + message.getText().toString() + "<pause type=#2>看字形：<pause type=#3>" + zixin.getText().toString();
            // A nonzero min_fraction_number appends a reminder about the stroke marked in red.
            if (compare.min_fraction_number != 0) {
                msg += "，还要注意一下本次书写标红的一笔哦";
            }

            getTTS_MP3(msg);
        } else {

            getTTS_MP3("你好像没有认真写，没办法点评哦");
        }

        AndRatingBar mRatingBar = findViewById(R.id.and_ratin);
        // Both are set to the star value, so every shown star is filled; a star value of 0 shows
        // none.
        mRatingBar.setNumStars(data.getStar());
        mRatingBar.setRating(data.getStar());


        zixin.setMovementMethod(ScrollingMovementMethod.getInstance());

        CompareView iv_standard = findViewById(R.id.compare);
        CompareView iv_handwriting = findViewById(R.id.compare_user);
        // Both views get the same range and compare data, but only the user view draws lines.
        // Tapping either view toggles drawing in both, so they stay in step.
        iv_standard.setDrawLine(false);
        iv_standard.setOnFinishedListener(this);
        iv_standard.startCompare(range, compare);
        iv_standard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_standard.changeDraw();
                iv_handwriting.changeDraw();
            }
        });
        iv_handwriting.setDrawLine(true);
        iv_handwriting.setOnFinishedListener(this);
        iv_handwriting.startCompare(range, compare);
        iv_handwriting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_standard.changeDraw();
                iv_handwriting.changeDraw();
            }
        });


    }

    private void getTTS_MP3(String txt) {
        // The text is sent together with its TprUtil signature, and the result arrives in the
        // callback.
        MainVM.INSTANCE.requestTTSMp3(txt, TprUtil.sign(txt), new DesCallBack<TTSAudioBean>() {
            @Override
            public void success(TTSAudioBean bean) {
                if (bean != null && bean.result != null && bean.result.audioUrl != null) {
                    // The response can arrive after the dialog has closed, so audio plays only
                    // while the dialog is still showing.
                    if (isShowing()) {
                        startPlaying(Uri.parse(bean.result.audioUrl));
                    }
                }
            }

            // Failures are ignored: no audio plays and nothing is shown.
            @Override
            public void failed(Throwable throwable) {
            }
        });
    }

    @Override
    public void onFinished() {

    }

    private void startPlaying(Uri uri) {
        AudioUtils.INSTANCE.openAssetMusics(getContext(), uri);
    }

    public void pause() {
        AudioUtils.INSTANCE.stopPlaying();
    }

    public void play() {
        AudioUtils.INSTANCE.stopPlaying();
    }

    @Override
    public void dismiss() {
        // Stops the shared player before closing. This covers the close button and any other path
        // that dismisses the dialog.
        AudioUtils.INSTANCE.stopPlaying();
        super.dismiss();
    }
}
