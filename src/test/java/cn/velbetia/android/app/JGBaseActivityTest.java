/*
 * Drives JGBaseActivity and JGV4BaseFragmentActivity through their lifecycle with Robolectric
 * controllers. After each step it checks the status ActivityManager holds for the activity, the
 * AppGlobals.currentActivity reference and the requested orientation. A subclass that overrides
 * isPortraitOnly to return false shows that this hook decides the portrait lock.
 */
package cn.velbetia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.velbetia.android.base.AppGlobals;
import cn.velbetia.android.util.ActivityManager;
import cn.velbetia.android.util.ActivityManager.ActivityStatus;

/** The base activities lock portrait and report their lifecycle to AppGlobals and ActivityManager. */
@RunWith(RobolectricTestRunner.class)
public class JGBaseActivityTest {

    @Test
    public void activityReportsEveryLifecycleStep() {
        // Only create() has run at this point. The next assertions therefore require
        // currentActivity, the portrait request and the CREATE status to all be set during
        // creation.
        ActivityController<JGBaseActivity> controller = Robolectric.buildActivity(JGBaseActivity.class).create();
        JGBaseActivity activity = controller.get();
        assertSame(activity, AppGlobals.currentActivity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(ActivityStatus.CREATE, ActivityManager.getStatus(activity));
        controller.start();
        assertEquals(ActivityStatus.START, ActivityManager.getStatus(activity));
        controller.resume();
        assertEquals(ActivityStatus.RESUME, ActivityManager.getStatus(activity));
        controller.pause();
        assertEquals(ActivityStatus.PAUSE, ActivityManager.getStatus(activity));
        controller.stop();
        assertEquals(ActivityStatus.STOP, ActivityManager.getStatus(activity));
        controller.destroy();
        assertEquals(ActivityStatus.DESTROY, ActivityManager.getStatus(activity));
    }

    @Test
    public void currentActivityFollowsTheLastOneToTheFront() {
        // setup() runs the activity through create, start and resume, so both activities end up
        // resumed, with the second one resumed last.
        ActivityController<JGBaseActivity> first = Robolectric.buildActivity(JGBaseActivity.class).setup();
        JGV4BaseFragmentActivity second = Robolectric.buildActivity(JGV4BaseFragmentActivity.class).setup().get();
        assertSame(second, AppGlobals.currentActivity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, second.getRequestedOrientation());
        assertEquals(ActivityStatus.RESUME, ActivityManager.getStatus(second));

        // Pausing and resuming the first activity brings it back to the front. currentActivity
        // follows the latest resume, not the latest creation.
        first.pause().resume();
        assertSame(first.get(), AppGlobals.currentActivity);
    }

    @Test
    public void subclassCanKeepItsOwnOrientation() {
        FreeActivity activity = Robolectric.buildActivity(FreeActivity.class).create().get();
        // UNSPECIFIED is what an activity reports when nothing was requested. The base class must
        // therefore skip its portrait request entirely when the hook returns false.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    /**
     * Overrides only isPortraitOnly and inherits everything else.
     */
    public static class FreeActivity extends JGBaseActivity {
        @Override
        protected boolean isPortraitOnly() {
            return false;
        }
    }
}
