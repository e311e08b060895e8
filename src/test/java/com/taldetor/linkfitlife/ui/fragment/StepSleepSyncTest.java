/*
 * Checks the home sync button against a paired stub band. signIn() fills the band with today's and
 * an earlier day's steps and sleep, signs in, and keeps the home pages and the button in fields. A
 * sync must read the band, redraw the pages, upload the days to the stub server and then stop
 * asking the band. A pull to refresh then syncs only the last two days. A second test checks a tap
 * during a sync, a sync that loses the network, and a tap with the band out of range.
 */
package com.taldetor.linkfitlife.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubhost.Phone.text;

import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.ui.act.MainActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubhost.Band;
import stubhost.Hosts;
import stubhost.Phone;

/** The home sync reads today and yesterday from the band, then the earlier days, and uploads them. */
@RunWith(RobolectricTestRunner.class)
public class StepSleepSyncTest {
    private static final String MOBILE = "13800138000";
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();
    private final Band band = phone.pairedBand();
    /**
     * Set by signIn(), which each test calls first.
     */
    private IndexSubFragment steps;
    private IndexSubFragment sleep;
    private Button button;

    /** Today: 1000 steps from 08:00 and an hour of deep sleep from midnight; two days back: 5000 steps and sleep. */
    private void signIn() {
        LocalDate today = band.today();
        band.putSteps(today, 32, 600, 2400, 45);
        band.putSteps(today, 33, 400, 1600, 30);
        for (int b = 0; b < 4; b++) {
            // Slots 0 to 3 of today at 30 each make the hour of deep sleep from midnight.
            band.putSleep(today, b, 30);
        }
        band.putSteps(today.minusDays(2), 40, 5000, 20000, 350);
        band.putSleep(today.minusDays(2), 10, 90);
        MainActivity main = phone.startSignedIn(MOBILE, hosts.app.signUp(MOBILE));
        Object home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        steps = ReflectionHelpers.getField(home, "stepFragment");
        sleep = ReflectionHelpers.getField(home, "sleepFragment");
        button = main.findViewById(R.id.btn_synchronous);
    }

    /** Lets the seconds pass, up to 40, until the condition holds. */
    private void until(BooleanSupplier condition) {
        // Each round lets one phone second pass and settles 30 ms. The final assert fails the test
        // if 40 rounds were not enough.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            phone.pass(1);
            phone.settle(30);
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean toasted(String text, int after) {
        // The count check keeps an older toast with the same text from passing.
        return ShadowToast.shownToastCount() > after && text.equals(ShadowToast.getTextOfLatestToast());
    }

    private JSONObject server(String api, LocalDate day) {
        // Asks the server for one day, sent as yyyyMMdd in daytime, and parses its reply.
        return JSON.parseObject(hosts.app.post(MOBILE, api,
                new JSONObject().fluentPut("daytime", day.format(DateTimeFormatter.BASIC_ISO_DATE)).toJSONString()));
    }

    @Test
    public void syncDrawsTheBandsDaysAndUploadsThem() {
        signIn();
        phone.tap(button);
        // The label changes as soon as the tap starts the sync.
        assertEquals("正在同步", button.getText().toString());
        until(() -> toasted("数据同步成功", 0));

        assertEquals("同步数据", button.getText().toString());
        assertEquals("1000", text(steps, R.id.tv_num));
        // Slots 32 and 33 both fall in hour 8, so index 8 holds 600 + 400 = 1000.
        assertEquals(1000f, ((LineChart) steps.getView().findViewById(R.id.chart_line)).getData()
                .getDataSetByIndex(0).getYVals().get(8).getVal(), 0);
        // Bar 48 is today's first slot, since the sleep chart starts at noon yesterday.
        assertEquals(30f, ((BarChart) sleep.getView().findViewById(R.id.chart_bar)).getData()
                .getDataSetByIndex(0).getYVals().get(48).getVal(), 0);
        assertEquals("1.0", text(sleep, R.id.tv_num));
        LocalDate today = band.today();
        JSONObject day = server("getStepData", today);
        assertEquals(1000, day.getIntValue("totalstepnum"));
        // Today's second record keeps slot 33 as the last two digits of its timesn.
        assertEquals(today.format(DateTimeFormatter.BASIC_ISO_DATE) + "33", day.getJSONArray("list").getJSONObject(1).getString("timesn"));
        assertEquals(5000, server("getStepData", today.minusDays(2)).getIntValue("totalstepnum"));
        assertEquals(90, server("getSleepData", today.minusDays(2)).getJSONArray("list").getJSONObject(0).getIntValue("sleepnum"));
        // 0x43 frames carry a day in their second byte. The first sync's last one carries 15,
        // while the later sync's frames carry only 0 or 1.
        assertEquals(15, band.lastFrame(0x43)[1]);
        // The sync ends there: the band is asked nothing more.
        int read = band.received.size();
        // Three more phone seconds with no new frame show that nothing further is asked.
        phone.pass(3);
        assertEquals(read, band.received.size());

        // A pull on today's step page syncs again: the server's sync times now stand at today, so
        // only today and yesterday are read.
        int toasts = ShadowToast.shownToastCount();
        ((XRefreshView) steps.getView().findViewById(R.id.xrefreshview)).startRefresh();
        until(() -> toasted("数据同步成功", toasts));
        for (byte[] frame : band.received.subList(read, band.received.size())) {
            assertTrue(frame[0] != 0x43 || frame[1] < 2);
        }
    }

    @Test
    public void refusedAndFailedSyncs() {
        signIn();
        phone.tap(button);
        // readHistoryState is static on MainActivity. Waiting for 1 puts the second tap in the
        // middle of reading the band, which gives the busy toast.
        until(() -> MainActivity.readHistoryState == 1);
        phone.tap(button);
        assertEquals("正在同步数据，请稍后...", ShadowToast.getTextOfLatestToast());

        // The network goes while the band is read: the upload fails and the button can be tapped again.
        String port = System.setProperty("https.proxyPort", "1");
        until(() -> "同步失败".equals(button.getText().toString()));
        // Puts back the proxy port that was set to 1 so requests failed during the sync.
        System.setProperty("https.proxyPort", port);
        // After a failed sync the button must be enabled again, so the user can retry.
        assertTrue(button.isEnabled());

        // With the band gone, the tap stops before any sync and asks for a device to be connected.
        band.goOutOfRange();
        phone.settle(200);
        phone.tap(button);
        assertEquals("请先连接蓝牙设备", ShadowToast.getTextOfLatestToast());
    }
}
