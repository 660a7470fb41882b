package com.nordeza.aishufa;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * Base of the app's tests: the app runs under Robolectric with word.App, against the stand-in
 * server on this machine, at the port the pom gives (aishufa.port), which Api.APP_DOMAIN names.
 */
@RunWith(AppTest.Runner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    public static final int PORT = Integer.getInteger("aishufa.port", 8765);

    /** Loads the stand-in server once for the JVM, so test classes run in other sandboxes share it. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            InstrumentationConfiguration.Builder config =
                    new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
            // the server's classes and their nested ones (a name prefix); test helpers in its package stay in the sandbox
            for (String name : new String[]{"StubServer", "Accounts", "Content", "Forms", "Scorer", "Seed"})
                config.doNotAcquirePackage("stubserver." + name);
            return config.build();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Bugly (App.init) passes an uncaught background exception on to the handler it found, and
        // with none it ends the process: keep the test JVM alive and the failure printed.
        if (Thread.getDefaultUncaughtExceptionHandler() == null)
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        StubServer.start(PORT);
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
