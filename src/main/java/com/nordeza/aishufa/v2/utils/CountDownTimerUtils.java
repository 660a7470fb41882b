package com.nordeza.aishufa.v2.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a button-like TextView: while running it reads label(seconds left) and takes no
 * clicks; at the end it shows finishText and is clickable again.
 */
public class CountDownTimerUtils extends CountDownTimer
{
    private final TextView textView;
    private final String label;
    private final String finishText;

    public CountDownTimerUtils(TextView textView, String label, String finishText, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.label = label;
        this.finishText = finishText;
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        textView.setClickable(false);
        textView.setText(label + "(" + (millisUntilFinished / 1000) + ")");
    }

    @Override
    public void onFinish()
    {
        textView.setText(finishText);
        textView.setClickable(true);
    }
}
