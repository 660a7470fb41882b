/*
 * Lets the user delete their account after SMS verification. onCreate binds the views, routes
 * their clicks to onClick, then has initData read the phone number from the "MOBILE" extra, show
 * it masked and load the user's course cards into a list. The user picks a scope, which sets
 * select. They then reveal the code-and-confirm area and request a code, which starts a 60-second
 * countdown on the code button. They confirm in a dialog whose delete label runs a 10-second
 * countdown, and destroyUser sends the request with a platform value chosen by select. On success
 * it clears the app user and activities and opens login, so select, mobile and the two timers form
 * state shared by all these handlers.
 */
package com.nordeza.aishufa.v2.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.nordeza.aishufa.R;
import com.nordeza.aishufa.adapter.BaseAdapter;
import com.nordeza.aishufa.adapter.BaseHolder;
import com.nordeza.aishufa.pojo.SendSmsCodeBean;
import com.nordeza.aishufa.requestNet.DesCallBack;
import com.nordeza.aishufa.requestNet.MainVM;
import com.nordeza.aishufa.utils.LogUtil;
import com.nordeza.aishufa.utils.SPUtils;
import com.nordeza.aishufa.utils.UiUtils;
import com.nordeza.aishufa.v2.bean.CardManagerBean;
import com.nordeza.aishufa.v2.utils.CountDownTimerUtils;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.BaseActivity;
import com.nordeza.aishufa.word.activities.LoginActivity;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 账号注销
 */
public class AccountDeleteActivity extends BaseActivity implements View.OnClickListener, CancelAdapt {

    /**
     * View fields assigned in init by findViewById; they are null until init runs, which is why
     * onCreate calls init before initData.
     */
    LinearLayout root_view;
    ScrollView scroll_view;
    ConstraintLayout cons_single;
    ConstraintLayout cons_all;
    ImageView iamge_single;
    ImageView iamge_all;
    ImageView back;
    TextView tvTitle;
    TextView tv_phone_number;
    EditText etCode;
    TextView btCode;
    Button btNext;
    Button bt_next_1;
    LinearLayout ll_next;
    RecyclerView recyclerViewVip;
    private Dialog loading;
    /**
     * -1 means no scope picked, 0 is set by cons_all (empty platform) and 1 by cons_single
     * (platform "aipencil-andoird"); both next buttons refuse to continue while it is -1.
     */
    private int select = -1;
    /**
     * Created in initData but started only after a code is sent successfully; killMyself cancels
     * it and sets it to null.
     */
    private TimeCount timeCount;
    /**
     * Countdown for the confirm dialog's delete label; every path that closes the dialog sets it
     * back to null so the next dialog builds a fresh one.
     */
    private CountDownTimerUtils mCountDownTimerUtils = null;

    /**
     * Stays null when the intent has no extras or no "MOBILE" key; it is used both for the masked
     * label and for sending the code and deleting the account.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_delete);
        init();
        initData();
    }

    private void init() {
        cons_single = findViewById(R.id.cons_single);
        cons_all = findViewById(R.id.cons_all);
        iamge_single = findViewById(R.id.iamge_single);
        iamge_all = findViewById(R.id.iamge_all);
        back = findViewById(R.id.back);
        tvTitle = findViewById(R.id.tv_title);
        tv_phone_number = findViewById(R.id.tv_phone_number);
        etCode = findViewById(R.id.et_code);
        btCode = findViewById(R.id.bt_code);
        btNext = findViewById(R.id.bt_next);
        bt_next_1 = findViewById(R.id.bt_next_1);
        ll_next = findViewById(R.id.ll_next);
        recyclerViewVip = findViewById(R.id.recycler_view_vip);
        root_view = findViewById(R.id.root_view);
        scroll_view = findViewById(R.id.scroll_view);
        btCode.setOnClickListener(this);
        btNext.setOnClickListener(this);
        bt_next_1.setOnClickListener(this);
        back.setOnClickListener(this);
        ll_next.setOnClickListener(this);
        cons_single.setOnClickListener(this);
        cons_all.setOnClickListener(this);
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mobile = extras.getString("MOBILE");
        }
        tv_phone_number.setText("将" + UiUtils.hidePhoneNumber(mobile) + "所绑定的账号注销");

        // 60000 ms total with a 1000 ms tick, so onTheTick shows whole seconds by integer
        // division, e.g. 42600 ms left displays "42s后可重新获取".
        timeCount = new TimeCount(60000, 1000);

        UiUtils.configRecycleView(recyclerViewVip, new LinearLayoutManager(this));
        vipCardBeanBaseAdapter = new BaseAdapter<CardManagerBean.CourseCardBean>(this) {
            @Override
            public void onBindItemHolder(BaseHolder helper, int position) {
                CardManagerBean.CourseCardBean item = vipCardBeanBaseAdapter.getDataList().get(position);
                helper.setText(R.id.item_title, item.getName());
                // Keeps the first ten characters of the expiration string; a string shorter than
                // ten characters would throw StringIndexOutOfBoundsException here.
                helper.setText(R.id.item_num, "有效期至 " + item.getExpiration_time().substring(0, 10));
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_zhuxiao_vip_card;
            }
        };
        recyclerViewVip.setAdapter(vipCardBeanBaseAdapter);
        // Called after setAdapter because the asynchronous success callback writes into
        // vipCardBeanBaseAdapter, which must already exist.
        getCardInfo();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;
            case R.id.cons_all:

                // The two options act like radio buttons: the tapped one gets the blue background
                // and "on" icon, the other is reset to white and "off".
                cons_all.setBackgroundResource(R.drawable.shape_bg_blue_10);
                cons_single.setBackgroundResource(R.drawable.shape_bg_white_10);

                iamge_all.setImageResource(R.mipmap.icon_single_on);
                iamge_single.setImageResource(R.mipmap.icon_single_off);
                select = 0;
                break;
            case R.id.cons_single:

                cons_single.setBackgroundResource(R.drawable.shape_bg_blue_10);
                cons_all.setBackgroundResource(R.drawable.shape_bg_white_10);

                iamge_single.setImageResource(R.mipmap.icon_single_on);
                iamge_all.setImageResource(R.mipmap.icon_single_off);
                select = 1;
                break;
            case R.id.bt_next_1:
                if (select == -1) {
                    ToastUtils.showShort("请选择注销方式");
                    return;
                }
                // This first step makes no request; it only swaps the button for the ll_next area
                // that holds the confirm button.
                bt_next_1.setVisibility(View.GONE);
                ll_next.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_next:
                LogUtil.i("点击了确认注销");
                // The scope is checked again here because this is the step that leads to deletion;
                // the entered code is not read until the dialog's delete label is tapped.
                if (select == -1) {
                    ToastUtils.showShort("请选择注销方式");
                    return;
                }
                showDestroyDialog();
                break;
            case R.id.bt_code:
                //发送验证码
                sendRegCode(mobile, "");
                break;
            default:
                break;
        }
    }

    private void showMessage(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void sendRegCode(String phoneNumber, String flow) {

        MainVM.INSTANCE.sendRegCode(phoneNumber, new DesCallBack<SendSmsCodeBean>() {
            @Override
            public void failed(Throwable throwable) {
                ToastUtils.showShort(throwable.getMessage());
            }

            @Override
            public void success(SendSmsCodeBean sendSmsCodeBean) {
                // The countdown starts only when both the response and its result are present; on
                // failure the throwable's message is shown and the button stays enabled for
                // another try.
                if (sendSmsCodeBean != null && sendSmsCodeBean.result != null) {
                    showMessage(sendSmsCodeBean.result.msg);
                    timeCount.start();//发送成功后，启动计时器
                }
            }
        });
    }

    private BaseAdapter<CardManagerBean.CourseCardBean> vipCardBeanBaseAdapter;

    private void getCardInfo() {
        MainVM.INSTANCE.getCardManagerList(SPUtils.getInstance(this).getAuth_token(), SPUtils.getInstance(this).getUserId(), new DesCallBack<CardManagerBean>() {
            @Override
            public void success(CardManagerBean cardManagerBean) {
                // Replaces the list with the returned course cards; a failed request leaves the
                // list as it was, empty on first load.
                vipCardBeanBaseAdapter.setDataList(cardManagerBean.getCourseCard());

            }

            @Override
            public void failed(Throwable throwable) {

            }
        });

    }

    private void destroyUser(String phoneNumber, String smsCode) {
        // Both callbacks below call dismissLoading, so the loading indicator is closed whether the
        // request succeeds or fails.
        showLoading("正在注销账号...");
        String platform = "";
        // Only reachable with select at 0 or 1 because onClick rejects -1; 0 sends an empty
        // platform, any other value sends the platform string for the current account only.
        if (select == 0) {
            platform = "";
        } else {//仅注销当前账号
            platform = "aipencil-andoird";
        }

        MainVM.INSTANCE.destroyUser(phoneNumber, smsCode, platform, new DesCallBack<Object>() {
            @Override
            public void success(Object object) {
                dismissLoading();
                showMessage("销毁账号成功！");

                // Order is: user cleared, tracked activities cleared, then LoginActivity started.
                App.getInstance().setUser(null);
                App.getInstance().activityClear();
                jumpActivity(LoginActivity.class);

            }

            @Override
            public void failed(Throwable throwable) {
                ToastUtils.showShort(throwable.getMessage());
                dismissLoading();
            }
        });
    }

    /**
     * 计时器
     */
    class TimeCount extends CountDownTimer {

        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 时间间隔
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // When the 60 seconds run out the code button is restored so a new code can be
            // requested.
            onTheFinish();
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            onTheTick(millisUntilFinished);
        }
    }

    /**
     * @desc 发送验证码60s计时中
     */
    public void onTheTick(long millisUntilFinished) {
        // The button stays disabled for the whole countdown, so repeated taps cannot send another
        // code until onTheFinish re-enables it.
        btCode.setEnabled(false);
        btCode.setText(millisUntilFinished / 1000 + "s后可重新获取");
        btCode.setTextColor(getResources().getColor(R.color.c_40ADFF));
        btCode.setBackgroundResource(R.drawable.login_botton_bg_two);
    }

    /**
     * @desc 发送验证码结束
     */
    public void onTheFinish() {
        btCode.setEnabled(true);
        btCode.setText("重新获取");
        btCode.setTextColor(getResources().getColor(R.color.white));
        btCode.setBackgroundResource(R.drawable.login_botton_bg1_two);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Any view attached to this window supplies a usable token; tvTitle is used only for
            // that.
            imm.hideSoftInputFromWindow(tvTitle.getWindowToken(), 0);
        }
    }


    public void showDestroyDialog() {
        // Inflated without a parent; the view gets its place in the dialog through
        // builder.setView.
        View view = getLayoutInflater().inflate(R.layout.layout_feedback_delete_dialog, null);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(AccountDeleteActivity.this);
        builder.setView(view);
        final Dialog dialog = builder.create();
        //获取 dialog 的 title，显示确认信息
        final TextView dialog_text = view.findViewById(R.id.tv_title);
        dialog_text.setText("账号注销后，将无法恢复，请谨慎操作");
        final TextView deleteLabel = view.findViewById(R.id.tv_delete);
        deleteLabel.setClickable(true);
        // Starts grey with "(10)" to match the 10000 ms countdown that is started below with a
        // 1000 ms interval.
        deleteLabel.setText("注销(10)");
        deleteLabel.setTextColor(Color.parseColor("#BBBBBB"));
        TextView cancelLabel = view.findViewById(R.id.tv_cancel);

        dialog.show();
        // Covers back press or tapping outside: the countdown is cancelled and the field cleared
        // so the next dialog starts from 10 again.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCountDownTimerUtils.cancel();
                mCountDownTimerUtils = null;
            }
        });
        // Normally true because every close path nulls the field; the check keeps an existing
        // timer from being replaced while one is still referenced.
        if (mCountDownTimerUtils == null) {
            mCountDownTimerUtils = new CountDownTimerUtils(deleteLabel,
                    "注销", "确认注销", 10000, 1000);
        }
        //启动倒计时
        mCountDownTimerUtils.start();
        deleteLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not trigger the OnCancelListener above, so the field is nulled here
                // directly before the deletion request uses mobile and the trimmed code text.
                dialog.dismiss();
                mCountDownTimerUtils = null;
                destroyUser(mobile, etCode.getText().toString().trim());
            }
        });
        cancelLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explicit cancel button: stops the countdown, clears the field, then closes the
                // dialog.
                mCountDownTimerUtils.cancel();
                mCountDownTimerUtils = null;
                dialog.dismiss();
            }
        });
    }


    public void killMyself() {
        // Drops the loading reference, hides the keyboard and stops the SMS countdown before
        // finishing, so no tick reaches btCode after the screen closes.
        if (loading != null) {
            loading = null;
        }
        hideKeyboard();
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the dialog countdown if the activity is destroyed while the confirm dialog is
        // still counting down.
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
            mCountDownTimerUtils = null;
        }
        super.onDestroy();
    }
}
