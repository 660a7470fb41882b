/*
 * Stores a test user and makes the services the screens bind answer as on a device. Then, for each
 * activity in the manifest, it builds an intent with the activity's extras from EXTRAS and drives
 * it through setup under Robolectric. It idles the main looper and checks that the content view
 * got a child. Failures are collected instead of thrown, so one run names every broken screen, and
 * each activity is destroyed before the next.
 */
package com.nordeza.aishufa;

import static java.util.Map.entry;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;


import com.dalrilor.bpen.service.BluetoothLEService;
import com.nordeza.aishufa.record.RecordService;
import com.nordeza.aishufa.request.ReqHomeworkList;
import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.word.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Every activity of the manifest starts on its own and inflates its layout. */
public class CoreActivitiesTest extends AppTest {

    /** The extras an activity reads when another screen opens it. */
    private static final Map<String, Bundle> EXTRAS = Map.ofEntries(
            entry("WebInfoActivity", extras("url", Api.PRIVACY_URL, "title", "隐私政策")),
            entry("WebPlayActivity", extras("url", Api.PAY_URL, "title", "会员")),
            entry("AccountDeleteActivity", extras("MOBILE", "13800000000")),
            entry("AccountV2Activity", extras("oldPhone", "13800000000")),
            entry("CalligraphyRecordActivity", extras("formType", 3)),
            entry("CompleteV2Activity", extras("logo", "", "name", "演示用户")),
            entry("VideoPlayActivity", extras("name", "一", "address", Api.APP_DOMAIN + "files/none.mp4")),
            entry("WordPreviewV2Activity", extras("type", 3, "word", "一", "courseId", "1", "sectionId", "101")),
            entry("ReviewV2Activity", extras("code_id", 1, "page_id", 1001, "unit_id", 10011, "word", "人")),
            entry("ReviewV2OneActivity", extras("code_id", 248, "page_id", 4001, "unit_id", 40011)),
            entry("HomeworkInfoActivity", extras("item", homework())));

    /**
     * Only unit_nick is set. Every other field keeps its default.
     */
    private static ReqHomeworkList.HomeworkBean homework() {
        ReqHomeworkList.HomeworkBean item = new ReqHomeworkList.HomeworkBean();
        item.unit_nick = "人";
        return item;
    }

    /**
     * Takes key and value pairs in turn. Each key must be a String and each value Serializable, or
     * the casts throw.
     */
    private static Bundle extras(Object... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            b.putSerializable((String) kv[i], (Serializable) kv[i + 1]);
        }
        return b;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityInflatesItsLayout() throws Exception {
        // Stored before any screen calls getLoginUser.
        App.getInstance().setUser(CoreTestSupport.newUser());
        // the services the screens bind, as on a device; the partner launcher is not installed
        Application app = App.getInstance();
        // Each bind of these services gets the binder of a real service instance set up by
        // Robolectric.
        for (Class<? extends Service> service : List.of(BluetoothLEService.class, RecordService.class)) {
            Intent bind = new Intent(app, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                    Robolectric.setupService(service).onBind(bind));
        }
        // Makes binding to this action fail.
        shadowOf(app).declareActionUnbindable("alauncher.cn.xplauncher.server.AidlServer");
        List<String> failed = new ArrayList<>();
        ActivityInfo[] activities = App.getInstance().getPackageManager()
                .getPackageInfo(App.getInstance().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            Bundle extras = EXTRAS.get(type.getSimpleName());
            Intent intent = new Intent(app, type);
            if (extras != null) {
                intent.putExtras(extras);
            }
            try {
                // setup runs create, start, post-create, resume and visible in order.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                // In PAUSED looper mode, posted work runs only when the looper is idled, so this
                // lets work posted during setup finish.
                ShadowLooper.idleMainLooper();
                // setContentView puts the inflated layout under android.R.id.content. An empty
                // content view means nothing was inflated.
                if (((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount() == 0) {
                    failed.add(type.getSimpleName() + ": no layout");
                }
                // closed again, so it hears no events of later tests
                controller.pause().stop().destroy();
            } catch (Throwable t) {
                // Catching Throwable also records errors such as a failing class load, and the
                // loop goes on.
                failed.add(type.getSimpleName() + ": " + t);
            }
        }
        // On failure, the assertion message lists every entry at once.
        assertEquals(List.of(), failed);
    }
}
