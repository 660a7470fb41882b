/*
 * Checks both request stacks the screens use against the test server. One stack is the Req* form
 * requests, which answer through a callback and close the progress dialog they were given. The
 * other is the MainVM calls, which deliver to a DesCallBack. A CoreTestSupport.Got captures every
 * answer: its await polls until a callback has run and reports whether that callback ran on the
 * main thread. The first test points EasyConfig at failing hosts, and its finally block puts
 * ReleaseServer back because that setting is global and later tests would otherwise hit the wrong
 * host.
 */
package com.nordeza.aishufa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.hjq.http.EasyConfig;
import com.nordeza.aishufa.CoreTestSupport.Got;
import com.nordeza.aishufa.pojo.LoginInfoBean;
import com.nordeza.aishufa.pojo.UserDataBean;
import com.nordeza.aishufa.request.ReqUserLogin;
import com.nordeza.aishufa.request.ReqUserRegister;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.requestNet.ApiException;
import com.nordeza.aishufa.requestNet.MainVM;
import com.nordeza.aishufa.requestNet.download.ReleaseServer;
import com.nordeza.aishufa.utils.Events;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.util.List;

/** The two request stacks the screens rest on, against the stand-in server. */
public class CoreNetworkTest extends AppTest {

    @Test
    public void formRequestsAnswerOnTheMainThreadAndDismissTheirDialog() throws Exception {
        // A Dialog needs a real activity context to show, so a set-up Robolectric activity
        // supplies one.
        Dialog dialog = new Dialog(Robolectric.buildActivity(Activity.class).setup().get());
        // A phone number unused in this JVM, so registering it cannot collide with an account an
        // earlier test created.
        String phone = CoreTestSupport.freshPhone();
        Got<BaseData> registered = new Got<>();
        new ReqUserRegister(new ReqUserRegister.Params("n", phone, "p", "YOUR_AI_PASSWORD", "1"), registered, dialog).request();
        // request() shows the dialog before any answer arrives, so this check has to come before
        // await.
        assertTrue(dialog.isShowing());
        assertEquals("success", registered.await().return_code);
        assertTrue(registered.onMain);
        assertFalse(dialog.isShowing());

        // A number that was never registered is still a normal response: it reaches the callback
        // with return_code "1003", not an error, and the dialog closes as on success.
        Got<ReqUserLogin.Data> unknown = new Got<>();
        new ReqUserLogin(new ReqUserLogin.Params(CoreTestSupport.freshPhone(), "YOUR_AI_PASSWORD", "1"), unknown, dialog).request();
        assertEquals("1003", unknown.await().return_code);
        assertFalse(dialog.isShowing());

        // blocking form: the data comes back to the caller
        assertEquals(phone, new ReqUserLogin(new ReqUserLogin.Params(phone, "YOUR_AI_PASSWORD", "1"), null, null)
                .requestAsync().user_info.user_phone);

        // Binding port 0 takes a free port from the system, and closing the socket leaves nothing
        // listening there, so connecting to it is refused.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        try {
            // an HTTP error (no such path: 404), then no server at all
            for (String host : List.of(Api.APP_DOMAIN + "missing/", "http://127.0.0.1:" + closed + "/")) {
                // setServer changes the base URL for every EasyConfig request, which is why the
                // finally block below must restore it.
                EasyConfig.getInstance().setServer(() -> host);
                Got<ReqUserLogin.Data> down = new Got<>();
                new ReqUserLogin(new ReqUserLogin.Params(phone, "YOUR_AI_PASSWORD", "1"), down, dialog).request();
                down.await();
                // The host is the assertion message, so a failure names which of the two hosts did
                // not produce an error.
                assertNotNull(host, down.error);
                assertTrue(down.onMain);
                assertFalse(dialog.isShowing());
            }
        } finally {
            EasyConfig.getInstance().setServer(new ReleaseServer());
        }
    }

    public static class LogoutSeen {
        boolean seen;

        @Subscribe
        public void on(Events.UserLogout e) {
            seen = true;
        }
    }

    @Test
    public void retrofitCallsReachDesCallBackAndA503LogsOut() {
        Got<LoginInfoBean> login = new Got<>();
        MainVM.INSTANCE.login("13800000000", "123456", login);
        assertEquals("200", login.await().getCode());
        assertTrue(login.onMain);

        Got<LoginInfoBean> refused = new Got<>();
        MainVM.INSTANCE.login("13800000000", "wrong-password", refused);
        // A refused login goes to failed(), so value stays null and error is an ApiException
        // carrying the server's own message text.
        assertNull(refused.await());
        assertEquals("密码错误", ((ApiException) refused.error).getMsg());
        assertTrue(refused.onMain);

        // Registered before the request so the logout posted during its handling is caught;
        // unregistered in finally so the default bus does not keep it for later tests.
        LogoutSeen logout = new LogoutSeen();
        EventBus.getDefault().register(logout);
        try {
            Got<UserDataBean> stale = new Got<>();
            // A real user id from the successful login is paired with a token the server rejects,
            // so the server answers with code 503.
            MainVM.INSTANCE.requestUserInfo("stale-token", login.value.getUser_id(), stale);
            stale.await();
            assertEquals(503, (int) ((ApiException) stale.error).getCode());
            assertTrue(logout.seen);
        } finally {
            EventBus.getDefault().unregister(logout);
        }
    }
}
