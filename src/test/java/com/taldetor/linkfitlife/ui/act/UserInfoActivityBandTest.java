/*
 * Saves the profile with a paired stub band and checks what the band received and that the stub
 * server got the save request. One test uses a complete stored profile. The other uses a profile
 * with a height but no weight, so the band must receive the weight picker's default rather than a
 * value left over on the band.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.taldetor.linkfitlife.R;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubhost.Band;
import stubhost.Hosts;
import stubhost.Phone;

/** With the band linked, the profile goes to the band and is saved on its ack. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityBandTest {
    private static final String SAVE = "app.vendor.example/api/setUserInfo";
    @Rule
    public final Hosts hosts = new Hosts();

    @Test
    public void saveSendsTheProfileToTheBandThenToTheServer() {
        Phone phone = new Phone();
        Band band = phone.pairedBand();
        String token = hosts.app.signUp("13800138000");
        hosts.app.user("13800138000").fluentPut("birthday", "19900101").fluentPut("stature", "175")
                .fluentPut("weight", "70").fluentPut("sex", "0").fluentPut("shengid", "440000").fluentPut("cityid", "440300");
        phone.startSignedIn("13800138000", token);
        UserInfoActivity screen = phone.start(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class));
        screen.findViewById(R.id.btn_confirm).performClick();
        phone.settle(300);
        // Age is the current year minus the stored 1990 birth year, so the expected value moves
        // with the clock.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, band.age);
        // The stored sex "0" must reach the band as not male.
        assertFalse(band.male);
        assertEquals(70, band.weight);
        assertTrue(hosts.requests.contains(SAVE));
    }

    @Test
    public void aProfileWithoutWeightGoesToTheBandWithThePickersWeight() {
        Phone phone = new Phone();
        Band band = phone.pairedBand();
        band.weight = 70; // from an earlier profile
        // A new user who gave a height but no weight: the band gets the weight picker's 60 kg.
        String token = hosts.app.signUp("13800138000");
        hosts.app.user("13800138000").fluentPut("stature", "180");
        phone.startSignedIn("13800138000", token);
        UserInfoActivity screen = phone.start(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class));
        screen.findViewById(R.id.btn_confirm).performClick();
        phone.settle(1000);
        assertEquals(180, band.height);
        // The 60 replaces the band's earlier 70, which shows that a weight was sent rather than
        // kept.
        assertEquals(60, band.weight);
        assertTrue(hosts.requests.contains(SAVE));
    }
}
