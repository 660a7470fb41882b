package com.nordeza.aishufa.v2.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class ViewUtil
{
    /**
     * Dims the view while it is pressed. The touch is not consumed, so clicks still arrive.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void onTouchClick(View view)
    {
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.6f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            return false;
        });
    }
}
