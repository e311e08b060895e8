/*
 * Checks that the alarm list screen shows the alarms a paired band already holds, and that edits
 * made on the screen are written back to the band. Before the screen starts, the test fills band
 * slot 1 with a weekday alarm at 06:45 and slot 2 with an every-day alarm at 07:40. Later
 * assertions read the same Band.Alarm objects after each settle, so the edit and the first switch
 * must finish before the final toggles are checked.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubhost.Phone.text;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.ui.adapter.AlarmAdapter;
import com.taldetor.linkfitlife.ui.widget.wheel.WheelView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubhost.Band;
import stubhost.Hosts;
import stubhost.Phone;

/** The three alarms are read from the band; an edit and a switch change the band's alarms. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListActivityTest {
    @Rule
    public final Hosts hosts = new Hosts();

    @Test
    public void alarmsAreReadEditedAndSwitched() {
        Phone phone = new Phone();
        Band band = phone.pairedBand();
        Band.Alarm workdays = band.alarms[1];
        workdays.on = true;
        workdays.hour = 6;
        workdays.minute = 45;
        // Only indexes 1 to 5 are set and index 0 stays false; with these values the row label
        // below reads Monday to Friday.
        for (int day = 1; day <= 5; day++) {
            workdays.days[day] = true;
        }
        Band.Alarm everyDay = band.alarms[2];
        everyDay.on = true;
        everyDay.hour = 7;
        everyDay.minute = 40;
        Arrays.fill(everyDay.days, true);
        phone.startSignedIn("13800138000", hosts.app.signUp("13800138000"));
        AlarmListActivity screen = phone.start(new Intent(RuntimeEnvironment.getApplication(), AlarmListActivity.class));
        // The main looper is idled first so start-up work posted to it can run before the band
        // exchange is settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        phone.settle(200);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The RecyclerView creates no child rows until it is measured and laid out, so getChildAt
        // would return null without these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(3, ((AlarmAdapter) list.getAdapter()).getAdapterItemCount());
        // Child 1 shows band slot 1, so the list keeps the band's slot order.
        assertEquals("06:45", text(list.getChildAt(1), R.id.tv_clock_time));
        assertEquals("闹钟，周一，周二，周三，周四，周五", text(list.getChildAt(1), R.id.tv_clock_day));

        list.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(7);
        // Ticking cb_week_6 adds index 6 to the days array, which gives the seven-entry array
        // asserted below with only index 0 false.
        dialog.findViewById(R.id.cb_week_6).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        list.getChildAt(0).findViewById(R.id.cb_enable).performClick();
        phone.settle(200);
        assertEquals(7, workdays.hour);
        assertEquals(45, workdays.minute);
        assertArrayEquals(new boolean[]{false, true, true, true, true, true, true}, workdays.days);
        assertTrue(band.alarms[0].on);
        assertEquals(7, band.alarms[0].hour);

        assertEquals("闹钟，每天", text(list.getChildAt(2), R.id.tv_clock_day));
        View everyDaySwitch = list.getChildAt(2).findViewById(R.id.cb_enable);
        // Switching off clears only the on flag and keeps the days; switching back on must also
        // leave all seven days set.
        everyDaySwitch.performClick();
        phone.settle(200);
        assertFalse(everyDay.on);
        assertArrayEquals(new boolean[]{true, true, true, true, true, true, true}, everyDay.days);
        everyDaySwitch.performClick();
        phone.settle(200);
        assertTrue(everyDay.on);
        assertArrayEquals(new boolean[]{true, true, true, true, true, true, true}, everyDay.days);
    }
}
