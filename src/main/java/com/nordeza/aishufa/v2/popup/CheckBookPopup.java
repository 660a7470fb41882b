/*
 * Asks the user to confirm a jump to the section named by bookType. Confirming passes that same
 * bookType to the BtnClick listener and closes the popup; cancel only closes it.
 */
package com.nordeza.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nordeza.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class CheckBookPopup extends BasePopupWindow {
    TextView text_success, text_cancel;
    TextView tex_content;
    TextView text_title;
    private BtnClick btnClick;

    public CheckBookPopup(Context context, int bookType) {
        super(context);
        // Types 2 and 4 share one label. Any other unlisted bookType matches no case, so name
        // stays empty and the sentence shows no section name. For example, bookType 3 puts the
        // third label into the content text.
        String name = "";
        switch (bookType) {
            case 1:
                name = "同步练习";
                break;
            case 2:
            case 4:
                name = "笔画偏旁";
                break;
            case 3:
                name = "一字一练";
                break;
        }
        text_success = findViewById(R.id.text_success);
        text_cancel = findViewById(R.id.text_cancel);
        text_title = findViewById(R.id.text_title);
        tex_content = findViewById(R.id.tex_content);
        text_title.setText("跳转确认");
        tex_content.setText("即将跳转到" + name + "哦，请确定是否前往？");

        text_success.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btnClick != null) {
                    // bookType is the constructor parameter captured by the handler, so the
                    // callback receives exactly the value the message was built from.
                    btnClick.click(bookType);
                }
                // This runs outside the null check, so confirming always closes the popup, even
                // with no listener set.
                dismiss();
            }
        });
        text_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_check_book);
    }

    //设置按钮接口
    public CheckBookPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return this;
    }

    public interface BtnClick {
        void click(int bookType);
    }
}
