// Stand-in for the user's phone around the app under Robolectric: grants the permissions a user
// allows, lets Android bind the app's own BleService, starts screens the way the launcher and
// startActivity do, and waits while the app talks to the stub hosts; a band the app paired with can
// be brought up beside it (Band).
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.service.BleService;
import com.taldetor.linkfitlife.ui.act.MainActivity;
import com.taldetor.linkfitlife.ui.act.SplashActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(intent.toString(), e);
        }
    }

    /**
     * Starts the app from the launcher as a returning user whose mobile and token (from
     * AppServer.signUp) are stored: the splash signs in and opens the home screen, returned here.
     */
    public MainActivity startSignedIn(String mobile, String token) {
        LinkfitLifeApp.getInstance().writeConfig(mobile, "");
        LinkfitLifeApp.getInstance().setToken(token);
        PrefsHelper.getInstance(app).putInt("session_version", 1);
        launch(SplashActivity.class);
        settle(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the splash's one-second hold
        MainActivity main = start(nextScreen(15000));
        settle(1000);
        return main;
    }

    /** A band the app paired with before: it is up beside the phone and its address is saved. */
    public Band pairedBand() {
        Band band = Band.up();
        PrefsHelper.getInstance(app).putString("current_ble_address", band.address);
        return band;
    }
}
