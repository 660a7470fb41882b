package com.nordeza.aishufa;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import stubserver.StubServer;

/**
 * Base of the app's tests: the app runs under Robolectric with word.App, against the stand-in
 * server on this machine, at the port the pom gives (aishufa.port), which Api.APP_DOMAIN names.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    public static final int PORT = Integer.getInteger("aishufa.port", 8765);

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(PORT);
    }
}
