/*
 * Drives the main screen under Robolectric. Most tests log in a fresh writing user through the
 * shared steps, then build MainV2Activity with its Bluetooth service bound and check what the
 * screen shows or which activity it starts. Server replies arrive off the main thread, so any
 * check that depends on them goes through waitFor, which idles the main looper until the check
 * holds. Robolectric records started activities but does not launch them, and each started() call
 * takes the next recorded intent. Static flags in App and Api outlive a test, so the partner-mode
 * test restores the one it sets.
 */
package com.nordeza.aishufa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bpen.service.BluetoothLEService;
import com.nordeza.aishufa.request.ReqUserLogin;
import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.ui.activities.UseInfoActivity;
import com.nordeza.aishufa.utils.Events;
import com.nordeza.aishufa.utils.SPUtils;
import com.nordeza.aishufa.v2.MainV2Activity;
import com.nordeza.aishufa.v2.activity.CourseV2Activity;
import com.nordeza.aishufa.v2.activity.OneWordActivity;
import com.nordeza.aishufa.v2.activity.StrokeRadicalActivity;
import com.nordeza.aishufa.v2.activity.SyncCalligraphyActivity;
import com.nordeza.aishufa.v2.activity.VideoPlayActivity;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.activities.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainScreenTest extends MainTestSupport {

    /**
     * The main screen, its BluetoothLEService bound as on a device; the partner launcher's service
     * is not installed.
     */
    private static MainV2Activity main() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, BluetoothLEService.class);
        // Registers the binder of a Robolectric-built BluetoothLEService as the answer to binding
        // this intent, so the activity's bindService call connects instead of finding no service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.setupService(BluetoothLEService.class).onBind(bind));
        // Binding by this action is made to fail, so the screen sees that service as absent.
        shadowOf(app).declareActionUnbindable("alauncher.cn.xplauncher.server.AidlServer");
        return start(MainV2Activity.class, new Intent(app, MainV2Activity.class));
    }

    @Test
    public void showsProfileAndStatistics() {
        ReqUserLogin.UserBean user = login();
        // One stroke of two dots on page 1_1_1_1 with wordid 0 is uploaded before the screen
        // opens, so the statistics below count one word on one day.
        upload(user.user_id, new int[]{1, 1, 1, 1}, 0, "36,42,100", "38,43,100");
        MainV2Activity a = main();
        // Both texts are filled from server replies, so the test waits for them before the
        // synchronous checks.
        waitFor(() -> "演示用户".equals(text(a, R.id.text_user)) && "1字".equals(text(a, R.id.text_sum)));
        // The UID shown is the id that login() saved with SPUtils.putCode from the passport login.
        assertEquals("UID:" + SPUtils.getInstance(a).getUserId(), text(a, R.id.text_uid));
        assertNotNull(((ImageView) a.findViewById(R.id.image_user_logo)).getDrawable());
        assertEquals("1天", text(a, R.id.text_day));
        assertEquals("1字", text(a, R.id.text_day_num));
    }

    @Test
    public void withoutUserHandsOverToLogin() {
        // With no user in App, the screen starts LoginActivity and finishes itself.
        App.getInstance().setUser(null);
        MainV2Activity a = main();
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void chosenLevelIsKeptForScoring() {
        login();
        MainV2Activity a = main();
        a.findViewById(R.id.entry_level).performClick();
        // The level popup appears through the looper, so the test waits until it is both
        // registered and showing before clicking inside it.
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        latestPopup().getContentView().findViewById(R.id.own_text_level_3).performClick();
        assertEquals(3, App.getInstance().getLevel());
        assertEquals("大师级", text(a, R.id.text_level));
        // A second, freshly built main screen shows the same label, so the choice outlives the
        // first activity.
        assertEquals("大师级", text(main(), R.id.text_level));
    }

    @Test
    public void menuAndInstructionsOpenTheirScreens() {
        login();
        MainV2Activity a = main();
        RecyclerView menu = a.findViewById(R.id.recycler_home);
        Class<?>[] screens = {SyncCalligraphyActivity.class, StrokeRadicalActivity.class, OneWordActivity.class, CourseV2Activity.class};
        for (int i = 0; i < screens.length; i++) {
            menu.scrollToPosition(i);
            // Scrolling only requests a layout, and idling 100 ms lets the RecyclerView lay out
            // item i so that findViewHolderForAdapterPosition has a holder to return.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            // started() consumes the intent, so each pass checks only the screen its own click
            // opened.
            assertEquals(screens[i].getName(), started(a).getComponent().getClassName());
        }
        a.findViewById(R.id.use_explanation).performClick();
        assertEquals(UseInfoActivity.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void courseVideoAskedByEventPlays() {
        login();
        MainV2Activity a = main();
        // The activity gets this request through its EventBus subscription, not through a click.
        EventBus.getDefault().post(new Events.GetVideoUrl("山", "course"));
        Intent i = started(a);
        assertEquals(VideoPlayActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("山", i.getStringExtra("name"));
        assertTrue(i.getStringExtra("address").endsWith("/files/video/word-109-hd.mp4"));
        // a video the server cannot give is reported, and asked again it is requested again
        for (int n = 0; n < 2; n++) {
            // Clearing the toast record makes the second pass wait for a new toast instead of
            // passing on the one from the first pass.
            ShadowToast.reset();
            EventBus.getDefault().post(new Events.GetVideoUrl("无此字", "course"));
            waitFor(() -> "获取视频信息失败".equals(toast()));
        }
    }

    @Test
    public void backMainLeavesPartnerMode() {
        login();
        // Both statics put the screen in partner mode, where backMain is visible.
        Api.isXiaozhuangyuan = true;
        App.isJMG = true;
        try {
            MainV2Activity a = main();
            View back = a.findViewById(R.id.backMain);
            assertEquals(View.VISIBLE, back.getVisibility());
            back.performClick();
            assertFalse(App.isJMG);
            assertTrue(a.isFinishing());
        } finally {
            // Api.isXiaozhuangyuan is static, so it is put back even when an assertion fails.
            Api.isXiaozhuangyuan = false;
        }
    }
}
