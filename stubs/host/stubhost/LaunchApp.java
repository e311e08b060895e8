// The start command (see README): starts the stub hosts and brings the band up, advertising, then
// runs the app under Robolectric from SplashActivity as the launcher does and goes through the first
// screens as a user would, printing each screen it reaches and the frames the band received. Not a
// test: surefire runs it only when asked for by name.
package stubhost;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.ui.act.SplashActivity;
import com.taldetor.linkfitlife.utils.ServiceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    private static final String MOBILE = "13800138000";
    @Rule
    public final Hosts hosts = new Hosts();

    @Test
    public void run() throws Exception {
        System.out.println("[start] stub hosts up; app server user " + MOBILE);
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
        System.out.println("[start] done on " + screen.getClass().getSimpleName());
        for (byte[] frame : band.received) {
            System.out.println("[start] band received " + ServiceUtils.bytesToHexString(frame));
        }
    }

    private static void print(Activity screen) {
        System.out.println("[start] screen: " + screen.getClass().getSimpleName());
    }
}
