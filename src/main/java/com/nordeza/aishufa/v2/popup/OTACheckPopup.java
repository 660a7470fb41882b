/*
 * Shows the progress of a pen firmware update in a popup whose text, progress bar and buttons the
 * caller switches through start(), setPb(), setUpgrade(), setSuccess() and setFail(). The expected
 * order is start(), then progress updates, then setSuccess() or setFail(). The isSuccess flag
 * decides what the main button does. After success it reports type 2 and closes. Otherwise it
 * reports type 1 and leaves the popup open, so a retry can reuse the same popup.
 */
package com.nordeza.aishufa.v2.popup;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordeza.aishufa.R;

import razerdp.basepopup.BasePopupWindow;

public class OTACheckPopup extends BasePopupWindow {
    private BtnClick btnClick;
    /**
     * Stays false until setSuccess(), and nothing resets it, so once it is true the main button
     * always closes the popup.
     */
    private boolean isSuccess = false;

    /**
     * Field initializers run right after super(context) returns, so these lookups happen before
     * the constructor body attaches listeners.
     */
    TextView text_success = findViewById(R.id.text_success);
    TextView text_colse = findViewById(R.id.text_colse);
    ProgressBar pb_ota = findViewById(R.id.pb_ota);
    TextView tex_content = findViewById(R.id.tex_content);

    public OTACheckPopup(Context context) {
        super(context);
        text_success.requestFocus();
        text_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 is the pre-success (retry) press and leaves the popup showing; type 2
                // closes after success. A null listener only skips the report.
                if (isSuccess) {
                    if (btnClick != null) {
                        btnClick.click(2);
                    }
                    dismiss();
                } else {
                    if (btnClick != null) {
                        btnClick.click(1);
                    }
                }
            }
        });
        text_colse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface BtnClick {
        void click(int type);
    }

    public void start() {
        // Both buttons are hidden while the update runs; only setSuccess() or setFail() make them
        // visible again.
        text_success.setVisibility(View.GONE);
        text_colse.setVisibility(View.GONE);
        tex_content.setText("更新固件中,请不要进行书写和断开智能笔操作。");
        pb_ota.setVisibility(View.VISIBLE);
    }

    /**
     * The value goes straight to the bar with no clamping; the bar's range comes from the layout.
     */
    public void setPb(int progress) {
        pb_ota.setProgress(progress);
    }

    public void setUpgrade() {
        tex_content.setText("固件正在升级中,智能笔会自动断开，请不要进行书写和断开智能笔操作,稍等1分钟...");
    }

    public void setSuccess() {
        isSuccess = true;
        tex_content.setText("固件更新已完成，请关闭书法后重新进入即可使用最新固件");
        text_success.setText("立即关闭");
        pb_ota.setVisibility(View.GONE);
        text_success.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike setSuccess(), this leaves isSuccess false and the progress bar visible, so the
     * relabelled main button reports type 1 and keeps the popup open.
     */
    public void setFail() {
        tex_content.setText("固件更新失败，请您手动关闭智能笔，再次打开后重试");
        text_success.setText("立即重试");
        text_success.setVisibility(View.VISIBLE);
        text_colse.setVisibility(View.VISIBLE);

    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_ota_check);
    }

    public OTACheckPopup setBtnClick(BtnClick btnClick) {
        this.btnClick = btnClick;
        return OTACheckPopup.this;
    }
}
