/*
 * Checks the medal screen for a user logged in on the stub server. Three step records are posted
 * first, then the screen is started and given time to fetch them. Its container must hold three
 * rows. Each row is reduced by row() to its title plus the number of its ten medal icons that
 * carry a drawable.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldetor.linkfitlife.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubhost.Hosts;
import stubhost.Phone;

/** The medal rows count the user's uploaded steps against each medal level. */
@RunWith(RobolectricTestRunner.class)
public class XunzhangActivityTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();

    /**
     * Reduces a row to its title text, a space and the count of its ten honor icons that hold a
     * drawable. An icon with no drawable adds 0, so a row without medals ends in " 0".
     */
    private static String row(View row) {
        int medals = 0;
        for (int id : new int[]{R.id.iv_honor_1, R.id.iv_honor_2, R.id.iv_honor_3, R.id.iv_honor_4, R.id.iv_honor_5,
                R.id.iv_honor_6, R.id.iv_honor_7, R.id.iv_honor_8, R.id.iv_honor_9, R.id.iv_honor_10}) {
            medals += ((ImageView) row.findViewById(id)).getDrawable() == null ? 0 : 1;
        }
        return ((TextView) row.findViewById(R.id.tv_title)).getText() + " " + medals;
    }

    @Test
    public void medalRowsCountTheStoredSteps() {
        phone.logIn(hosts, "13800138000");
        // Each timesn is a day number followed by a two-digit slot. The three records total 900000
        // + 334567 + 10000 = 1244567 steps. The expected counts below fit that as one medal in the
        // 100万 row with two left in the 10万 row, and none in the 1000万 row.
        hosts.app.post("13800138000", "setStepData", "{\"list\":[{\"timesn\":2026121401,\"stepnum\":900000},"
                + "{\"timesn\":2026121402,\"stepnum\":334567},{\"timesn\":2026121403,\"stepnum\":10000}]}");
        Activity screen = phone.start(new Intent(RuntimeEnvironment.getApplication(), XunzhangActivity.class));
        // Gives the screen a second to fetch the records and lay out its rows before they are
        // read.
        phone.settle(1000);

        LinearLayout rows = screen.findViewById(R.id.container);
        assertEquals(3, rows.getChildCount());
        assertEquals("运动达人(10万步/个) 2", row(rows.getChildAt(0)));
        assertEquals("运动强人(100万步/个) 1", row(rows.getChildAt(1)));
        assertEquals("运动圣人(1000万步/个) 0", row(rows.getChildAt(2)));
    }
}
