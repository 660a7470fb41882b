/*
 * Shows and edits the logged-in user held by App. onCreate fills the name field once, and onResume
 * reloads the teacher name and the avatar every time the screen returns. onClick covers back,
 * picking an avatar, saving the name, and opening the teacher and password screens.
 * onActivityResult turns the picked image into a file and uploads it. After each successful server
 * change, the UserBean from getLoginUser is updated and written back with setUser, so later reads
 * see it.
 */
package com.nordeza.aishufa.word.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nordeza.aishufa.R;
import com.nordeza.aishufa.dialog.LoadingDialog;
import com.nordeza.aishufa.dialog.PhotoDialog;
import com.nordeza.aishufa.request.ReqUserAvatar;
import com.nordeza.aishufa.request.ReqUserEdit;
import com.nordeza.aishufa.request.ReqUserLogin;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.BaseActivity;

import java.io.File;

/**
 * The user's own page: change the avatar (a picked image, uploaded under PhotoDialog) and the
 * name, and open the teacher and password screens. Changes are saved into the stored user, which
 * MainActivity shows again on resume.
 */
public class UserActivity
        extends BaseActivity
        implements View.OnClickListener {

    /**
     * Marks the picker result as this screen's own; any other request code goes to super.
     */
    private static final int REQUEST_PICK_PHOTO = 100;

    /**
     * Shared by both avatar loads: circle-cropped, with ic_avatar shown while loading and when the
     * URL is null or fails.
     */
    private RequestOptions options;

    private ImageView avatar;
    private EditText name;
    private TextView teacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        options = new RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.ic_avatar)
                .error(R.drawable.ic_avatar);
        avatar = findViewById(R.id.avatar);
        name = findViewById(R.id.name);
        teacher = findViewById(R.id.teacher);
        // Set only here, so text typed into the field is not overwritten when the screen resumes.
        name.setText(App.getInstance().getLoginUser().user_name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The teacher may have been changed on TeacherActivity.
        ReqUserLogin.UserBean user = App.getInstance().getLoginUser();
        teacher.setText(user.teacher_name);
        // Glide.with(avatar) ties the load to the view's lifecycle.
        Glide.with(avatar).load(user.photo_url).apply(options).into(avatar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.avatar:
                // The chooser returns a content Uri, which onActivityResult receives under
                // REQUEST_PICK_PHOTO.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PHOTO);
                break;
            case R.id.confirm:
                // After trimming, a name of only spaces is empty and is rejected.
                String user_name = name.getText().toString().trim();
                if (TextUtils.isEmpty(user_name)) {
                    App.getInstance().showToast(R.string.screens_user_name_empty);
                    return;
                }
                // The id comes from the stored user, and a LoadingDialog covers the request.
                new ReqUserEdit(new ReqUserEdit.Params(App.getInstance().getLoginUser().user_id, user_name), new BaseResponse<BaseData>() {
                    @Override
                    public void onResponse(BaseRequest request, BaseData response) {
                        // The server message is shown whether or not the change succeeded.
                        App.getInstance().showToast(response.return_msg);
                        if ("success".equals(response.return_code)) {
                            // On success the stored user is read again, given the new name and
                            // saved. The field already shows that name.
                            ReqUserLogin.UserBean user = App.getInstance().getLoginUser();
                            user.user_name = user_name;
                            App.getInstance().setUser(user);
                        }
                    }

                    @Override
                    public void onResponseError(BaseRequest request) {
                        App.getInstance().showToast(R.string.request_error);
                    }
                }, new LoadingDialog(this)).request();
                break;
            case R.id.teacher_content:
                // Opens with the bottom-in and bottom-out transition.
                startActivity(new Intent(this, TeacherActivity.class));
                overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_out);
                break;
            case R.id.password:
                startActivity(new Intent(this, PasswordActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_PHOTO) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A cancelled pick, or one without a Uri, ends silently.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The picked image as a file (copied into the cache when it has no path of its own).
        File file = UriUtils.uri2File(data.getData());
        // When the Uri cannot become a file, the generic error is shown and nothing is uploaded.
        if (file == null) {
            App.getInstance().showToast(R.string.request_error);
            return;
        }
        // PhotoDialog goes in the dialog slot where the name request passes a LoadingDialog.
        new ReqUserAvatar(new ReqUserAvatar.Params(App.getInstance().getLoginUser().user_id, file), new BaseResponse<ReqUserAvatar.Data>() {
            @Override
            public void onResponse(BaseRequest request, ReqUserAvatar.Data response) {
                App.getInstance().showToast(response.return_msg);
                if ("success".equals(response.return_code)) {
                    ReqUserLogin.UserBean user = App.getInstance().getLoginUser();
                    // The new URL comes back as photo_img. It is stored and loaded into the view
                    // at once, without waiting for onResume.
                    user.photo_url = response.photo_img;
                    App.getInstance().setUser(user);
                    Glide.with(avatar).load(user.photo_url).apply(options).into(avatar);
                }
            }

            @Override
            public void onResponseError(BaseRequest request) {
                App.getInstance().showToast(R.string.request_error);
            }
        }, new PhotoDialog(this)).request();
    }
}
