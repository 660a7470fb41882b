package com.nordeza.aishufa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nordeza.aishufa.pojo.LoginInfoBean;
import com.nordeza.aishufa.pojo.UserDataBean;
import com.nordeza.aishufa.request.ReqUserLogin;
import com.nordeza.aishufa.request.ReqUserRegister;
import com.nordeza.aishufa.requestNet.DesCallBack;
import com.nordeza.aishufa.requestNet.MainVM;
import com.nordeza.aishufa.utils.SPUtils;
import com.nordeza.aishufa.word.App;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;

/** Waiting for requests, and fresh accounts logged in through the app's own requests (profile tests). */
final class ProfileTestSupport {
    private static int next;

    private ProfileTestSupport() {
    }

    /** Idles the main looper until the condition holds (at most 10 s of requests on their threads). */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** One MainVM call: what it delivered, the data or the failure. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static Object call(Consumer<DesCallBack> request) {
        Object[] out = new Object[1];
        request.accept(new DesCallBack() {
            @Override
            public void success(Object o) {
                out[0] = o;
            }

            @Override
            public void failed(Throwable e) {
                out[0] = e;
            }
        });
        await(() -> out[0] != null);
        return out[0];
    }

    /** A number no test has used yet. */
    static String newPhone() {
        return String.format("1391%07d", ++next);
    }

    /** Registers the number with the SMS code it is sent, then logs in. */
    static void signUp(String phone, String pwd) {
        call(cb -> MainVM.INSTANCE.sendRegCode(phone, cb));
        Map<String, String> reg = Map.of("type", "1", "mobile", phone, "code", StubServer.smsCode(phone), "pwd", pwd, "sign", "");
        call(cb -> MainVM.INSTANCE.register(reg, cb));
        assertTrue(logIn(phone, pwd));
    }

    /** Logs in as LoginActivity does (account tokens, then the writing-service user); false when refused. */
    static boolean logIn(String phone, String pwd) {
        Object r = call(cb -> MainVM.INSTANCE.login(phone, pwd, cb));
        if (!(r instanceof LoginInfoBean)) {
            return false;
        }
        LoginInfoBean info = (LoginInfoBean) r;
        SPUtils.getInstance(App.getInstance()).putCode(info.getAuth_token(), info.getUser_id(), info.getAuth_code());
        new ReqUserRegister(new ReqUserRegister.Params("示例用户", phone, "132456", "YOUR_AI_PASSWORD", info.getUser_id()), null, null).requestAsync();
        App.getInstance().setUser(new ReqUserLogin(new ReqUserLogin.Params(phone, "YOUR_AI_PASSWORD", info.getUser_id()), null, null).requestAsync().user_info);
        return true;
    }

    /** The logged-in account as the server now has it. */
    static UserDataBean.UserBean profile() {
        SPUtils sp = SPUtils.getInstance(App.getInstance());
        return ((UserDataBean) call(cb -> MainVM.INSTANCE.requestUserInfo(sp.getAuth_token(), sp.getUserId(), cb))).getUser();
    }

    /** The popup shown last (the BasePopupWindow stand-in shows its content in a PopupWindow). */
    static View popup() {
        ShadowLooper.idleMainLooper();
        PopupWindow p = shadowOf(App.getInstance()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p.getContentView() : null;
    }

    /** Text of the toast shown last: App's own toasts carry it, utilcode's show it in their view. */
    static String toast() {
        ShadowLooper.idleMainLooper();
        Toast t = ShadowToast.getLatestToast();
        String s = ShadowToast.getTextOfLatestToast();
        return s != null || t == null || t.getView() == null ? s : text(t.getView(), android.R.id.message);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
