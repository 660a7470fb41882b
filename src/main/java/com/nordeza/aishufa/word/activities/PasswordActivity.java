/*
 * This screen changes the password. It validates three fields locally and sends ReqUserPwd with
 * the user id, password1 and password2. On success it clears the activity stack, opens
 * LoginActivity, and saves the login user with its token removed.
 */
package com.nordeza.aishufa.word.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.dialog.LoadingDialog;
import com.nordeza.aishufa.request.ReqUserPwd;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class PasswordActivity
        extends BaseActivity
        implements View.OnClickListener {

    /**
     * password1 and password2 are sent to the server. password3 is used only to check that it
     * equals password2.
     */
    private EditText password1;
    private EditText password2;
    private EditText password3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        password1 = findViewById(R.id.password1);
        password2 = findViewById(R.id.password2);
        password3 = findViewById(R.id.password3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.confirm:
                // The checks run in order, and the first one that fails shows its toast and stops.
                // A 5-character entry such as "12345" is rejected, while "123456" passes.
                // password3 gets no length check of its own, since it must equal password2, which
                // has already passed.
                if (password1.getText().length() < 6) {
                    App.getInstance().showToast(R.string.password_tips1);
                } else if (password2.getText().length() < 6) {
                    App.getInstance().showToast(R.string.password_tips2);
                } else if (!password2.getText().toString().equals(password3.getText().toString())) {
                    App.getInstance().showToast(R.string.password_tips3);
                } else {
                    // The LoadingDialog is passed to the request together with the response
                    // callback.
                    new ReqUserPwd(new ReqUserPwd.Params(
                            App.getInstance().getLoginUser().user_id,
                            password1.getText().toString(),
                            password2.getText().toString()
                    ), new BaseResponse<BaseData>() {
                        @Override
                        public void onResponseError(BaseRequest request) {
                            App.getInstance().showToast(R.string.request_error);
                        }

                        @Override
                        public void onResponse(BaseRequest request, BaseData response) {
                            // The server's message is shown whether the call succeeded or not.
                            App.getInstance().showToast(response.return_msg);
                            // Only a return_code of exactly "success" logs the user out: the token
                            // is nulled on the shared login user and saved back through setUser.
                            if ("success".equals(response.return_code)) {
                                App.getInstance().activityClear();
                                startActivity(new Intent(PasswordActivity.this, LoginActivity.class));
                                App.getInstance().getLoginUser().token = null;
                                App.getInstance().setUser(App.getInstance().getLoginUser());
                            }
                        }
                    }, new LoadingDialog(this)).request();
                }
                break;
        }
    }

}
