/*
 * Popup for editing a name. The confirm button passes the typed text to the optional BtnClick and
 * closes, but only when the length is within bounds. The close icon and cancel both close without
 * a report.
 */
package com.nordeza.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordeza.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class UpdateNamePopup extends BasePopupWindow {
    private BtnClick btnClick;

    ImageView iv_popup_deleted = findViewById(R.id.iv_popup_deleted);
    TextView text_cancel = findViewById(R.id.text_cancel);
    TextView text_success = findViewById(R.id.text_success);
    EditText edit_name = findViewById(R.id.edit_name);

    public UpdateNamePopup(Context context) {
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

                // Accepts 2 to 10 characters inclusive: a 2- or 10-character name passes, while 1
                // or 11 characters return silently with the popup still open. Length counts UTF-16
                // chars, so each common Chinese character counts as one.
                if(edit_name.getText().length() < 2 || edit_name.getText().length()>10){
                    return;
                }
                if (btnClick != null) {
                    // The text is not trimmed, so leading and trailing spaces count toward the
                    // length and reach the listener.
                    btnClick.click(edit_name.getText().toString());
                }
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_update_name);
    }

    public interface BtnClick {
        void click(String name);
    }

    public UpdateNamePopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return UpdateNamePopup.this;
    }
}
