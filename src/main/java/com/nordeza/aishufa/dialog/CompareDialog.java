/*
 * Shows a user's written character beside a model one, using a page range and a scoring result.
 * onCreate sizes the window to a 2:1 box based on the shorter screen side. It then fills in text
 * for the stroke counts, the sequence status, the score and a trimmed error message, and starts
 * two CompareView instances on the same range and result. Error backgrounds mark a stroke-count
 * mismatch or a sequence status other than "success". Completion callbacks from both views arrive
 * at this dialog.
 */
package com.nordeza.aishufa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.request.ReqPageInfo;
import com.nordeza.aishufa.request.ReqStrokeScore1;
import com.nordeza.aishufa.widget.CompareView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompareDialog extends Dialog implements CompareView.OnFinishedListener
{
    private       Context                         mContext;
    private       ReqPageInfo.RangeInfo           range;
    private       ReqStrokeScore1.RangeInfo       compare;
    private       ReqStrokeScore1.Data            data;

    public CompareDialog(Context context, ReqPageInfo.RangeInfo range, ReqStrokeScore1.Data data)
    {
        super(context, R.style.Theme_Dialog);
        this.mContext = context;
        this.range = range;
        // The comparison block is taken from data here, so data must be non-null when the dialog
        // is built.
        this.compare = data.form_range_info;
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_compare);
        if (getWindow() != null)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null)
            {
                wm.getDefaultDisplay().getMetrics(metrics);
                // The height is 82% of the shorter screen side and the width is twice that. On a
                // 1920x1080 screen, size is 885, giving a window 885 high and 1770 wide.
                int size = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.82F);
                getWindow().getAttributes().height = size;
                getWindow().getAttributes().width = 2 * size;
                getWindow().getAttributes().gravity = Gravity.CENTER;
            }
        }
        findViewById(R.id.iv_compare_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CompareDialog.this.cancel();
            }
        });

        // Model and user coordinate counts are shown together. Any difference, such as 5 against
        // 4, paints the amount label with the error colour.
        int modelCount = compare.model_coordinate_list.size();
        int userCount = compare.coordinate_list.size();
        TextView tvscore = findViewById(R.id.score);
        TextView amount = findViewById(R.id.amount);
        TextView amount_label = findViewById(R.id.amount_label);
        amount.setText(mContext.getString(R.string.tv_compare_amount,modelCount,userCount));
        if (modelCount != userCount)
            amount_label.setBackgroundResource(R.color.compare_error);
        TextView sequence = findViewById(R.id.sequence);
        TextView sequence_label = findViewById(R.id.sequence_label);
        // Without bs_msg, the sequence text and its label keep whatever the layout defines.
        if (data.getBs_msg() != null)
        {
            if (!"success".equals(data.getBs_msg().getStatus()))
            {
                sequence_label.setBackgroundResource(R.color.compare_error);
            }
            sequence.setText(data.getBs_msg().getMessage());
        }

        // A count_fraction of -1 is shown as a score of 0.
        tvscore.setText(getContext().getString(R.string.review_score, compare.count_fraction == -1 ? 0 : compare.count_fraction));
        TextView message = findViewById(R.id.message);
        TextView message_label = findViewById(R.id.message_label);
        // errorStr stays empty unless error_info contains "AI" and both an "A" past index 0 and a
        // full stop after it are found. Otherwise the message shows nothing and the label takes the
        // success colour.
        String errorStr = "";
        // Remove the text from just before the first "A" up to the first full stop after it
        if (this.compare!=null && this.compare.error_info!=null && this.compare.error_info.contains("AI")){
            Matcher stopMatcher = Pattern.compile("。").matcher(this.compare.error_info);
            int stopIndex = 0;
            int aIndex = 0;
            // The search for the full stop starts at the first "A". If none is found, stopIndex
            // stays 0.
            if(stopMatcher.find(this.compare.error_info.indexOf("A"))){
                stopIndex=stopMatcher.start();
            }
            else {
                System.out.println("null");
            }
            Matcher aMatcher = Pattern.compile("A").matcher(this.compare.error_info);
            if(aMatcher.find()){
                aIndex=aMatcher.start();
            }
            else {
                System.out.println("null");
            }
            // Zero doubles as "not found", so an "A" at index 0 also skips the trimming.
            if(stopIndex!=0 && aIndex!=0){
                // The cut starts one character before the "A" and stops just before the full stop.
                // For "abAI12。cd", aIndex is 2 and stopIndex is 6, so "bAI12" is removed and the
                // result is "a。cd". replace drops every occurrence of that text.
                String temp = this.compare.error_info.substring(aIndex-1,stopIndex);
                errorStr = this.compare.error_info.replace(temp,"");
            }
        }
        // When the trimmed text has this marker, a fixed lead sentence replaces everything before
        // the analysis heading, if there is one, and the label keeps its error background.
        if(errorStr.contains("红色")){
            if (errorStr.contains("笔迹分析"))
                errorStr = "红色显示的一笔，偏差最大。" + errorStr.substring(errorStr.indexOf("笔迹分析"));
        }else{
            message_label.setBackgroundResource(R.color.compare_success);
        }
        message.setText( errorStr);
        // Makes long messages scroll inside the TextView instead of being clipped.
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
        // A perfect score of 100 overrides whatever message text was set above.
        if(compare.count_fraction == 100)
            message.setText("正确");
        CompareView standard = findViewById(R.id.compare);
        CompareView user = findViewById(R.id.compare_user);
        // The model view draws without lines and the user view draws with them. Both are fed the
        // same range and comparison data.
        standard.setDrawLine(false);
        standard.setOnFinishedListener(this);
        standard.startCompare(range, compare);

        user.setDrawLine(true);
        user.setOnFinishedListener(this);
        user.startCompare(range, compare);
    }

    /**
     * Completion from either CompareView needs no action in this dialog.
     */
    @Override
    public void onFinished()
    {
    }
}
