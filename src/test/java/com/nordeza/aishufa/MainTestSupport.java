package com.nordeza.aishufa;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nordeza.aishufa.pojo.LoginInfoBean;
import com.nordeza.aishufa.request.ReqStrokeUpload;
import com.nordeza.aishufa.request.ReqUserLogin;
import com.nordeza.aishufa.request.ReqUserRegister;
import com.nordeza.aishufa.requestNet.DesCallBack;
import com.nordeza.aishufa.requestNet.MainVM;
import com.nordeza.aishufa.utils.SPUtils;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.BaseApplication;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Steps shared by the tests of the main screen and the screens it opens: a logged-in user, writing
 * uploaded for it, a connected pen, and waiting for the server's replies.
 */
public abstract class MainTestSupport extends AppTest {
    /** A whitelisted MAC of the stand-in server (seed pen_whitelist). */
    static final String PEN_MAC = "C8:8A:00:00:21:01";
    private static int nextPhone = (int) (System.currentTimeMillis() % 100_000_000);

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a non-null value. */
    static <T> T waitFor(Supplier<T> value) {
        Object[] got = new Object[1];
        waitFor(() -> (got[0] = value.get()) != null);
        @SuppressWarnings("unchecked") T t = (T) got[0];
        return t;
    }

    /** The next Activity the given one started, waiting for it. */
    static Intent started(Activity a) {
        return waitFor(() -> shadowOf(a).getNextStartedActivity());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T start(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** The text of the latest toast (ToastUtils shows it in a view of its own), or null. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * As LoginActivity does it: the demo account's passport login (MainVM.login, tokens kept by
     * SPUtils), then a writing-service user, fresh for each call, registered and logged in and
     * kept by App.setUser.
     */
    static ReqUserLogin.UserBean login() {
        LoginInfoBean[] info = new LoginInfoBean[1];
        MainVM.INSTANCE.login("13800000000", "123456", new DesCallBack<LoginInfoBean>() {
            @Override
            public void success(LoginInfoBean bean) {
                info[0] = bean;
            }

            @Override
            public void failed(Throwable e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> info[0] != null);
        SPUtils.getInstance(App.getInstance()).putCode(info[0].getAuth_token(), info[0].getUser_id(), info[0].getAuth_code());
        String phone = String.format("139%08d", nextPhone++ % 100_000_000);
        new ReqUserRegister(new ReqUserRegister.Params("练字测试", phone, "132456", "YOUR_AI_PASSWORD", info[0].getUser_id()), null, null).requestAsync();
        ReqUserLogin.Data data = new ReqUserLogin(new ReqUserLogin.Params(phone, "YOUR_AI_PASSWORD", info[0].getUser_id()), null, null).requestAsync();
        assertNotNull(data.user_info);
        App.getInstance().setUser(data.user_info);
        return data.user_info;
    }

    /** One stroke of dots "x,y,force" uploaded on the page sonp "s_o_b_p" (wordid 0 outside one-word pages). */
    static void upload(int userId, int[] sonp, int wordid, String... dots) {
        new ReqStrokeUpload(new ReqStrokeUpload.Params(userId, sonp[0], sonp[1], sonp[2], sonp[3], 0, 0,
                "2026-01-01 08:00:00", List.of(dots), wordid)).requestAsync();
    }

    /** Bluetooth on, then the TQL stand-in pen connected through the app's own connect call. */
    static void connectPen() {
        BluetoothAdapter.getDefaultAdapter().enable();
        App.getInstance().deviceConnect("SmartPen", PEN_MAC);
        waitFor(() -> BaseApplication.mDeviceConnected);
    }
}
