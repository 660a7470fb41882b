/*
 * Low-battery notice that reuses the popup_pen_connected layout. The constructor fills in the
 * title, a message formatted from the given battery value and the button label. Both the button
 * and the close icon only dismiss the popup, and with no listener interface the caller is not told
 * how it closed.
 */
package com.nordeza.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordeza.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class PenDianliangPopup extends BasePopupWindow {
    FrameLayout iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
    TextView text_title = findViewById(R.id.text_title);
    TextView tex_content = findViewById(R.id.tex_content);
    TextView text_start_connect = findViewById(R.id.text_start_connect);

    /**
     * The battery value is used only for the message text; no range is checked here.
     */
    public PenDianliangPopup(Context context, int battery) {
        super(context);
        text_title.setText("电量不足");
        // battery_message is formatted with battery as its only argument.
        tex_content.setText(context.getString(R.string.battery_message, battery));
        text_start_connect.setText("知道啦");
        iv_popup_deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        text_start_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_pen_connected);
    }
}
