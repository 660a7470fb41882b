package com.nordeza.aishufa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.pojo.LoginInfoBean;
import com.nordeza.aishufa.pojo.SendSmsCodeBean;
import com.nordeza.aishufa.request.ReqStrokeUpload;
import com.nordeza.aishufa.request.ReqUserLogin;
import com.nordeza.aishufa.request.ReqUserRegister;
import com.nordeza.aishufa.requestNet.DesCallBack;
import com.nordeza.aishufa.requestNet.MainVM;
import com.nordeza.aishufa.utils.SPUtils;
import com.nordeza.aishufa.word.App;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the tests of the older screens: waiting on the stand-in server, and a signed-in user. */
final class LegacyTestSupport {
    static final String PASSWORD = "123456";
    private static int next;

    private LegacyTestSupport() {
    }

    /** A phone number no other test of this JVM uses. */
    static String freshPhone() {
        return String.format("139805%05d", next++);
    }

    /** Runs the main looper (50 ms of its clock a turn) until the condition holds; network calls answer on their own threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the screens' double-tap guards (up to 2 s) pass before the next tap. */
    static void pause() {
        try {
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    /** Taps the row at position, laying the list out first. */
    static void click(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor(() -> true);
    }

    /** The pen's writing in the first box of a unit (six a page) of book 1..3: a draft of that unit. */
    static void write(ReqUserLogin.UserBean user, int book, int unit) {
        int y = 44 + 24 * (unit % 6);
        List<String> stroke = List.of("38," + y + ",100", "40," + (y + 2) + ",100");
        new ReqStrokeUpload(new ReqStrokeUpload.Params(user.user_id, 1, 1, book, 1 + unit / 6, 0, 0, "", stroke)).requestAsync();
    }

    /** Drags the list's refresh layout up past the list's end, as a finger does to load the next page. */
    static void pullUp(SmartRefreshLayout refresh, RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> !list.canScrollVertically(1));
        float x = refresh.getWidth() / 2f;
        float y = refresh.getHeight() * 0.9f;
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - y * 0.08f * i, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y * 0.2f, 0));
    }

    /**
     * Registers the phone with the passport and the writing service and signs it in the way
     * LoginActivity does: passport tokens in SPUtils, the writing-service user saved in App.
     */
    static ReqUserLogin.UserBean login(String phone) {
        LegacyTestSupport.<SendSmsCodeBean>call(cb -> MainVM.INSTANCE.sendRegCode(phone, cb));
        Map<String, String> reg = new HashMap<>();
        reg.put("type", "1");
        reg.put("mobile", phone);
        reg.put("code", StubServer.smsCode(phone));
        reg.put("pwd", PASSWORD);
        reg.put("sign", "");
        LegacyTestSupport.<Map<String, String>>call(cb -> MainVM.INSTANCE.register(reg, cb));
        LoginInfoBean info = signIn(phone, PASSWORD);
        SPUtils.getInstance(App.getContext()).putCode(info.getAuth_token(), info.getUser_id(), info.getAuth_code());
        String uid = SPUtils.getInstance(App.getContext()).getUserId();
        new ReqUserRegister(new ReqUserRegister.Params("用户" + phone.substring(7), phone, "132456", "YOUR_AI_PASSWORD", uid), null, null).requestAsync();
        ReqUserLogin.UserBean user = new ReqUserLogin(new ReqUserLogin.Params(phone, "YOUR_AI_PASSWORD", uid), null, null).requestAsync().user_info;
        App.getInstance().setUser(user);
        return user;
    }

    /** The passport sign-in (MainVM.login); fails the test when the server refuses it. */
    static LoginInfoBean signIn(String phone, String password) {
        return call(cb -> MainVM.INSTANCE.login(phone, password, cb));
    }

    private interface Call<T> {
        void run(DesCallBack<T> callback);
    }

    private static <T> T call(Call<T> call) {
        AtomicReference<Object> got = new AtomicReference<>();
        call.run(new DesCallBack<T>() {
            @Override
            public void success(T t) {
                got.set(t);
            }

            @Override
            public void failed(Throwable e) {
                got.set(e);
            }
        });
        waitFor(() -> got.get() != null);
        if (got.get() instanceof Throwable) {
            throw new AssertionError((Throwable) got.get());
        }
        @SuppressWarnings("unchecked") T t = (T) got.get();
        return t;
    }
}
