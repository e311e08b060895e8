/*
 * Starts the courier list, jumps to a letter by touching the side index, picks the first courier
 * there, and queries two numbers on its detail screen. The known number lists five tracking
 * events, with the signed status first. The unknown number shows the API's message in a toast and
 * empties the event list.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static stubhost.Phone.text;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.KuaidiDetailSub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubhost.Hosts;
import stubhost.Phone;

/** Courier list, letter jump, pick, tracking events; an unknown number shows the API's message. */
@RunWith(RobolectricTestRunner.class)
public class KuaidiQueryActivityTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();

    /**
     * Types the number, taps query and waits for the reply. Both queries reuse the same detail
     * screen.
     */
    private void query(Activity detail, String number) {
        ((EditText) detail.findViewById(R.id.et_code)).setText(number);
        phone.tap(detail.findViewById(R.id.btn_query));
        phone.settle(1000);
    }

    @Test
    public void pickCourierAndTrackParcel() {
        Activity screen = phone.start(new Intent(RuntimeEnvironment.getApplication(), KuaidiQueryActivity.class));
        phone.settle(1000);
        ListView list = screen.findViewById(R.id.contact_list);
        // The list holds 9 + 13 rows, and its first row carries the catalog header.
        assertEquals(9 + 13, list.getAdapter().getCount());
        assertEquals("常用", text(list.getChildAt(0), R.id.catalog));

        View sidebar = screen.findViewById(R.id.sidebar);
        // The index has 27 equal slots, 常 followed by A to Z, so S is slot 19 and 19.5/27 of the
        // height is its middle. For a height of 540, each slot is 20 and y is 390.
        float y = sidebar.getHeight() * (19 + 0.5f) / 27; // "S", after "常" and A..R
        long now = SystemClock.uptimeMillis();
        sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 4, y, 0));
        phone.settle(100);
        int first = list.getFirstVisiblePosition();
        assertEquals("顺丰速运", text(list.getChildAt(0), R.id.tv_name));

        // Clicks the first visible position, which after the jump is the first courier under S.
        list.performItemClick(list.getChildAt(0), first, first);
        Activity detail = phone.start(phone.nextScreen(2000));
        assertEquals("顺丰速运", text(detail, R.id.title));
        query(detail, "SF1000000001");
        ListView events = detail.findViewById(R.id.info_list);
        assertEquals(5, events.getAdapter().getCount());
        assertEquals("已签收，签收人是：本人", ((KuaidiDetailSub) events.getAdapter().getItem(0)).getStatus());

        query(detail, "SF1000000009");
        assertEquals("没有信息", ShadowToast.getTextOfLatestToast());
        // The second query leaves the same adapter with no rows, so the first query's events are
        // cleared, not kept.
        assertEquals(0, events.getAdapter().getCount());
    }
}
