/*
 * Popup on the popup_pen_connected layout with one action button and a close icon. The action
 * button calls the optional BtnClick and then dismisses, while the close icon only dismisses.
 */
package com.nordeza.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordeza.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class PenConnectedPopup extends BasePopupWindow {
    private BtnClick btnClick;
    TextView text_start_connect = findViewById(R.id.text_start_connect);
    /**
     * Assigned in the constructor rather than at declaration; both lookups still run after
     * super(context).
     */
    FrameLayout iv_popup_deleted;

    public PenConnectedPopup(Context context) {
        super(context);
        iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
        iv_popup_deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        text_start_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listener first, then dismiss; a null listener leaves only the dismiss.
                if (btnClick != null) {
                    btnClick.click();
                }
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_pen_connected);
    }

    public interface BtnClick {
        void click();
    }

    public PenConnectedPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return PenConnectedPopup.this;
    }
}
