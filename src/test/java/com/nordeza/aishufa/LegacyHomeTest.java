/*
 * Walks the older HomeActivity through its four tabs, then checks that home comes back whole after
 * a course page is left while still loading. The first test seeds the server with drafts through
 * LegacyTestSupport.write and binds BluetoothLEService so the pen tab can start. It then follows
 * each tab's taps to the activity or dialog they open. Its steps depend on their order: the
 * password is reset before signing in with the new one, and logout comes last because it clears
 * the login user. The second test collects RxJava errors and EventBus dispatch logs to show that
 * late answers for the left page raise nothing.
 */
package com.nordeza.aishufa;

import static com.nordeza.aishufa.LegacyTestSupport.click;
import static com.nordeza.aishufa.LegacyTestSupport.freshPhone;
import static com.nordeza.aishufa.LegacyTestSupport.login;
import static com.nordeza.aishufa.LegacyTestSupport.pause;
import static com.nordeza.aishufa.LegacyTestSupport.pullUp;
import static com.nordeza.aishufa.LegacyTestSupport.waitFor;
import static com.nordeza.aishufa.LegacyTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bpen.service.BluetoothLEService;
import com.nordeza.aishufa.request.ReqUserLogin;
import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.ui.activities.AboutActivity;
import com.nordeza.aishufa.ui.activities.HomeActivity;
import com.nordeza.aishufa.ui.activities.InformationActivity;
import com.nordeza.aishufa.utils.Events;
import com.nordeza.aishufa.utils.UiUtils;
import com.nordeza.aishufa.v2.activity.VideoListPlayActivity;
import com.nordeza.aishufa.v2.activity.VideoPlayActivity;
import com.nordeza.aishufa.word.App;
import com.nordeza.aishufa.word.activities.ForgetActivity;
import com.nordeza.aishufa.word.activities.LoginActivity;
import com.nordeza.aishufa.word.activities.ReviewActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.jzvd.JzvdStd;
import io.reactivex.plugins.RxJavaPlugins;
import stubserver.StubServer;

/** ui.activities.HomeActivity: its four tabs and what they open. */
public class LegacyHomeTest extends AppTest {

    /**
     * A fixed 360 by 640 dp screen, so the check that every row of the my tab is fully on screen
     * has a known height to fit in.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void homeTabsGateDevicesByVipAndOpenCoursesDraftsAndProfile() throws IOException {
        String phone = freshPhone();
        ReqUserLogin.UserBean user = login(phone);
        // 21 drafts: a page of 20 and one more
        for (int i = 0; i < 21; i++) {
            // Twenty-one drafts with distinct places. For i 0..17, unit min(3, 1 + i/6) is 1, 2 or
            // 3, each with positions 0..5. For i 18, 19, 20 the unit caps at 3 and the position is
            // i - 12, giving 6, 7, 8. So unit 3 holds nine drafts.
            write(user, Math.min(3, 1 + i / 6), i < 18 ? i % 6 : i - 12);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted up front, so the home screen's permission check passes without
        // a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Binding BluetoothLEService hands back the binder of a real set-up service, so home's
        // bindService connects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLEService.class),
                Robolectric.setupService(BluetoothLEService.class).onBind(null));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // pencilIndex: a new account is no member, so adding a pen asks to become one
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog vip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0, Api.isVIp);
        assertEquals(home.getString(R.string.vip_content), shadowOf(vip).getMessage().toString());
        home.findViewById(R.id.tv_add).performClick();
        // Waiting for a different dialog object shows that tapping add opened a new membership
        // prompt rather than reusing the first.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != vip);
        assertEquals(home.getString(R.string.vip_content), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // a beginner's tip plays its first section (requestVideoDetail, requestVideoUrl -> VideoPlayActivity)
        RecyclerView tips = home.findViewById(R.id.rv_tips);
        waitFor(() -> tips.getAdapter().getItemCount() > 0);
        pause();
        click(tips, 0);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The tip's first section reaches VideoPlayActivity as an address ending in .mp4.
        assertTrue(play.getStringExtra("address").endsWith(".mp4"));

        // course tab: sync courses first; hard-pen courses: a course opens its video list, which
        // loads its first section
        home.findViewById(R.id.fragment_page_course).performClick();
        waitFor(() -> home.findViewById(R.id.rv_sync) != null
                && ((RecyclerView) home.findViewById(R.id.rv_sync)).getAdapter().getItemCount() > 0);
        RecyclerView sync = home.findViewById(R.id.rv_sync);
        // Grade index 2 has no sync courses, so choosing it empties the sync list.
        click(home.findViewById(R.id.rv_grade), 2);
        assertEquals(0, sync.getAdapter().getItemCount());
        home.findViewById(R.id.fl_hard).performClick();
        waitFor(() -> home.findViewById(R.id.rv_hard) != null);
        RecyclerView hard = home.findViewById(R.id.rv_hard);
        waitFor(() -> hard.getAdapter().getItemCount() > 0);
        click(hard, 0);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoListPlayActivity.class.getName(), list.getComponent().getClassName());
        // The video list is built from the intent home started; it loads its first section into
        // the player on its own.
        ActivityController<VideoListPlayActivity> videos = Robolectric.buildActivity(VideoListPlayActivity.class, list).setup();
        JzvdStd player = videos.get().findViewById(R.id.jzvdStd);
        waitFor(() -> player.jzDataSource != null);
        assertTrue(player.jzDataSource.getCurrentUrl().toString().endsWith(".mp4"));
        // Taken through pause, stop and destroy so its player is not left running while home
        // continues.
        videos.pause().stop().destroy();
        home.findViewById(R.id.fl_soft).performClick();
        waitFor(() -> home.findViewById(R.id.rv_soft) != null
                && ((RecyclerView) home.findViewById(R.id.rv_soft)).getAdapter().getItemCount() > 0);
        // back to sync: KeepStateNavigator brings back the same fragment with its list
        home.findViewById(R.id.fl_sync).performClick();
        waitFor(() -> home.findViewById(R.id.rv_sync) != null);
        // assertSame: coming back shows the very same RecyclerView instance, not a rebuilt one.
        assertSame(sync, home.findViewById(R.id.rv_sync));
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_sync).getVisibility());

        // notes tab: the drafts written above, page by page; a draft opens ReviewActivity on its unit
        home.findViewById(R.id.fragment_page_notes).performClick();
        // The first page of drafts is 20 of the 21 written above.
        waitFor(() -> home.findViewById(R.id.list) != null
                && ((RecyclerView) home.findViewById(R.id.list)).getAdapter().getItemCount() == 20);
        RecyclerView drafts = home.findViewById(R.id.list);
        SmartRefreshLayout refresh = home.findViewById(R.id.smartRefresh);
        // Waits until the first load has finished, so the pull below starts a load-more instead of
        // being ignored.
        waitFor(() -> refresh.getState() == RefreshState.None);
        pullUp(refresh, drafts);
        // The load-more adds the 21st draft and the refresh layout returns to idle.
        waitFor(() -> drafts.getAdapter().getItemCount() == 21 && refresh.getState() == RefreshState.None);
        click(drafts, 0);
        Intent review = shadowOf(home).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        assertTrue(review.getIntExtra("unit_id", 0) > 0);

        // my tab: the header and every row on the screen; the cache, customer service, about, and
        // the password reset by SMS (ForgetActivity)
        home.findViewById(R.id.fragment_page_my).performClick();
        waitFor(() -> home.findViewById(R.id.tv_user_phone) != null
                && ((TextView) home.findViewById(R.id.tv_user_phone)).getText().toString().startsWith("UID:"));
        // Each row must be fully visible: its on-screen rectangle is as tall as the view, so none
        // is clipped by the 640 dp height.
        for (int row : new int[]{R.id.view_jump_info, R.id.ll_clear, R.id.ll_about, R.id.ll_kefu, R.id.tv_loginout}) {
            View v = home.findViewById(row);
            Rect shown = new Rect();
            assertTrue(v.getGlobalVisibleRect(shown) && shown.height() == v.getHeight());
        }
        // A 4096-byte file in the cache gives the clear action something to delete.
        File junk = new File(app.getCacheDir(), "junk");
        Files.write(junk.toPath(), new byte[4096]);
        home.findViewById(R.id.ll_clear).performClick();
        Dialog clear = ShadowDialog.getLatestDialog();
        clear.findViewById(R.id.tv_delete).performClick();
        assertFalse(clear.isShowing() || junk.exists());
        // After clearing, the size label shows the freshly computed cache size.
        assertEquals(UiUtils.getTotalCacheSize(app), ((TextView) home.findViewById(R.id.tv_cache)).getText().toString());
        home.findViewById(R.id.ll_kefu).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Customer service opens the dialer with this number already filled in.
        assertEquals("tel:4000000000", dial.getDataString());
        home.findViewById(R.id.ll_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // to another tab and back: the page's avatar target is cleared with its view gone
        home.findViewById(R.id.fragment_page_course).performClick();
        waitFor(() -> home.findViewById(R.id.rv_sync) != null);
        home.findViewById(R.id.fragment_page_my).performClick();
        waitFor(() -> home.findViewById(R.id.tv_user_phone) != null
                && ((TextView) home.findViewById(R.id.tv_user_phone)).getText().toString().startsWith("UID:"));
        home.findViewById(R.id.view_jump_info).performClick();
        ActivityController<InformationActivity> infoScreen = Robolectric.buildActivity(InformationActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        InformationActivity info = infoScreen.get();
        // The information screen loads the user's phone asynchronously, so the test waits until it
        // appears.
        waitFor(() -> phone.equals(((TextView) info.findViewById(R.id.tv_phone)).getText().toString()));
        info.findViewById(R.id.ll_update_pwd).performClick();
        ActivityController<ForgetActivity> forgetScreen = Robolectric.buildActivity(ForgetActivity.class, shadowOf(info).getNextStartedActivity()).setup();
        ForgetActivity forget = forgetScreen.get();
        assertEquals("修改密码", ((TextView) forget.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) forget.findViewById(R.id.phone)).setText(phone);
        forget.findViewById(R.id.get_code).performClick();
        // The code that StubServer recorded for this phone is read back and typed in, as a user
        // would copy it from the SMS.
        waitFor(() -> StubServer.smsCode(phone) != null);
        ((EditText) forget.findViewById(R.id.code)).setText(StubServer.smsCode(phone));
        ((EditText) forget.findViewById(R.id.password1)).setText("654321");
        pause();
        forget.findViewById(R.id.confirm).performClick();
        // The screen finishes once the reset succeeds; signing in with the new password then
        // confirms the change.
        waitFor(forget::isFinishing);
        LegacyTestSupport.signIn(phone, "654321");
        // Destroyed in reverse order of creation, the password screen first.
        forgetScreen.pause().stop().destroy();
        infoScreen.pause().stop().destroy();

        // log out: asked first (a cancel leaves later error dialogs shown), then the user is gone and login opens
        home.findViewById(R.id.tv_loginout).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The negative button cancels the logout question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // An error posted after the cancel must still reach the user as a shown dialog with that
        // message.
        EventBus.getDefault().post(new Events.ReceiveError("笔迹上传失败"));
        waitFor(() -> "笔迹上传失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        home.findViewById(R.id.tv_loginout).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The positive button confirms: the login user is cleared and LoginActivity is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> App.getInstance().getLoginUser() == null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns 0 while the list or its adapter does not exist yet, so the waits can poll before the
     * fragment has built its views.
     */
    private static int count(Activity a, int list) {
        RecyclerView r = a.findViewById(list);
        return r == null || r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
    }

    /** Home left for a course page and come back to: a new view with the same lists; what the left page still loaded is dropped. */
    @Test
    public void homeComesBackWholeFromACoursePageLeftWhileLoading() {
        login(freshPhone());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLEService.class),
                Robolectric.setupService(BluetoothLEService.class).onBind(null));
        List<Throwable> crashes = new ArrayList<>();
        // Collects errors RxJava could not deliver, instead of letting them throw, so they can be
        // checked at the end.
        RxJavaPlugins.setErrorHandler(crashes::add);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home is ready once it shows three course classes and one tip.
        waitFor(() -> count(home, R.id.rv_class) == 3 && count(home, R.id.rv_tips) == 1);
        // the soft-pen courses; home waits behind them without its view, and the pen goes away
        click(home.findViewById(R.id.rv_class), 2);
        waitFor(() -> count(home, R.id.rv_soft) > 0);
        // The pen disconnects while home's view is gone; the event must still be handled without a
        // failed dispatch.
        EventBus.getDefault().post(new Events.DeviceDisconnected());
        // a course tapped, and back before its details come
        RecyclerView soft = home.findViewById(R.id.rv_soft);
        // Measured and laid out at 1080 by 1920 so a view holder exists for position 0 to be
        // tapped.
        soft.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        soft.layout(0, 0, 1080, 1920);
        soft.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Back is pressed before the course details arrive, so their answer comes for a page that
        // has been left.
        home.onBackPressed();
        pause();
        // Puts back RxJava's default handler so later tests are not affected.
        RxJavaPlugins.setErrorHandler(null);
        assertEquals(List.of(), crashes);
        // EventBus logs "Could not dispatch" when delivering an event fails; none may appear.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.msg.startsWith("Could not dispatch")));
        // Home's lists are back with the same counts as before the course page was opened.
        assertEquals(3, count(home, R.id.rv_class));
        assertEquals(1, count(home, R.id.rv_tips));
    }
}
