/*
 * Checks how the home tab and the history screen show step and sleep records stored on the stub
 * server when no band is used. slot() builds records and upload() posts them. The day test logs in
 * from the splash screen and declines Bluetooth so the home tab asks the server. It then reads the
 * step and sleep pages' text, ring and charts and pages through days. The week test opens the
 * history screen and switches metrics and weeks on both pages. Each test recreates its screen and
 * checks that it reloads today or this week.
 */
package com.taldetor.linkfitlife.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static stubhost.Phone.text;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.ui.act.HistoryActivity;
import com.taldetor.linkfitlife.ui.act.MainActivity;
import com.taldetor.linkfitlife.ui.act.SplashActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubhost.Hosts;
import stubhost.Phone;

/** The home tab's day and the history's weeks from the step and sleep records on the server. */
@RunWith(RobolectricTestRunner.class)
public class StepSleepHistoryTest {
    private static final String MOBILE = "13800138000";
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();

    /** A user with a stored session, and a goal of 8000 steps. */
    private void signUp() {
        // Together with the stored mobile number and sign-up token, this lets the splash screen
        // log in straight away. The 8000-step goal is set on the server's record of the user.
        PrefsHelper.getInstance(LinkfitLifeApp.getInstance()).putInt("session_version", 1);
        LinkfitLifeApp.getInstance().writeConfig(MOBILE, "");
        LinkfitLifeApp.getInstance().setToken(hosts.app.signUp(MOBILE));
        hosts.app.user(MOBILE).put("steptarget", 8000);
    }

    /** Starts the app from the launcher; it logs in and heads for the main screen. */
    private Intent logIn() {
        phone.launch(SplashActivity.class);
        // Waits up to 15000 ms for the screen the splash starts. The intent is returned so a test
        // can build that screen itself; the week test ignores it.
        return phone.nextScreen(15000);
    }

    private static JSONObject slot(LocalDate day, int slot, String field, int value) {
        // timesn is the day as yyyyMMdd times 100 plus a two-digit slot. Each record also carries
        // energy of value / 20 and kilometres of value / 1000, so 3200 steps give 160.0 kcal and
        // 3.2 km.
        return new JSONObject().fluentPut("timesn", Integer.parseInt(day.format(DateTimeFormatter.BASIC_ISO_DATE)) * 100 + slot)
                .fluentPut(field, value).fluentPut("sleeptime", 15).fluentPut("energy", value / 20f)
                .fluentPut("kilometres", value / 1000f);
    }

    private void upload(String api, JSONObject... records) {
        hosts.app.post(MOBILE, api, new JSONObject().fluentPut("list", Arrays.asList(records)).toJSONString());
    }

    /**
     * Reads the y value at index from the first data set of the page's chart, whether that view is
     * a line or a bar chart.
     */
    private static float value(IndexSubFragment page, int chart, int index) {
        View view = page.getView().findViewById(chart);
        return (view instanceof LineChart ? ((LineChart) view).getData() : ((BarChart) view).getData())
                .getDataSetByIndex(0).getYVals().get(index).getVal();
    }

    private void click(Fragment page, int id) {
        // Settles 1000 ms after the click, so any request the click starts can answer and the page
        // can redraw.
        page.getView().findViewById(id).performClick();
        phone.settle(1000);
    }

    private static BarChart chart(HistoryFragment page) {
        return page.getView().findViewById(R.id.chart_bar);
    }

    private static List<BarEntry> bars(HistoryFragment page) {
        // Bars of the history chart's first data set, one per day of the week.
        return chart(page).getData().getDataSetByIndex(0).getYVals();
    }

    @Test
    public void dayDataFromTheServerAndDayPaging() {
        LocalDate today = LocalDate.now();
        LocalDate yesterday = today.minusDays(1);
        signUp();
        // Slots are quarter hours, so slots 32 and 35 fall in hour 8 and slot 72 in hour 18. The
        // hourly line chart then holds 500 + 700 = 1200 at index 8 and 2000 at index 18.
        upload("setStepData", slot(today, 32, "stepnum", 500), slot(today, 35, "stepnum", 700),
                slot(today, 72, "stepnum", 2000), slot(yesterday, 40, "stepnum", 11000));
        // The sleep chart runs from noon to noon in 96 bars. Yesterday's slots 94 and 95 land on
        // bars 46 and 47, and today's slots 0 and 1 on bars 48 and 49. Yesterday's slot 10 and the
        // slot from two days back belong to the previous window.
        upload("setSleepData", slot(yesterday, 94, "sleepnum", 30), slot(yesterday, 95, "sleepnum", 30),
                slot(today, 0, "sleepnum", 120), slot(today, 1, "sleepnum", 120),
                slot(today.minusDays(2), 95, "sleepnum", 200), slot(yesterday, 10, "sleepnum", 50));

        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, logIn()).setup();
        MainActivity main = screen.get();
        // No band and Bluetooth off: the user declines turning it on, and the home tab asks the server.
        assertTrue(phone.answer(main, BluetoothAdapter.ACTION_REQUEST_ENABLE, Activity.RESULT_CANCELED, 5000));
        phone.settle(1500);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Reads the home fragment's private page fields by reflection, so renaming those fields
        // breaks this test.
        IndexSubFragment steps = ReflectionHelpers.getField(home, "stepFragment");
        IndexSubFragment sleep = ReflectionHelpers.getField(home, "sleepFragment");

        assertEquals("今天", text(steps, R.id.tv_day));
        // 500 + 700 + 2000 = 3200 steps, giving 160.0 kcal and 3.2 km. The ring sweeps 3200 / 8000
        // × 360 = 144 degrees.
        assertEquals("3200", text(steps, R.id.tv_num));
        assertEquals("160.0", text(steps, R.id.tv_cal));
        assertEquals("3.2", text(steps, R.id.tv_distance));
        assertEquals("不活跃", text(steps, R.id.tv_complete_persent));
        // The ring: 3200 of the 8000-step goal.
        assertEquals(144f, (float) ReflectionHelpers.getField(steps.getView().findViewById(R.id.circle), "sweepAngle"), 0.01f);
        assertEquals(1200f, value(steps, R.id.chart_line, 8), 0);
        assertEquals(2000f, value(steps, R.id.chart_line, 18), 0);
        // The axis top sits above the highest point: 2000 gives 3000 here, and an empty day gives
        // 1000 below.
        assertEquals(3000f, ((LineChart) steps.getView().findViewById(R.id.chart_line)).getAxisLeft().getAxisMaxValue(), 0);

        // Sleep from 12:00 yesterday: two deep slots before midnight, two light ones after it.
        assertEquals(96, ((BarChart) sleep.getView().findViewById(R.id.chart_bar)).getData().getDataSetByIndex(0)
                .getYVals().size());
        assertEquals(30f, value(sleep, R.id.chart_bar, 47), 0);
        assertEquals(120f, value(sleep, R.id.chart_bar, 48), 0);
        // Four quarter-hour slots make 1.0 hour, and the two deep and two light ones give 0.5 hour
        // each.
        assertEquals("1.0", text(sleep, R.id.tv_num));
        assertEquals("0.5", text(sleep, R.id.tv_cal));
        assertEquals("0.5", text(sleep, R.id.tv_distance));
        assertEquals("糟糕睡眠", text(sleep, R.id.tv_complete_persent));

        // Paging back shows yesterday's date and slot 40's 11000 steps at hour 10.
        click(steps, R.id.iv_pre);
        assertEquals(yesterday.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), text(steps, R.id.tv_day));
        assertEquals("11000", text(steps, R.id.tv_num));
        assertEquals("非常活跃", text(steps, R.id.tv_complete_persent));
        assertEquals(11000f, value(steps, R.id.chart_line, 10), 0);
        click(steps, R.id.iv_pre);
        assertEquals("0", text(steps, R.id.tv_num));
        assertEquals(0f, value(steps, R.id.chart_line, 10), 0);
        assertEquals(1000f, ((LineChart) steps.getView().findViewById(R.id.chart_line)).getAxisLeft().getAxisMaxValue(), 0);
        click(steps, R.id.iv_next);
        click(steps, R.id.iv_next);
        assertEquals("今天", text(steps, R.id.tv_day));
        // On today the next arrow is hidden, so paging never goes past today.
        assertEquals(View.GONE, steps.getView().findViewById(R.id.iv_next).getVisibility());
        assertEquals("3200", text(steps, R.id.tv_num));

        // One day back, the window starts at noon two days back. Its slot 95 sits at bar 47 and
        // yesterday's slot 10 at bar 48 + 10 = 58. Bar 48 stays empty, and the two slots make 0.5
        // hour.
        click(sleep, R.id.iv_pre);
        assertEquals(170f, value(sleep, R.id.chart_bar, 47), 0);
        assertEquals(50f, value(sleep, R.id.chart_bar, 58), 0);
        assertEquals(0f, value(sleep, R.id.chart_bar, 48), 0);
        assertEquals("0.5", text(sleep, R.id.tv_num));

        // The home screen is made anew (a configuration change): its pages show today again.
        screen.recreate();
        // recreate() builds a new activity, so the screen, its pages and the Bluetooth answer must
        // all be fetched or given again.
        main = screen.get();
        // answer() replies with cancel to the Bluetooth enable request, waiting up to 5000 ms for
        // it to be asked.
        assertTrue(phone.answer(main, BluetoothAdapter.ACTION_REQUEST_ENABLE, Activity.RESULT_CANCELED, 5000));
        phone.settle(1500);
        steps = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "homeFragment"), "stepFragment");
        assertEquals("3200", text(steps, R.id.tv_num));
        assertEquals(2000f, value(steps, R.id.chart_line, 18), 0);
    }

    @Test
    public void weeksOfStepsAndSleepWithMetricSwitch() {
        LocalDate today = LocalDate.now();
        // Today's bar index in the week, 0 for Monday to 6 for Sunday. The record seven days back
        // falls on the same bar of last week.
        int day = today.getDayOfWeek().getValue() - 1;
        signUp();
        upload("setStepData", slot(today, 30, "stepnum", 3000), slot(today, 31, "stepnum", 1000),
                slot(today.minusDays(7), 40, "stepnum", 16000));
        // Four slots of 30 and two of 100 make 1.0 hour deep and 0.5 hour light, 90 minutes in
        // all.
        upload("setSleepData", slot(today, 10, "sleepnum", 30), slot(today, 11, "sleepnum", 30),
                slot(today, 12, "sleepnum", 30), slot(today, 13, "sleepnum", 30), slot(today, 14, "sleepnum", 100),
                slot(today, 15, "sleepnum", 100));

        // Logs the app in first, so the history screen below starts signed in.
        logIn();
        // No network while the screen opens: the weeks do not arrive, and a metric can be picked all the same.
        String port = System.setProperty("https.proxyPort", "1");
        ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(LinkfitLifeApp.getInstance(), HistoryActivity.class)).setup();
        HistoryActivity history = screen.get();
        HistoryFragment steps = ReflectionHelpers.getField(history, "stepFragment");
        HistoryFragment sleep = ReflectionHelpers.getField(history, "sleepFragment");
        // Picks the kcal metric while requests fail. The bars below must still use it once a week
        // loads.
        click(steps, R.id.ll_cal);
        // Puts back the proxy port saved when it was set to 1, which made the screen's opening
        // requests fail.
        System.setProperty("https.proxyPort", port);

        click(steps, R.id.tv_today_1);
        // The previous week shows its first day: Monday of this week minus seven days.
        assertEquals(today.minusDays(day + 7).toString(), text(steps, R.id.tv_today_1));
        assertEquals("16000", text(steps, R.id.tv_total_num));
        // In kcal, 16000 steps / 20 = 800. The axis top then sits at 900.
        assertEquals(800f, bars(steps).get(day).getVal(), 0);
        assertEquals(900f, chart(steps).getAxisLeft().getAxisMaxValue(), 0);
        // Last week's bar at this index is not today, so its colour is the plain bar colour.
        int other = bars(steps).get(day).getBarColor(0);
        click(steps, R.id.ll_total);
        assertEquals(16000f, bars(steps).get(day).getVal(), 0);
        assertEquals(17000f, chart(steps).getAxisLeft().getAxisMaxValue(), 0);

        click(steps, R.id.tv_today_2);
        assertEquals(today.minusDays(day).toString(), text(steps, R.id.tv_today_1));
        assertEquals("4000", text(steps, R.id.tv_total_num));
        assertEquals("200.0", text(steps, R.id.tv_cal_num));
        assertEquals("4.0", text(steps, R.id.tv_distance_num));
        assertEquals(4000f, bars(steps).get(day).getVal(), 0);
        assertEquals(15000f, chart(steps).getAxisLeft().getAxisMaxValue(), 0);
        // Only today's bar takes the highlight colour; every other bar this week keeps the plain
        // one.
        assertNotEquals(other, bars(steps).get(day).getBarColor(0));
        for (int i = 0; i < 7; i++) {
            assertEquals(i == day ? Color.parseColor("#5290F1") : other, bars(steps).get(i).getBarColor(0));
        }
        // Next on the current week leaves the page on this week.
        click(steps, R.id.tv_today_2);
        assertEquals(today.minusDays(day).toString(), text(steps, R.id.tv_today_1));

        click(sleep, R.id.tv_today_1);
        assertEquals("0.0", text(sleep, R.id.tv_total_num));
        assertEquals(0f, bars(sleep).get(day).getVal(), 0);
        click(sleep, R.id.tv_today_2);
        // The total is the week's daily average, 1.5 hours / 7 ≈ 0.2. The light and deep hours
        // show as 0.5 and 1.0.
        assertEquals("0.2", text(sleep, R.id.tv_total_num));
        assertEquals("0.5", text(sleep, R.id.tv_cal_num));
        assertEquals("1.0", text(sleep, R.id.tv_distance_num));
        // Bars are in minutes: six slots × 15 = 90. The deep metric keeps only the four slots of
        // 30, which gives 60.
        assertEquals(90f, bars(sleep).get(day).getVal(), 0);
        click(sleep, R.id.ll_distance);
        assertEquals(60f, bars(sleep).get(day).getVal(), 0);

        // The screen is made anew, as after the process was ended: the pages load this week again.
        screen.recreate();
        // Settles so the recreated pages can load this week again. The step page comes back on its
        // total-steps metric.
        phone.settle(1000);
        steps = ReflectionHelpers.getField(screen.get(), "stepFragment");
        assertEquals("总步数", text(steps, R.id.tv_total_name));
        assertEquals("4000", text(steps, R.id.tv_total_num));
    }
}
