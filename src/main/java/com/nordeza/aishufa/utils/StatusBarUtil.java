/*
 * Pushes a view down by the status bar's height so content laid out under a transparent status bar
 * is not covered by it.
 */
package com.nordeza.aishufa.utils;

import android.view.View;
import android.view.ViewGroup;

public class StatusBarUtil
{
    /**
     * Moves a view drawn under the status bar down by the status bar's height.
     */
    public static void addViewOffset(View view)
    {
        // Layout params without margins have nothing to shift, so such views are left as they are.
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))
            return;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The height is added to the existing margin, so calling this twice on one view moves it
        // down twice.
        params.topMargin += getStatusBarHeight(view);
        view.setLayoutParams(params);
    }

    private static int getStatusBarHeight(View view)
    {
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the platform has no status_bar_height dimension, the offset is 0 and the view does
        // not move.
        return id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
    }
}
