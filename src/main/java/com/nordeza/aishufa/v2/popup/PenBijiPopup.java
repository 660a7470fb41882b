/*
 * Two-step popup shown with an animated tip image. The first button swaps the content text, sets
 * the step number to 2 and reveals the cancel and confirm buttons. Confirm then reports through
 * the optional BtnClick and closes. The close icon and cancel both close without a report.
 */
package com.nordeza.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordeza.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class PenBijiPopup extends BasePopupWindow {
    private BtnClick btnClick;

    FrameLayout iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
    TextView text_cancel = findViewById(R.id.text_cancel);
    TextView text_success = findViewById(R.id.text_success);
    TextView text_content = findViewById(R.id.text_content);
    TextView text_num = findViewById(R.id.text_num);
    ImageView image_tips = findViewById(R.id.image_tips);
    TextView text_start_connect;

    public PenBijiPopup(Context context) {
        super(context);
        // Glide loads the animated mipmap into the tip image after the field lookups have already
        // run.
        Glide.with(context).load(R.mipmap.gif_biji).into(image_tips);
        text_start_connect = findViewById(R.id.text_start_connect);
        iv_popup_deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        text_start_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start button is hidden for good, so this step change can happen only once
                // per popup.
                text_start_connect.setVisibility(View.GONE);
                text_cancel.setVisibility(View.VISIBLE);
                text_success.setVisibility(View.VISIBLE);
                text_num.setText("2");
                text_content.setText("由于握笔姿势的不同，练字笔迹可能会有偏移，请提前校准保证良好的体验哦~");

            }
        });

        text_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss(), while the popup is still showing; with no
                // listener set, confirm only closes it.
                if (btnClick != null) {
                    btnClick.click();
                }
                dismiss();
            }
        });

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_pen_biji);
    }

    public interface BtnClick {
        void click();
    }

    public PenBijiPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return PenBijiPopup.this;
    }
}
