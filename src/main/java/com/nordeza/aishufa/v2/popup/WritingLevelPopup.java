/*
 * Each of the three level TextViews sends its click to pick with a level from 1 to 3. pick passes
 * the level to the BtnClick given through setBtnClick and then dismisses the popup.
 */
package com.nordeza.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nordeza.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * Picks the writing level the scoring uses: 1 入门级, 2 中等级, 3 大师级. A pick is passed to the
 * listener, then the popup closes.
 */
public class WritingLevelPopup extends BasePopupWindow {
    /**
     * Field initializers run right after super(context) returns, before the constructor body
     * attaches the listeners.
     */
    TextView text_level_1 = findViewById(R.id.own_text_level_1);
    TextView text_level_2 = findViewById(R.id.own_text_level_2);
    TextView text_level_3 = findViewById(R.id.own_text_level_3);
    private BtnClick btnClick;

    public WritingLevelPopup(Context context) {
        super(context);
        text_level_1.setOnClickListener(v -> pick(1));
        text_level_2.setOnClickListener(v -> pick(2));
        text_level_3.setOnClickListener(v -> pick(3));
    }

    private void pick(int level) {
        // With no listener set, a pick still closes the popup.
        if (btnClick != null) {
            btnClick.click(level);
        }
        dismiss();
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.own_popup_writing_level);
    }

    //设置按钮接口
    public WritingLevelPopup setBtnClick(BtnClick btnClick) {
        // Returning this lets the setter be chained onto the constructor.
        this.btnClick = btnClick;
        return this;
    }

    public interface BtnClick {
        void click(int level);
    }
}
