package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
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

/** J20: version from the band against the server's firmware, sync time, reboot; nothing sent unlinked. */
@RunWith(RobolectricTestRunner.class)
public class MyDeviceActivityTest {
    private static final String URL = "http://app.vendor.example/firmware/linkfit_v1_10003.zip";
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();
    private final Band band = phone.pairedBand();
    private final Intent myDevice = new Intent(RuntimeEnvironment.getApplication(), MyDeviceActivity.class);

    @Test
    public void newerFirmwareIsOfferedAndTheBandSyncsTimeAndReboots() {
        hosts.app.firmware.put("linkfit_v1", new JSONObject().fluentPut("verson", 10003).fluentPut("downloadurl", URL));
        phone.startSignedIn("13800138000", hosts.app.signUp("13800138000"));
        band.clock.set(2020, Calendar.JANUARY, 1);
        MyDeviceActivity screen = phone.start(myDevice);
        phone.settle(1000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_new).getVisibility());

        screen.findViewById(R.id.rl_band_version).performClick();
        Intent update = phone.nextScreen(1000);
        assertEquals(UpdateBandActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(URL, update.getStringExtra("url"));

        phone.settle(300); // xUtils drops a click that follows another within 300 ms
        screen.findViewById(R.id.rl_device_sync_time).performClick();
        phone.settle(300);
        screen.findViewById(R.id.rl_device_reboot).performClick();
        phone.settle(100);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), band.clock.get(Calendar.YEAR));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), band.clock.get(Calendar.DAY_OF_YEAR));
        assertEquals(1, band.reboots);
    }

    @Test
    public void withTheBandAwayNothingIsSent() {
        band.goOutOfRange();
        phone.startSignedIn("13800138000", hosts.app.signUp("13800138000"));
        MyDeviceActivity screen = phone.start(myDevice);
        assertEquals("未连接到手环！", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.rl_device_sync_time).performClick();
        phone.settle(300);
        assertNull(band.lastFrame(0x01));
    }
}
