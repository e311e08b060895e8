/*
 * Checks the step goal dialog against a paired stub band whose goal is 15000. It then picks a new
 * goal and follows it to the band, the app's stored target and the stub server's user record. The
 * wheel lists goals in thousands starting from 5000, so an item's index is goal / 1000 - 5.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;

import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.ui.widget.wheel.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubhost.Band;
import stubhost.Hosts;
import stubhost.Phone;

/** The band's goal preselects the wheel; a new goal goes to the band, then to the server. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerActivityTest {
    @Rule
    public final Hosts hosts = new Hosts();

    @Test
    public void bandGoalPreselectsAndNewGoalReachesBandAndServer() {
        Phone phone = new Phone();
        Band band = phone.pairedBand();
        band.goal = 15000;
        phone.startSignedIn("13800138000", hosts.app.signUp("13800138000"));
        TaskManagerActivity screen = phone.start(new Intent(RuntimeEnvironment.getApplication(), TaskManagerActivity.class));
        phone.settle(200);
        screen.findViewById(R.id.rl_sport_target).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView wheel = dialog.findViewById(R.id.wheelview);
        // 15000 steps sits at index 15 - 5 = 10.
        assertEquals(15 - 5, wheel.getCurrentItem());

        // Index 7 picks 12000; the settle gives the band write and the server save time to finish
        // before the three asserts.
        wheel.setCurrentItem(12 - 5);
        dialog.findViewById(R.id.btn_confirm).performClick();
        phone.settle(1000);
        assertEquals(12000, band.goal);
        assertEquals(12000, LinkfitLifeApp.getInstance().getTarget());
        assertEquals(12000, (int) hosts.app.user("13800138000").getInteger("steptarget"));
        assertFalse(dialog.isShowing());
    }
}
