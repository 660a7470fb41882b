/*
 * Prompts the user to start connecting the pen. The connect button calls the optional BtnClick and
 * then closes the popup, while the close icon only closes it. setBtnClick returns the popup so the
 * call can be chained.
 */
package com.nordeza.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordeza.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class PenConnectPopup extends BasePopupWindow {
    private BtnClick btnClick;

    ImageView iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
    TextView text_start_connect = findViewById(R.id.text_start_connect);

    public PenConnectPopup(Context context) {
        super(context);
        iv_popup_deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        text_start_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report comes before dismiss(); with no listener set, the button just closes
                // the popup.
                if(btnClick != null){
                    btnClick.click();
                }
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_pen_connect);
    }

    public interface BtnClick {
        void click();
    }

    public PenConnectPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return PenConnectPopup.this;
    }
}
