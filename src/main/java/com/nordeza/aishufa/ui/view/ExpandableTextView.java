package com.nordeza.aishufa.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordeza.aishufa.R;

/**
 * A text shown collapsed to a few lines, with a toggle under it to show all of it. The toggle only
 * appears when the text is longer than that.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_COLLAPSED_LINES = 3;

    private final TextView text;
    private final TextView toggle;
    private boolean collapsed = true;
    private OnExpandStateChangeListener listener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.own_view_expandable_text, this);
        text = findViewById(R.id.own_expandable_text);
        toggle = findViewById(R.id.own_expand_collapse);
        toggle.setOnClickListener(this);
    }

    /** Shows the text collapsed. */
    public void setText(CharSequence content) {
        collapsed = true;
        toggle.setText(R.string.own_expand);
        text.setMaxLines(Integer.MAX_VALUE);
        text.setText(content);
        // The line count is known once the text has been laid out.
        text.post(() -> {
            boolean longer = text.getLineCount() > MAX_COLLAPSED_LINES;
            toggle.setVisibility(longer ? VISIBLE : GONE);
            if (longer && collapsed) {
                text.setMaxLines(MAX_COLLAPSED_LINES);
            }
        });
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        text.setMaxLines(collapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        toggle.setText(collapsed ? R.string.own_expand : R.string.own_collapse);
        if (listener != null) {
            listener.onExpandStateChanged(text, !collapsed);
        }
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.listener = listener;
    }

    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }
}
