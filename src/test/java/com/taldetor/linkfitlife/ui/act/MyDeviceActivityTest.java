/*
 * Pairs a stub band with the phone, signs a user in and opens the device screen. One test sets the
 * band clock to a past day, syncs time and reboots, then checks that the clock matches today and
 * one reboot was counted. The other test puts the band out of range first and checks that the
 * screen warns and that a sync tap sends nothing.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.taldetor.linkfitlife.R;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubhost.Band;
import stubhost.Hosts;
import stubhost.Phone;

/** Sync time, reboot; nothing sent unlinked (the firmware check: UpdateBandActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class MyDeviceActivityTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();
    /**
     * Built together with the test instance, so each test gets its own paired band before it runs.
     */
    private final Band band = phone.pairedBand();
    private final Intent myDevice = new Intent(RuntimeEnvironment.getApplication(), MyDeviceActivity.class);

    @Test
    public void theBandSyncsTimeAndReboots() {
        phone.startSignedIn("13800138000", hosts.app.signUp("13800138000"));
        // The clock starts on a past day, so the sync has something to change.
        band.clock.set(2020, Calendar.JANUARY, 1);
        MyDeviceActivity screen = phone.start(myDevice);
        phone.tap(screen.findViewById(R.id.rl_device_sync_time));
        phone.tap(screen.findViewById(R.id.rl_device_reboot));
        phone.settle(100);
        // After the sync, the band's year and day of year match today's.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), band.clock.get(Calendar.YEAR));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), band.clock.get(Calendar.DAY_OF_YEAR));
        assertEquals(1, band.reboots);
    }

    @Test
    public void withTheBandAwayNothingIsSent() {
        // Out of range before home starts, so the device screen opens unlinked and shows the
        // warning at once.
        band.goOutOfRange();
        phone.startSignedIn("13800138000", hosts.app.signUp("13800138000"));
        MyDeviceActivity screen = phone.start(myDevice);
        assertEquals("未连接到手环！", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.rl_device_sync_time).performClick();
        phone.settle(300);
        // lastFrame returns null, so the band received no frame with this code after the sync tap.
        assertNull(band.lastFrame(0x01));
    }
}
