/*
 * Plugs into Robolectric's per-test lifecycle for the application under test. Only afterTest does
 * any work, and its two steps run in a fixed order: the pending writes are finished first, then
 * the static field is cleared.
 */
package com.taldetor.linkfitlife;

import com.tencent.smtt.sdk.TbsDownloadConfig;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * The app as the tests run it (robolectric.properties). After each test, before Robolectric resets
 * the sandbox, the preference writes still pending are finished and the X5 SDK's download-config
 * singleton is let go: an X5 thread of the ended test could otherwise wait forever on a write that
 * the reset drops, holding that singleton's lock, and the next test's start would wait on it.
 */
public class TestLinkfitLifeApp extends LinkfitLifeApp implements TestLifecycleApplication {
    /**
     * No setup is needed before a test or when the test instance is prepared.
     */
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            // QueuedWork is looked up by name and called through reflection. waitToFinish blocks
            // until the pending preference writes are done.
            ReflectionHelpers.callStaticMethod(Class.forName("android.app.QueuedWork"), "waitToFinish");
        } catch (ClassNotFoundException e) {
            // A missing QueuedWork class fails the run outright, rather than skipping this step.
            throw new IllegalStateException(e);
        }
        // Runs only after the pending writes above have completed.
        ReflectionHelpers.setStaticField(TbsDownloadConfig.class, "a", null);
    }
}
