/*
 * Logout confirmation popup. The close icon and cancel only dismiss it, while confirm calls the
 * BtnClick listener, if set, and then dismisses. The popup does no logout work itself; that is
 * left to the listener.
 */
package com.nordeza.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordeza.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class LogoutPopup extends BasePopupWindow {
    /**
     * Field initializers run after super(context), so these views are looked up from the existing
     * content before the constructor attaches listeners.
     */
    ImageView iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
    TextView text_cancel = findViewById(R.id.text_cancel);
    TextView text_success = findViewById(R.id.text_success);
    private BtnClick btnClick;

    public LogoutPopup(Context context) {
        super(context);

        iv_popup_deleted.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        text_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        text_success.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btnClick != null) {
                    btnClick.click();
                }
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_logout);
    }

    //设置按钮接口
    public LogoutPopup setBtnClick(BtnClick btnClick) {
        // Stores the listener that the handlers read at tap time, and returns this so the call can
        // be chained after the constructor.
        this.btnClick = btnClick;
        return this;
    }

    public interface BtnClick {
        void click();
    }
}
