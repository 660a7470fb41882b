package com.nordeza.aishufa;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * Base of the app's tests: the app runs under Robolectric with word.App, against the stand-in
 * server on a free loopback port, which the setting aishufa.server (Api.APP_DOMAIN) names. Each
 * Robolectric sandbox (one per graphics mode) has its own copy of the server and of the app.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    public static int PORT;

    @BeforeClass
    public static void startServer() throws Exception {
        // Bugly (App.init) passes an uncaught background exception on to the handler it found, and
        // with none it ends the process: keep the test JVM alive and the failure printed.
        if (Thread.getDefaultUncaughtExceptionHandler() == null)
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        PORT = StubServer.start(0).getAddress().getPort();
        System.setProperty("aishufa.server", "http://127.0.0.1:" + PORT + "/");
    }

    /**
     * Robolectric keeps static state from test to test, so the default EventBus would still hold
     * the screens of earlier tests (each of which would answer this test's events): a fresh bus.
     */
    @Before
    public void freshEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
