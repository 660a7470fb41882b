/*
 * Shows the dialog_photo layout as a full-width dialog anchored to the bottom of the screen;
 * back-key cancel is disabled in the constructor. No click handling is set up here.
 */
package com.nordeza.aishufa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordeza.aishufa.R;

public class PhotoDialog extends Dialog
{
    private LayoutInflater inflater;

    public PhotoDialog(Context context)
    {
        super(context, R.style.Theme_Dialog_Bottom);
        setCancelable(false);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The FrameLayout only serves as the parent for inflation, so the layout's root parameters
        // are resolved. Because attachToRoot is false, it is never shown.
        FrameLayout layout = new FrameLayout(getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(inflater.inflate(R.layout.dialog_photo, layout, false));
        if (getWindow() != null)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Width is the full screen width, and the layout sets the height.
            getWindow().getAttributes().width = metrics.widthPixels;
            getWindow().getAttributes().gravity = Gravity.BOTTOM;
        }
    }
}
