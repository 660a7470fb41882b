package com.nordeza.aishufa.dialog;

import android.content.Context;

/**
 * The spinner a request shows while it runs, without text.
 */
public class LoadingDialog extends com.nordeza.aishufa.ui.view.LoadingDialog
{
    public LoadingDialog(Context context)
    {
        super(context, null);
    }
}
