/*
 * Two-image chooser: each image reports a fixed type through the optional BtnClick and then closes
 * the popup, type 2 from iv_xiangce and type 1 from iv_xiangji. There is no separate close button.
 */
package com.nordeza.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nordeza.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class UpdateIconPopup extends BasePopupWindow {
    private BtnClick btnClick;

    ImageView iv_xiangce = findViewById(R.id.iv_xiangce);
    ImageView iv_xiangji = findViewById(R.id.iv_xiangji);

    public UpdateIconPopup(Context context) {
        super(context);
        iv_xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the number is passed; what each type means is left to the caller.
                if (btnClick != null) {
                    btnClick.click(2);
                }
                dismiss();
            }
        });

        iv_xiangji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnClick != null) {
                    btnClick.click(1);
                }
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_update_icon);
    }

    public interface BtnClick {
        void click(int type);
    }

    public UpdateIconPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return UpdateIconPopup.this;
    }
}
