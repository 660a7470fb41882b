/*
 * Uses the same flow as the cache-clearing popup, over the popup_clear_handwriting layout. The
 * close icon and cancel dismiss it, and confirm notifies the BtnClick listener, if set, before
 * dismissing. The class clears nothing itself; that is left to the listener.
 */
package com.nordeza.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordeza.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * 清除手写板的弹窗
 */
public class ClearHandwritingPopup extends BasePopupWindow {
    /**
     * These initializers run after super(context), so the views must come from content that
     * already exists by then.
     */
    ImageView iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
    TextView text_cancel = findViewById(R.id.text_cancel);
    TextView text_success = findViewById(R.id.text_success);
    private BtnClick btnClick;

    public ClearHandwritingPopup(Context context) {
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
        return createPopupById(R.layout.popup_clear_handwriting);
    }

    //设置按钮接口
    public ClearHandwritingPopup setBtnClick(BtnClick btnClick) {
        // The handlers read btnClick when tapped, so setting it any time before a tap takes
        // effect. Returns this for chaining.
        this.btnClick = btnClick;
        return this;
    }

    public interface BtnClick {
        void click();
    }
}
