/*
 * Opens the driving restriction query, picks the third city in the list and checks its detail
 * screen. It then sets a date through the three-wheel dialog and reads the restriction for that
 * day. The figures shown come from the stub host, so they hold only as long as its data for that
 * city and date stays the same.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static stubhost.Phone.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.ui.widget.wheel.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubhost.Hosts;
import stubhost.Phone;

/** City list, then the chosen city's restriction for today and for a date picked in the dialog. */
@RunWith(RobolectricTestRunner.class)
public class XianxingQueryActivityTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();

    @Test
    public void cityRestrictionForChosenDate() {
        Activity screen = phone.start(new Intent(RuntimeEnvironment.getApplication(), XianxingQueryActivity.class));
        phone.settle(1000);
        RecyclerView cities = screen.findViewById(R.id.recycler_view);
        assertEquals("天津", text(cities.getChildAt(2), R.id.tv_name));
        // Tapping the row opens the detail screen for that city, and that screen's title must
        // match the row.
        cities.getChildAt(2).performClick();

        Activity detail = phone.start(phone.nextScreen(2000));
        phone.settle(1000);
        assertEquals("天津", text(detail, R.id.title));
        assertEquals("外环线以内道路（不含外环线）", text(detail, R.id.xianxing_area));

        detail.findViewById(R.id.tv_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(2024 - 1900);
        ((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(4);
        ((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(5);
        // The year wheel starts at 1900 and the month and day wheels start at 1, so indexes 124, 4
        // and 5 pick 2024-05-06, which the screen shows with its weekday.
        dialog.findViewById(R.id.btn_confirm).performClick();
        phone.settle(1000);
        assertEquals("2024-05-06　周一", text(detail, R.id.tv_time));
        assertEquals("07:00-09:00、16:00-19:00", text(detail, R.id.xianxing_time));
        assertEquals("5和0", text(detail, R.id.xianxing_number));
    }
}
