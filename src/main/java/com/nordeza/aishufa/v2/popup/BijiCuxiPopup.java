/*
 * Offers four text options, each drawn with a heavier stroke than the last. A tap reports the
 * option to a BtnClick listener as a number from 1 to 4 plus its label, then closes the popup. The
 * listener is supplied afterward through setBtnClick, and the handlers read it at tap time.
 */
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
     * Field initializers run right after super(context) returns and before the constructor body.
     * These lookups therefore rely on the content view from onCreateContentView already being in
     * place.
     */
    TextView text_beginner = findViewById(R.id.text_beginner);
    TextView text_medium = findViewById(R.id.text_medium);
    TextView text_higher = findViewById(R.id.text_higher);
    TextView text_cu = findViewById(R.id.text_cu);
    private BtnClick btnClick;

    public BijiCuxiPopup(Context context) {
        super(context);
        // FILL_AND_STROKE with widths 0, 1, 2 and 3 makes each label's text progressively bolder,
        // previewing the thickness it stands for. Width 0 draws a hairline.
        TextPaint beginnerPaint = text_beginner.getPaint();
        beginnerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        beginnerPaint.setStrokeWidth(0);
        TextPaint mediumPaint = text_medium.getPaint();
        mediumPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mediumPaint.setStrokeWidth(1);
        TextPaint higherPaint = text_higher.getPaint();
        higherPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        higherPaint.setStrokeWidth(2);
        TextPaint cuPaint = text_cu.getPaint();
        cuPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cuPaint.setStrokeWidth(3);

        text_beginner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The report and the dismiss both sit inside the null check, so with no listener
                // set a tap does nothing and the popup stays open.
                if (btnClick != null) {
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
     * number runs from 1 to 4 in the same order as the stroke widths, thinnest to thickest.
     */
    public interface BtnClick {
        void click(int number, String name);
    }
}
