package com.nordeza.aishufa;

import static org.junit.Assert.assertNotNull;

import com.nordeza.aishufa.word.activities.HelloActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTest {
    @Test
    public void launcherStarts() {
        HelloActivity a = Robolectric.buildActivity(HelloActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(a);
    }
}
