/*
 * The home screen shows the logged-in user's name, phone and avatar, the pen device's connection
 * icon and battery level, and opens list screens when tapped. On creation it either reconnects to
 * the cached device address or pulses a tip when no address is cached. Device events update the
 * status icon and battery text, and a disconnect opens a popup whose button leads to the search
 * popup. Offline data runs as a chain of dialogs: a prompt to fetch, a progress dialog fed by
 * progress events, and a confirmation offering requestOfflineDelete. The three dialog fields are
 * the shared state that keeps these dialogs from stacking.
 */
package com.nordeza.aishufa.word.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nordeza.aishufa.R;
import com.nordeza.aishufa.request.ReqUserLogin;
import com.nordeza.aishufa.utils.Events;
import com.nordeza.aishufa.v2.popup.PenConnectedPopup;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.BaseActivity;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity
        extends BaseActivity
        implements View.OnClickListener {

    /**
     * One set of Glide options is used for every avatar load: a circle crop, with ic_avatar as
     * both placeholder and error image.
     */
    private RequestOptions options;

    private TextView tips;
    private TextView name;
    private TextView phone;
    private ImageView avatar;
    private ImageView device_status;
    private TextView device_battery;
    PenConnectedPopup penConnectedPopup;
    /**
     * A null field means that dialog has not been built. The progress and delete fields are set
     * back to null when their dialogs close, so later events can build new ones.
     */
    private AlertDialog dialog_offline, dialog_offline_progress, dialog_offline_delete;
    private ProgressBar dialog_offline_progress_bar;
    private TextView dialog_offline_progress_percent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        options = new RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.ic_avatar)
                .error(R.drawable.ic_avatar);
        tips = findViewById(R.id.tips);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        avatar = findViewById(R.id.avatar);
        device_status = findViewById(R.id.device_status);
        device_battery = findViewById(R.id.device_battery);

        // A non-empty cached address triggers a reconnect. A null or empty address instead shows
        // the tip with tips_alpha, and the linear interpolator keeps the fade at an even speed.
        String name = App.getInstance().getDeviceNameCache();
        String address = App.getInstance().getDeviceAddressCache();
        if (!TextUtils.isEmpty(address)) {
            deviceConnect(name, address);
        } else {
            tips.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getLayoutInflater().getContext(), R.anim.tips_alpha);
            animation.setInterpolator(new LinearInterpolator());
            tips.startAnimation(animation);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user block is reloaded on every resume, so changes made on other screens appear when
        // the user returns here.
        initUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unregistering, the @Subscribe methods of this class stop receiving events.
        EventBus.getDefault().unregister(this);
        // The pen is disconnected only if it is currently connected when the activity is
        // destroyed.
        if (App.getInstance().isConnected())
            App.getInstance().deviceDisconnect();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing this activity, so
        // onDestroy does not run and the pen connection survives. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The avatar and user_content both open UserActivity. Any other view id falls through and
        // is ignored.
        switch (v.getId()) {
            case R.id.avatar:
            case R.id.user_content:
                startActivity(new Intent(this, UserActivity.class));
                break;
            case R.id.template:
                startActivity(new Intent(this, TemplateListActivity.class));
                break;
            case R.id.draft:
                startActivity(new Intent(this, DraftListActivity.class));
                break;
            case R.id.homework:
                startActivity(new Intent(this, GradeListActivity.class));
                break;
            case R.id.mark:
                startActivity(new Intent(this, MarkListActivity.class));
                break;
        }
    }

    private void initUser() {
        // This expects getLoginUser to return a user, because its fields are read with no null
        // check.
        ReqUserLogin.UserBean user = App.getInstance().getLoginUser();
        name.setText(user.user_name);
        phone.setText(user.user_phone);
        Glide.with(avatar).load(user.photo_url).apply(options).into(avatar);
    }

    @Override
    public void getEvent(Events.DeviceConnecting request) {
        super.getEvent(request);
        // While a connection attempt is in progress, the tip stops and hides, the battery text is
        // cleared, and the disconnected icon stays until DeviceConnected arrives.
        tips.clearAnimation();
        tips.setVisibility(View.INVISIBLE);
        device_battery.setText("");
        device_status.setImageResource(R.drawable.ic_device_disconnect);
    }

    @Override
    public void getEvent(Events.DeviceConnected request) {
        super.getEvent(request);
        device_status.setImageResource(R.drawable.ic_device_connected);
    }

    @Override
    public void getEvent(Events.DeviceDisconnected request) {
        super.getEvent(request);
        dismissLoading();
        device_battery.setText("");
        device_status.setImageResource(R.drawable.ic_device_disconnect);

        // A popup that is already showing is not shown a second time. The popup is created once,
        // then reused for later disconnects.
        if (penConnectedPopup != null && penConnectedPopup.isShowing())
            return;

        if (null == penConnectedPopup) {
            penConnectedPopup = new PenConnectedPopup(this).setBtnClick(new PenConnectedPopup.BtnClick() {
                @Override
                public void click() {
                    showSearchPopup();
                }
            });
        }
        penConnectedPopup.showPopupWindow();
    }


    @Override
    public void getEvent(Events.ReceiveDeviceBattery request) {
        super.getEvent(request);
        // The battery reading is formatted as a percentage; for example, 85 is shown as "85%".
        device_battery.setText(String.format(Locale.getDefault(), "%d%%", request.battery));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.ReceiveDeviceName request) {
        // The name is cached only when the current device's address matches the cached address, so
        // the cached name and address always describe the same pen.
        if (App.getInstance().getDeviceAddress().equals(App.getInstance().getDeviceAddressCache()))
            App.getInstance().setDeviceNameCache(request.name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.ReceiveOffline request) {
        // No new prompt is shown while any offline dialog exists or is showing, so only one
        // offline flow runs at a time.
        if (null != dialog_offline)
            return;
        if (null != dialog_offline_delete && dialog_offline_delete.isShowing())
            return;
        if (null != dialog_offline_progress && dialog_offline_progress.isShowing())
            return;
        dialog_offline = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                .setTitle(R.string.main_offline_title)
                .setMessage(R.string.main_offline_message)
                .setPositiveButton(R.string.main_offline_button1, (dialog, which) -> {
                    // The dialog is closed before App is asked to start the offline request.
                    dialogCancel(dialog);
                    App.getInstance().requestOffline();
                })
                .setNegativeButton(R.string.main_offline_button2, (dialog, which) -> {
                    dialogCancel(dialog);
                })
                .setCancelable(false).create();
        dialogShow(dialog_offline);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(Events.ReceiveOfflineProgress request) {
        // Progress events that report 100 return here; only the finished event goes on at 100.
        if (request.progress == 100 && !request.finished)
            return;
        // The progress dialog is built on the first progress event, or again whenever the previous
        // one is no longer showing. Its bar and percent views are kept in fields so that later
        // events can update them.
        if (null == dialog_offline_progress || !dialog_offline_progress.isShowing()) {
            View offline = LayoutInflater.from(this).inflate(R.layout.dialog_offline, null, false);
            dialog_offline_progress_bar = offline.findViewById(R.id.bar);
            dialog_offline_progress_percent = offline.findViewById(R.id.percent);
            dialog_offline_progress = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                    .setView(offline)
                    .setCancelable(false).create();
            dialogShow(dialog_offline_progress);
        }
        // For example, progress 42 moves the bar to 42 and sets the label to "42%".
        dialog_offline_progress_bar.setProgress(request.progress);
        dialog_offline_progress_percent.setText(String.format(
                Locale.getDefault(),
                "%d%%",
                request.progress
        ));

        // When the transfer finishes, the progress dialog closes and its field is nulled so the
        // next transfer starts fresh. A delete confirmation then follows. Both of its buttons null
        // dialog_offline_delete, and only the positive button calls requestOfflineDelete.
        if (request.finished) {
            dialogCancel(dialog_offline_progress);
            dialog_offline_progress = null;
            dialog_offline_delete = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                    .setTitle(R.string.main_delete_title)
                    .setMessage(R.string.main_delete_message)
                    .setPositiveButton(R.string.main_delete_button1, (dialog, which) -> {
                        dialogCancel(dialog);
                        dialog_offline_delete = null;
                        App.getInstance().requestOfflineDelete();
                    }).setNegativeButton(R.string.main_delete_button2, (dialog, which) -> {
                        dialogCancel(dialog);
                        dialog_offline_delete = null;
                    })
                    .setCancelable(false).create();
            dialogShow(dialog_offline_delete);
        }
    }

}
