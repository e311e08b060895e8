// Stand-in for the user's phone around the app under Robolectric: grants the permissions a user
// allows, lets Android bind the app's own BleService, starts screens the way the launcher and
// startActivity do, and waits while the app talks to the stub hosts.
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.taldetor.linkfitlife.service.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class Phone {
    private final Application app = RuntimeEnvironment.getApplication();

    public Phone() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECEIVE_SMS);
        BleService service = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.onBind(new Intent(app, BleService.class)));
    }

    /** Starts the launcher activity as the launcher does. */
    public Activity launch(Class<? extends Activity> launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, launcher);
        return start(intent);
    }

    /** Creates, starts and resumes the activity an intent names. */
    public <T extends Activity> T start(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) classOf(intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /**
     * Runs the main looper, letting the app's background requests come back, until the app starts
     * another screen of its own; returns that screen's intent, or null after the timeout. Intents
     * for other apps' screens (system settings) are skipped.
     */
    public Intent nextScreen(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            settle(50);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    return next;
                }
            }
        }
        return null;
    }

    /** Lets the app's threads run for a while and handles what they posted to the main thread. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers as the user does when the screen asks for a system screen with this action (such as
     * Android's "turn Bluetooth on?") within the timeout; returns whether it asked.
     */
    public boolean answer(Activity screen, String action, int resultCode, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            settle(50);
            ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
            if (request != null && action.equals(request.intent.getAction())) {
                shadowOf(screen).receiveResult(request.intent, resultCode, null);
                settle(50);
                return true;
            }
        }
        return false;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(intent.toString(), e);
        }
    }
}
