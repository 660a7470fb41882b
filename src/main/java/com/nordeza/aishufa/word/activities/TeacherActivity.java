/*
 * This screen lets the user find another user by phone number and set them as their teacher. The
 * search key on the phone field sends ReqUserQuery, and this activity, acting as the response
 * handler, passes the results to the adapter. Tapping a row sends ReqTeacherSet. On success the
 * teacher's id, name and phone are copied into the login user, saved, and the screen closes with a
 * bottom slide animation.
 */
package com.nordeza.aishufa.word.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.adapter.TeacherAdapter;
import com.nordeza.aishufa.dialog.LoadingDialog;
import com.nordeza.aishufa.request.ReqTeacherSet;
import com.nordeza.aishufa.request.ReqUserLogin;
import com.nordeza.aishufa.request.ReqUserQuery;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class TeacherActivity
        extends BaseActivity
        implements View.OnClickListener,
        TextView.OnEditorActionListener,
        BaseResponse<ReqUserQuery.Data>,
        TeacherAdapter.OnItemClickListener {

    /**
     * The input manager is kept so the soft keyboard can be hidden when leaving the screen.
     */
    private InputMethodManager manager;

    private EditText phone;
    private TeacherAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        phone = findViewById(R.id.phone);
        // The field's editor action, rather than a button, starts the search.
        phone.setOnEditorActionListener(this);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
        );
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_default));
        // The activity is passed in as the TeacherAdapter.OnItemClickListener, so row taps arrive
        // at onItemClick.
        adapter = new TeacherAdapter(this, this);

        RecyclerView list = findViewById(R.id.list);
        list.addItemDecoration(itemDecoration);
        list.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition takes effect because it runs right after super.onBackPressed
        // finishes the activity.
        manager.hideSoftInputFromWindow(phone.getApplicationWindowToken(), 0);
        overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                onBackPressed();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action on the phone field sends a query, and it returns true to consume
        // the action. Every other action returns false so the default handling still applies.
        if (v.getId() == R.id.phone) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    new ReqUserQuery(new ReqUserQuery.Params(
                            App.getInstance().getLoginUser().user_id,
                            phone.getText().toString()
                    ), this, new LoadingDialog(this)).request();
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onResponse(BaseRequest request, ReqUserQuery.Data response) {
        // The whole response goes to the adapter, with no return_code check here.
        adapter.refresh(response);
    }

    @Override
    public void onResponseError(BaseRequest request) {
        App.getInstance().showToast(R.string.request_error);
    }

    @Override
    public void onItemClick(ReqUserQuery.UserInfo item) {
        new ReqTeacherSet(new ReqTeacherSet.Params(
                App.getInstance().getLoginUser().user_id,
                item.user_id
        ), new BaseResponse<BaseData>() {
            @Override
            public void onResponse(BaseRequest request, BaseData response) {
                // Any return_code other than "success" only shows the server's message and leaves
                // the local user unchanged.
                if (!"success".equals(response.return_code))
                    App.getInstance().showToast(response.return_msg);
                else {
                    App.getInstance().showToast(R.string.request_success);
                    ReqUserLogin.UserBean user = App.getInstance().getLoginUser();
                    // The teacher fields are written onto the shared login user object and then
                    // saved through setUser, so other screens see the new teacher.
                    user.teacher_id = item.user_id;
                    user.teacher_name = item.user_name;
                    user.teacher_phone = item.user_phone;
                    App.getInstance().setUser(user);
                    // Reusing onBackPressed hides the keyboard and plays the same exit animation
                    // as Cancel.
                    TeacherActivity.this.onBackPressed();
                }
            }

            @Override
            public void onResponseError(BaseRequest request) {
                App.getInstance().showToast(R.string.request_error);
            }
        }, new LoadingDialog(this)).request();
    }

}
