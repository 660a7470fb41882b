package com.nordeza.aishufa.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nordeza.aishufa.R;

/**
 * A spinner with a line of text under it. Back closes it; a touch outside does not.
 */
public class LoadingDialog extends Dialog {

    private final TextView content;

    public LoadingDialog(Context context, String content) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.own_dialog_loading);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        this.content = findViewById(R.id.own_loading_content);
        setContent(content);
    }

    /** Changes the text; with no text only the spinner shows. */
    public void setContent(String content) {
        this.content.setText(content);
        this.content.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }
}
