/*
 * Brings up a stub band with a step goal and live totals, saves its address as the current band
 * and starts home signed in. Home copies the goal into the app's target and sends it to the server
 * as steptarget. It shows the band's steps and calories, and shows a new step count after
 * btn_second is tapped.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static stubhost.Phone.text;

import android.widget.TextView;

import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.Band;
import stubhost.Hosts;
import stubhost.Phone;

/** The band's goal is kept and sent to the server; its live totals (0x48, 0x09) show on home. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBandTest {
    @Rule
    public final Hosts hosts = new Hosts();

    @Test
    public void bandGoalIsStoredAndLiveTotalsUpdateHome() {
        Band band = Band.up();
        band.goal = 12000;
        band.steps = 7500;
        band.calories = 31250;
        band.distance = 560;
        // Saved before home starts, so home finds this band as the current one when it opens.
        PrefsHelper.getInstance(LinkfitLifeApp.getInstance()).putString("current_ble_address", band.address);
        Phone phone = new Phone();
        MainActivity main = phone.startSignedIn("13800138000", hosts.app.signUp("13800138000"));
        assertEquals(12000, LinkfitLifeApp.getInstance().getTarget());
        assertEquals(12000, (int) hosts.app.user("13800138000").getInteger("steptarget"));
        TextView steps = main.findViewById(R.id.tv_num);
        assertEquals("7500", steps.getText().toString());
        // The band's 31250 shows as 312.5, one hundredth of the band's value.
        assertEquals("312.5", text(main, R.id.tv_cal));

        // Only the band's counter changes here; home shows 9100 after btn_second is tapped and the
        // queue settles.
        band.steps = 9100;
        main.findViewById(R.id.btn_second).performClick();
        phone.settle(200);
        assertEquals("9100", steps.getText().toString());
    }
}
