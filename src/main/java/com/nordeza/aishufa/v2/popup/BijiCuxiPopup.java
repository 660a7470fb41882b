package com.nordeza.aishufa.v2.popup;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.nordeza.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class BijiCuxiPopup extends BasePopupWindow {
    /**
     * Field initialisers run after super(context) returns and before the constructor body. These
     * lookups therefore need the popup's views to exist once the base constructor finishes.
     */
    TextView text_beginner = findViewById(R.id.text_beginner);
    TextView text_medium = findViewById(R.id.text_medium);
    TextView text_higher = findViewById(R.id.text_higher);
    TextView text_cu = findViewById(R.id.text_cu);
    private BtnClick btnClick;

    public BijiCuxiPopup(Context context) {
        super(context);
        // Stroke widths 0 to 3 over FILL_AND_STROKE make each option's text render progressively
        // heavier. This previews the thickness each option selects.
        TextPaint tp = text_beginner.getPaint();
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        tp.setStrokeWidth(0);
        TextPaint tp1 = text_medium.getPaint();
        tp1.setStyle(Paint.Style.FILL_AND_STROKE);
        tp1.setStrokeWidth(1);
        TextPaint tp2 = text_higher.getPaint();
        tp2.setStyle(Paint.Style.FILL_AND_STROKE);
        tp2.setStrokeWidth(2);
        TextPaint tp3 = text_cu.getPaint();
        tp3.setStyle(Paint.Style.FILL_AND_STROKE);
        tp3.setStrokeWidth(3);

        text_beginner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing and the popup stays open. Dismissal
                // happens only after the callback runs.
                if (btnClick != null) {
                    // Codes 1 to 4 go from thinnest to thickest, and each is sent together with
                    // its label.
                    btnClick.click(1, "极细");
                    dismiss();
                }
            }
        });
        text_medium.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btnClick != null) {
                    btnClick.click(2, "细");
                    dismiss();
                }
            }
        });
        text_higher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btnClick != null) {
                    btnClick.click(3, "适中");
                    dismiss();
                }
            }
        });
        text_cu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btnClick != null) {
                    btnClick.click(4, "粗");
                    dismiss();
                }
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_biji_cuxi);
    }

    //设置按钮接口
    public BijiCuxiPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    /**
     * Receives the thickness code (1 to 4) and its display label.
     */
    public interface BtnClick {
        void click(int number, String name);
    }
}
