/*
 * Confirmation popup for clearing a cache. The close icon and cancel only dismiss it, while
 * confirm calls the BtnClick listener, if one is set, and then dismisses. setBtnClick returns the
 * popup so the call can be chained before showing.
 */
package com.nordeza.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordeza.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class ClearCachePopup extends BasePopupWindow {
    /**
     * Looked up in field initializers, which run after super(context) and before the constructor
     * body wires up the listeners.
     */
    ImageView iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
    TextView text_cancel = findViewById(R.id.text_cancel);
    TextView text_success = findViewById(R.id.text_success);
    private BtnClick btnClick;

    public ClearCachePopup(Context context) {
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
                // Placed after the null check, so confirm closes the popup whether or not a
                // listener was set.
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_clear_cache);
    }

    //设置按钮接口
    public ClearCachePopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    public interface BtnClick {
        void click();
    }
}
