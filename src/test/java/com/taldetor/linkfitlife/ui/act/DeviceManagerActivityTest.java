/*
 * Drives the band screen from home. A stub band is up, and a signed-up user has birthday, stature
 * and weight in the profile. The test opens the device manager, picks the band in the scan dialog,
 * and checks that the band got the age and height and that its address was saved. It then unbinds
 * through a confirm dialog and checks that the band and the app's tracker manager are both
 * disconnected and the saved address is empty.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubhost.Phone.text;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubhost.Band;
import stubhost.Hosts;
import stubhost.Phone;

/** The scan lists the band, a tap connects and sends the profile, unbind forgets it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerActivityTest {
    @Rule
    public final Hosts hosts = new Hosts();

    @Test
    public void scanConnectSendsProfileThenUnbindForgets() {
        Band band = Band.up();
        String token = hosts.app.signUp("13800138000");
        // Birthday 19900101 gives the age checked below, the current year minus 1990. Stature 175
        // is sent as height 175.
        hosts.app.user("13800138000").fluentPut("birthday", "19900101").fluentPut("stature", "175").fluentPut("weight", "70");
        Phone phone = new Phone();
        MainActivity main = phone.startSignedIn("13800138000", token);
        main.findViewById(R.id.ib_right).performClick();
        // ib_right on home records the device manager intent, and that intent is then started for
        // real.
        DeviceManagerActivity screen = phone.start(phone.nextScreen(2000));
        phone.settle(600);
        Dialog scan = ShadowDialog.getLatestDialog();
        RecyclerView list = scan.findViewById(R.id.recycler_view);
        // The dialog's RecyclerView creates no rows until it is measured and laid out, so without
        // these two calls getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(band.name, text(list.getChildAt(0), R.id.device_name));
        list.getChildAt(0).performClick();
        // Runs main-looper tasks posted up to a second ahead, then settles so the connect and
        // profile send can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        phone.settle(200);

        assertTrue(band.isConnected());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, band.age);
        assertEquals(175, band.height);
        assertEquals(band.address, PrefsHelper.getInstance(screen).getString("current_ble_address"));
        // A successful connect also closes the scan dialog.
        assertFalse(scan.isShowing());
        screen.findViewById(R.id.iv_bracelet).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定解绑当前手环？", ((TextView) ask.findViewById(R.id.base_dialog_message)).getText().toString());
        ask.findViewById(R.id.base_dialog_positive).performClick();
        phone.settle(200);
        assertFalse(band.isConnected());
        assertFalse(MainActivity.activityTrackerManager.isConnected());
        assertEquals("", PrefsHelper.getInstance(screen).getString("current_ble_address"));
        // After unbinding, the bracelet icon is the disconnected image.
        assertEquals(R.mipmap.ic_ble_bracelet_disconnect,
                shadowOf(((ImageView) screen.findViewById(R.id.iv_bracelet)).getDrawable()).getCreatedFromResId());
    }
}
