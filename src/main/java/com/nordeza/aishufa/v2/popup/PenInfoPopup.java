/*
 * Shows the connected pen's name, address and battery level, read from the App singleton once when
 * the popup is built, so later changes do not show while it is open. The action button calls the
 * optional BtnClick and dismisses, while the close icon only dismisses.
 */
package com.nordeza.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.word.App;

import razerdp.basepopup.BasePopupWindow;

public class PenInfoPopup extends BasePopupWindow {
    private BtnClick btnClick;
    TextView text_start_connect = findViewById(R.id.text_start_connect);
    TextView text_info = findViewById(R.id.text_info);
    FrameLayout iv_popup_deleted;

    public PenInfoPopup(Context context) {
        super(context);
        // text_pen_info is formatted with three arguments in this order: device name, device
        // address, pen battery.
        String info = context.getString(R.string.text_pen_info,
                App.getInstance().getDeviceName(),
                App.getInstance().getDeviceAddress(),
                App.getInstance().getPenBattery());
        // The percent sign is appended after formatting, so it follows the whole formatted string.
        text_info.setText(info+"%");
        text_start_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnClick != null){
                    btnClick.click();
                }
                dismiss();
            }
        });
        iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
        iv_popup_deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_pen_info);
    }

    public interface BtnClick {
        void click();
    }

    public PenInfoPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return PenInfoPopup.this;
    }
}
