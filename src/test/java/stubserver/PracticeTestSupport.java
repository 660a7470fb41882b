package stubserver;

import static com.nordeza.aishufa.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.nordeza.aishufa.AppTest;
import com.nordeza.aishufa.request.ReqUserLogin;
import com.nordeza.aishufa.request.ReqUserRegister;
import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.BaseApplication;
import com.tqltech.tqlpencomm.PenCommAgent;
import com.tqltech.tqlpencomm.bean.Dot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Practice with the pen: a fresh user logged in through the app's requests, the TQL pen connected
 * at a whitelisted address, strokes written at page millimetres, and waiting for the background
 * requests. In the server's package, to set a user's daily limit and find its speech.
 * The app's statics outlive a test, so each starts as a new process would and ends by closing its
 * screens (they listen on the EventBus) and stopping its upload thread.
 */
public abstract class PracticeTestSupport extends AppTest {
    protected String phone;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void freshProcess() {
        Api.isOne = false;
        BaseApplication.isJMG = false;
    }

    @After
    public void closeApp() {
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getEnclosingClass() == BaseApplication.class) {
                t.interrupt();
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    /** Registers and logs in a new user of the writing service and keeps it as the app's user. */
    protected void login() {
        phone = "17" + (System.nanoTime() % 1_000_000_000L);
        assertNotNull(new ReqUserRegister(new ReqUserRegister.Params("练字", phone, "", "", "test"), null, null).requestAsync());
        ReqUserLogin.Data data = new ReqUserLogin(new ReqUserLogin.Params(phone, "", "test"), null, null).requestAsync();
        assertEquals("success", data.return_code);
        App.getInstance().setUser(data.user_info);
    }

    protected void connectPen() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        App.getInstance().deviceConnect("SmartPen", Seed.json.getJSONArray("pen_whitelist").getString(0));
        waitFor(() -> BaseApplication.mDeviceConnected);
    }

    protected void dailyLimit(int limit) {
        Accounts.byPhone(phone).dailyLimit = limit;
    }

    /** One stroke on the page "s_o_b_p" along the points (millimetres), as the pen reports it. */
    protected static void stroke(String sonp, float[]... points) {
        String[] ids = sonp.split("_");
        List<Dot> dots = new ArrayList<>();
        for (int i = 0; i < points.length; i++) {
            float[] to = points[i], from = points[Math.max(0, i - 1)];
            for (int k = i == 0 ? 0 : 1; k <= (i == 0 ? 0 : 8); k++) {
                Dot d = new Dot();
                d.SectionID = Integer.parseInt(ids[0]);
                d.OwnerID = Integer.parseInt(ids[1]);
                d.BookID = Integer.parseInt(ids[2]);
                d.PageID = Integer.parseInt(ids[3]);
                // The app places a dot 0.45 mm left of and 0.2 mm above what the pen reports.
                int x = Math.round((from[0] + (to[0] - from[0]) * k / 8 + 0.45f) * 100);
                int y = Math.round((from[1] + (to[1] - from[1]) * k / 8 + 0.2f) * 100);
                d.x = x / 100;
                d.fx = x % 100;
                d.y = y / 100;
                d.fy = y % 100;
                d.force = 300;
                d.type = dots.isEmpty() ? Dot.DotType.PEN_DOWN : Dot.DotType.PEN_MOVE;
                dots.add(d);
            }
        }
        dots.get(dots.size() - 1).type = Dot.DotType.PEN_UP;
        PenCommAgent.GetInstance(App.getInstance()).feedDots(dots.toArray(new Dot[0]));
        ShadowLooper.idleMainLooper();
    }

    /** The address of the last speech the server made (api/requestTTSMp3). */
    protected static String lastSpeech() {
        return Content.FILES.keySet().stream().filter(k -> k.startsWith("tts/"))
                .max(Comparator.comparingInt(k -> Integer.parseInt(k.replaceAll("\\D", ""))))
                .map(k -> "http://127.0.0.1:" + PORT + "/files/" + k).orElse("");
    }

    /** Whether a toast (the app's own or ToastUtils', whose text is in its view) showed the text. */
    protected static boolean toasted(String text) {
        ShadowLooper.idleMainLooper();
        for (Toast t : shadowOf(App.getInstance()).getShownToasts()) {
            TextView message = t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
            if (message != null && text.contentEquals(message.getText())) {
                return true;
            }
        }
        return ShadowToast.showedToast(text);
    }
}
