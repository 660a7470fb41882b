/*
 * Shows the dialog_view layout as a popup with no buttons or callbacks; callers decide when to
 * show and dismiss it.
 */
package com.nordeza.aishufa.v2.popup;

import android.content.Context;
import android.view.View;

import com.nordeza.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * 加载框弹窗
 */
public class LoadingPopup extends BasePopupWindow {
    public LoadingPopup(Context context) {
        super(context);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_view);
    }
}
