// Stand-in for the user's phone around the app under Robolectric: grants the permissions a user
// allows, has its storage mounted, lets Android bind the app's own BleService, starts screens the
// way the launcher and startActivity do, and waits while the app talks to the stub hosts; a band the
// app paired with can be brought up beside it (Band).
// It binds the app's StepService too, plays every sound for 0.2 s, and has a GPS, a step counter
// and a touch screen that the tests and the start command drive.
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.notification.NotificationService;
import com.taldetor.linkfitlife.service.BleService;
import com.taldetor.linkfitlife.service.StepService;
import com.taldetor.linkfitlife.ui.act.LoginActivity;
import com.taldetor.linkfitlife.ui.act.MainActivity;
import com.taldetor.linkfitlife.ui.act.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Collections;

public class Phone {
    private final Application app = RuntimeEnvironment.getApplication();

    public Phone() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECEIVE_SMS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new phone: the local broadcast bus of an earlier run (a static singleton) is gone with it.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        BleService service = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.onBind(new Intent(app, BleService.class)));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BleService.class);
        // Only BleService is listed as running, although StepService is also bound below. On a
        // device, getRunningServices would report the app's running StepService as well.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        StepService steps = Robolectric.setupService(StepService.class);
        Intent stepIntent = new Intent(app, StepService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(stepIntent,
                new ComponentName(app, StepService.class), steps.onBind(stepIntent));
        walk(0);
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
     * Logs the user of mobile in on LoginActivity with the SMS code the app server sends, as the user
     * does; returns the intent of the screen the login opens.
     */
    public Intent logIn(Hosts hosts, String mobile) {
        enterSmsCode(start(new Intent(app, LoginActivity.class).putExtra("action", "main")), hosts, mobile);
        return nextScreen(5000);
    }

    /** On the login screen the user types mobile, asks for the SMS code, types the code sent and logs in. */
    public void enterSmsCode(Activity login, Hosts hosts, String mobile) {
        ((EditText) login.findViewById(R.id.et_code)).setText(requestSmsCode(login, hosts, mobile));
        tap(login.findViewById(R.id.btn_login));
    }

    /**
     * On a screen that asks for SMS codes the user types mobile and asks for one; returns the code
     * the app server sends.
     */
    public String requestSmsCode(Activity screen, Hosts hosts, String mobile) {
        ((EditText) screen.findViewById(R.id.et_phone)).setText(mobile);
        int sent = hosts.app.smsSent.size();
        tap(screen.findViewById(R.id.btn_get_code));
        for (int i = 0; i < 100 && hosts.app.smsSent.size() == sent; i++) {
            settle(50);
        }
        String sms = hosts.app.smsSent.get(hosts.app.smsSent.size() - 1);
        return sms.substring(sms.indexOf(": ") + 2);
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

    /**
     * Shows a started screen's window, as the window manager does on a device (Robolectric leaves
     * windows hidden, so views that run only while shown, such as a Chronometer, stand still).
     */
    public <T extends Activity> T show(T screen) {
        screen.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The phone's GPS gets a fix (10 m accuracy) where the user now is. */
    public void gpsFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private float stepTotal = 1000;

    /** The user walks: the step counter's total since boot goes up, and it reports the total. */
    public void walk(int steps) {
        stepTotal += steps;
        Sensor counter = sensors().getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                .setValues(new float[]{stepTotal}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Time passes on the phone's clocks; what falls due on the main thread runs. */
    public void pass(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The text of the TextView with this id under a view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id on a screen. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of the TextView with this id on a fragment's page. */
    public static String text(Fragment page, int id) {
        return text(page.getView(), id);
    }

    /**
     * A finger taps a view, 0.3 s after whatever came before (xUtils drops a click that follows
     * another within 300 ms).
     */
    public void tap(View view) {
        settle(300);
        // performClick calls only the click listener and dispatches no MotionEvent. Unlike a real
        // finger, the tap reaches no touch listener and shows no pressed state.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger presses the middle of a view, drags it dx pixels to the right and lifts. */
    public void drag(Activity screen, View from, int dx) {
        int[] at = new int[2];
        from.getLocationInWindow(at);
        float x = at[0] + from.getWidth() / 2f;
        float y = at[1] + from.getHeight() / 2f;
        float toX = x + dx;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A real finger moving this far sends a series of ACTION_MOVE events, while this drag
        // sends one. A listener that tracks velocity or needs intermediate positions sees a jump
        // straight to toX.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SensorManager sensors() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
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

    /**
     * Android runs the service of this class when the app starts it within the timeout (created,
     * then given the start command); returns it, or null. Other services the app starts meanwhile
     * are passed over (the phone already runs BleService and StepService).
     */
    public <S extends Service> S startedService(Class<S> type, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            settle(50);
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    // Every service started here gets startId 1. On Android, each start request to
                    // a service gets a new, increasing startId, which stopSelf(int) compares
                    // against.
                    return Robolectric.buildService(type, next).create().startCommand(0, 1).get();
                }
            }
        }
        return null;
    }

    /** A call comes in from number: the phone rings and Android tells the apps (PHONE_STATE). */
    public void ring(String number) {
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, number);
    }

    /** The ringing call ends unanswered: the phone is idle again and Android tells the apps. */
    public void hangUp() {
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    private void callState(int state, String extraState, String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        // The app's own context sends PHONE_STATE_CHANGED here, and the incoming number is
        // attached without READ_CALL_LOG being granted. On a device, only the system may send this
        // broadcast, and since Android 9 the number is given only to apps holding READ_CALL_LOG.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationService notificationListener;
    private int notifications;

    /**
     * An app installed under this label posts a notification; Android hands it to the app's
     * notification listener, bound once (the user gave it notification access).
     */
    public void postNotification(String packageName, String label, String title, String text) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (notificationListener == null) {
            notificationListener = Robolectric.setupService(NotificationService.class);
        }
        Notification notification = new Notification.Builder(app, "messages").setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title).setContentText(text).setTicker(title + ": " + text).build();
        StatusBarNotification posted = new StatusBarNotification(packageName, packageName, ++notifications, null,
                10100, 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis());
        shadowOf(notificationListener).addActiveNotification(posted);
        notificationListener.onNotificationPosted(posted);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
