/*
 * Builds a dialog from its layout with the caller's title, terms text and button labels, and
 * passes button taps on to a ClickInterface. The listener is read only when a button is tapped, so
 * it can be set after construction; until it is set, taps do nothing. Neither button handler
 * dismisses the dialog; the listener must do so.
 */
package com.nordeza.aishufa.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.nordeza.aishufa.R;

/**
 * The terms prompt: a title, the terms text (its links can be tapped) and two buttons.
 */
public class PrivacyDialog extends Dialog {

    private ClickInterface clickListener;

    public PrivacyDialog(Context context, String title, SpannableStringBuilder content, String confirm, SpannableStringBuilder cancel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.own_dialog_privacy);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The width is 85% of the screen width, e.g. 918 pixels on a 1080-pixel screen, and the
        // height follows the content.
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.own_privacy_title)).setText(title);
        TextView text = findViewById(R.id.own_privacy_content);
        text.setText(content);
        // Without a link movement method, clickable spans in the terms text would show but not
        // react to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        TextView confirmView = findViewById(R.id.own_privacy_confirm);
        confirmView.setText(confirm);
        confirmView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.doCofirm();
            }
        });
        TextView cancelView = findViewById(R.id.own_privacy_cancel);
        cancelView.setText(cancel);
        cancelView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.doCancel();
            }
        });
    }

    public void setClickListener(ClickInterface clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickInterface {
        void doCofirm();

        void doCancel();
    }
}
