package com.nordeza.aishufa;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.nordeza.aishufa.requestNet.DesCallBack;
import com.nordeza.aishufa.requestNet.MainVM;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Waiting, tapping and a fresh account for the start tests (launcher, login, register). */
final class StartTestSupport {
    private static long lastPhone = System.currentTimeMillis() % 100_000_000L;

    private StartTestSupport() {
    }

    /** Runs the main looper, its clock moving along, until the condition holds (at most ~30 s; the machine may be busy). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 600);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The activity the given one starts next. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps a view a second after the last tap, on either clock (the screens ignore taps within 800 ms). */
    static void tap(Activity activity, int id) throws InterruptedException {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1000);
        activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The text of the last toast: blankj's ToastUtils puts it in a view of its own, App.showToast sets it. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        TextView message = toast == null || toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** A mobile number the server has not seen in this run. */
    static String freshPhone() {
        return "139" + String.format("%08d", ++lastPhone % 100_000_000L);
    }

    /** A passport account, signed up through the app's own calls with the SMS code the server sent. */
    static void newAccount(String phone, String password) throws InterruptedException {
        boolean[] done = new boolean[1];
        MainVM.INSTANCE.sendRegCode(phone, whenDone(done));
        waitFor(() -> done[0]);
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("code", StubServer.smsCode(phone));
        map.put("pwd", password);
        done[0] = false;
        MainVM.INSTANCE.register(map, whenDone(done));
        waitFor(() -> done[0]);
    }

    private static <T> DesCallBack<T> whenDone(boolean[] done) {
        return new DesCallBack<T>() {
            @Override
            public void success(T t) {
                done[0] = true;
            }

            @Override
            public void failed(Throwable e) {
                throw new AssertionError(e);
            }
        };
    }
}
