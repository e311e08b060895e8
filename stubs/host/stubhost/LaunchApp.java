// The start command (see README): starts the stub hosts and brings the band up, advertising, then
// runs the app under Robolectric from SplashActivity as the launcher does and goes through the first
// screens as a user would, printing each screen it reaches and the frames the band received. Not a
// test: surefire runs it only when asked for by name.
package stubhost;

import static org.robolectric.Shadows.shadowOf;
import static stubhost.Phone.text;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.ui.act.SplashActivity;
import com.taldetor.linkfitlife.ui.fragment.IndexSubFragment;
import com.taldetor.linkfitlife.utils.ServiceUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    private static final String MOBILE = "13800138000";
    @Rule
    public final Hosts hosts = new Hosts();

    @Test
    public void run() throws Exception {
        hosts.app.signUp(MOBILE);
        putRecords();
        System.out.println("[start] stub hosts up; app server user " + MOBILE + " with three days of steps and sleep");
        Band band = Band.up();
        System.out.println("[start] band " + band.name + " " + band.address + " advertising");
        Phone phone = new Phone();
        Activity screen = phone.launch(SplashActivity.class);
        print(screen);
        for (int step = 0; step < 6 && !screen.getClass().getSimpleName().equals("MainActivity"); step++) {
            Intent next = phone.nextScreen(20000);
            if (next == null) {
                System.out.println("[start] stayed on " + screen.getClass().getSimpleName());
                return;
            }
            screen = phone.start(next);
            print(screen);
            switch (screen.getClass().getSimpleName()) {
                case "GuideActivity":
                    ViewPager pager = screen.findViewById(R.id.view_pager);
                    pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                    screen.findViewById(R.id.btn_start).performClick();
                    break;
                case "LoginActivity":
                    phone.enterSmsCode(screen, hosts, MOBILE);
                    break;
                default:
            }
        }
        // Bluetooth is on (the band is up) and no band is paired yet: the home tab loads the day from
        // the server. Were Bluetooth off, the user would decline turning it on, with the same result.
        phone.answer(screen, BluetoothAdapter.ACTION_REQUEST_ENABLE, Activity.RESULT_CANCELED, 1000);
        phone.settle(2000);
        Fragment home = ReflectionHelpers.getField(screen, "homeFragment");
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof IndexSubFragment) {
                System.out.println("[start] home: " + text(page, R.id.tv_day) + " " + text(page, R.id.tv_type_name)
                        + " " + text(page, R.id.tv_num) + " (" + text(page, R.id.tv_complete_persent) + ")");
            }
        }
        run(phone, screen);
        sync(phone, band, screen);
        message(phone);
        System.out.println("[start] done on " + screen.getClass().getSimpleName());
        for (byte[] frame : band.received) {
            System.out.println("[start] band received " + ServiceUtils.bytesToHexString(frame));
        }
    }

    /**
     * Steps from 07:00 to 21:00 and sleep from 22:30 to 07:00 for the last three days up to now,
     * through api/setStepData and api/setSleepData.
     */
    private void putRecords() {
        LocalDateTime now = LocalDateTime.now();
        JSONArray steps = new JSONArray();
        JSONArray sleep = new JSONArray();
        for (int back = 2; back >= 0; back--) {
            LocalDate day = now.toLocalDate().minusDays(back);
            int last = back > 0 ? 95 : (now.getHour() * 60 + now.getMinute()) / 15;
            for (int slot = 0; slot <= last; slot++) {
                int timesn = Integer.parseInt(day.format(DateTimeFormatter.BASIC_ISO_DATE)) * 100 + slot;
                if (slot >= 28 && slot < 84) {
                    int stepnum = 40 + slot * 37 % 300;
                    steps.add(new JSONObject().fluentPut("timesn", timesn).fluentPut("stepnum", stepnum)
                            .fluentPut("energy", stepnum / 25f).fluentPut("kilometres", stepnum / 1400f));
                } else if (slot < 28 || slot >= 90) {
                    sleep.add(new JSONObject().fluentPut("timesn", timesn).fluentPut("sleepnum", slot * 53 % 150)
                            .fluentPut("sleeptime", 15));
                }
            }
        }
        hosts.app.post(MOBILE, "setStepData", new JSONObject().fluentPut("list", steps).toJSONString());
        hosts.app.post(MOBILE, "setSleepData", new JSONObject().fluentPut("list", sleep).toJSONString());
    }

    private static void print(Activity screen) {
        System.out.println("[start] screen: " + screen.getClass().getSimpleName());
    }

    /** A run from the home tab's run button: three GPS fixes 100 m and a minute apart, then stop. */
    private static void run(Phone phone, Activity main) {
        phone.tap(main.findViewById(R.id.btn_run));
        Activity start = phone.start(phone.nextScreen(2000));
        print(start);
        View slider = start.findViewById(R.id.btn_slide);
        phone.drag(start, slider, ((View) slider.getParent().getParent()).getWidth() - slider.getWidth() - 1);
        Activity run = phone.show(phone.start(phone.nextScreen(2000)));
        print(run);
        // A real GPS keeps reporting fixes, often about once a second, while this run gets only
        // three. Each fix is 0.0009 degrees of latitude north of the one before, about 100 m since
        // a degree of latitude is roughly 111 km. They come a minute apart, with 130 steps counted
        // in between.
        phone.gpsFix(22.5400, 113.9500);
        for (int i = 1; i <= 2; i++) {
            phone.pass(60);
            phone.walk(130);
            phone.gpsFix(22.5400 + i * 0.0009, 113.9500);
        }
        phone.tap(run.findViewById(R.id.iv_run_start_pause));
        phone.tap(run.findViewById(R.id.ll_stop));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_items)).getChildAt(1).performClick();
        phone.settle(200);
        System.out.println("[start] run: " + text(run, R.id.tv_distance) + " km in " + text(run, R.id.chronometer)
                + ", pace " + text(run, R.id.tv_peisu) + ", " + text(run, R.id.tv_shisu) + " km/h, "
                + text(run, R.id.tv_caluli) + " kcal");
    }

    /** A message pushed to the user through the push SDK: its notification, tapped, opens the message list. */
    private static void message(Phone phone) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushManager.getInstance().pushMessage(app, "task-1", "msg-1",
                "{\"userid\":\"" + MOBILE + "\",\"type\":3,\"title\":\"系统通知\",\"txt\":\"手环固件有新版本\"}");
        phone.settle(100);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        System.out.println("[start] notification: " + shown.extras.getString(Notification.EXTRA_TITLE) + ": "
                + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        shown.contentIntent.send();
        Activity list = phone.start(phone.nextScreen(2000));
        print(list);
        phone.pass(1);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        System.out.println("[start] message: " + text(rows.getChildAt(0), R.id.time)
                + " " + text(rows.getChildAt(0), R.id.content));
    }

    /**
     * The band holds last night's sleep and this morning's steps; the user pairs it from the home
     * tab's band icon, goes back and taps sync, which uploads the band's day to the app server.
     */
    private static void sync(Phone phone, Band band, Activity main) {
        LocalDate today = band.today();
        for (int b = 0; b < 40; b++) {
            if (b < 28) {
                band.putSleep(today, b, b * 53 % 150);
            } else {
                band.putSteps(today, b, 300 + b * 11, 1200, 21);
            }
        }
        phone.tap(main.findViewById(R.id.ib_right));
        Activity devices = phone.start(phone.nextScreen(2000));
        phone.settle(600);
        RecyclerView found = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        found.measure(0, 0);
        found.layout(0, 0, 1000, 1000);
        found.getChildAt(0).performClick();
        phone.pass(1);
        devices.finish();
        phone.tap(main.findViewById(R.id.btn_synchronous));
        for (int i = 0; i < 30 && !"数据同步成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            phone.pass(1);
            phone.settle(30);
        }
        System.out.println("[start] band " + (band.isConnected() ? "connected" : "not connected") + ", sync: "
                + ShadowToast.getTextOfLatestToast() + "; home: " + text(main, R.id.tv_num) + " steps today");
    }
}
