// The start command (see README): starts the stub hosts, then runs the app under Robolectric from
// SplashActivity as the launcher does and goes through the first screens as a user would, printing
// each screen it reaches. Not a test: surefire runs it only when asked for by name.
package stubhost;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.ui.act.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    private static final String MOBILE = "13800138000";
    @Rule
    public final Hosts hosts = new Hosts();

    @Test
    public void run() throws Exception {
        System.out.println("[start] stub hosts up; app server user " + MOBILE);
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
                    ((EditText) screen.findViewById(R.id.et_phone)).setText(MOBILE);
                    screen.findViewById(R.id.btn_get_code).performClick();
                    phone.settle(1000);
                    String sms = hosts.app.smsSent.get(hosts.app.smsSent.size() - 1);
                    ((EditText) screen.findViewById(R.id.et_code)).setText(sms.substring(sms.indexOf(": ") + 2));
                    screen.findViewById(R.id.btn_login).performClick();
                    break;
                default:
            }
        }
        phone.settle(2000);
        if (screen.getClass().getSimpleName().equals("MainActivity")) {
            run(phone, screen);
        }
        System.out.println("[start] done on " + screen.getClass().getSimpleName());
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

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
