/*
 * Runs the run screen end to end on Robolectric, with fake GPS fixes, a simulated step counter and
 * a simulated clock from Phone. The first test enters from the home tabs and starts the run with
 * the slider. It then feeds fixes at known distances and times, pauses, resumes, stops and shares
 * to QQ through ShareSDK, checking each figure against its arithmetic. The second test stops a run
 * with no distance and checks the prompt, the finish and the ongoing notification. The @After hook
 * resets the ShareSDK sign-in so that one test's session cannot leak into another.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubhost.Phone.text;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.UserInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import stubhost.Hosts;
import stubhost.Phone;

/** A run from the home tab's run button, from the first fix to the shared summary. */
@RunWith(RobolectricTestRunner.class)
public class SportsActivityTest {
    private static final String MOBILE = "13800138000";
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();

    /**
     * Reads a private field of the map object behind the MapView by reflection, such as its marker
     * or polyline list; the field name must match that class's field.
     */
    private static Object map(SportsActivity run, String field) {
        return ReflectionHelpers.getField(((MapView) run.findViewById(R.id.map)).getMap(), field);
    }

    @After
    public void signOutOfQq() {
        PlatformDb.setSignedInUser(null, null);
        ShareSDK.getPlatform(QQ.NAME).removeAccount(true);
    }

    @Test
    public void runOfFixesThroughPauseContinueStopAndShare() {
        String token = hosts.app.signUp(MOBILE);
        hosts.app.user(MOBILE).fluentPut("stature", "180").fluentPut("weight", "70");
        MainActivity main = phone.startSignedIn(MOBILE, token);

        // Tab 1 centres its map on the user and leads into the run as well.
        phone.tap(main.findViewById(R.id.btn_second));
        phone.settle(100);
        phone.gpsFix(22.5400, 113.9500);
        MapView tabMap = main.findViewById(R.id.map_view);
        LatLng centre = ReflectionHelpers.getField(ReflectionHelpers.getField(tabMap.getMap(), "camera"), "target");
        assertEquals(22.5400, centre.latitude, 1e-9);
        phone.tap(main.findViewById(R.id.btn_map_run));
        assertEquals(RunActivity.class.getName(), phone.nextScreen(1000).getComponent().getClassName());

        phone.tap(main.findViewById(R.id.btn_first));
        phone.settle(100);
        phone.tap(main.findViewById(R.id.btn_run));
        RunActivity start = phone.start(phone.nextScreen(1000));
        View slider = start.findViewById(R.id.btn_slide);
        // A 10 px drag is too short to start the run, so no screen is started within 300 ms.
        phone.drag(start, slider, 10);
        assertNull(phone.nextScreen(300));
        phone.pass(1);
        // Drags to one pixel short of the track's end: the track width is the slider's
        // grandparent's width, minus the slider's own width.
        phone.drag(start, slider, ((View) slider.getParent().getParent()).getWidth() - slider.getWidth() - 1);
        SportsActivity run = phone.show(phone.start(phone.nextScreen(1000)));

        // Two legs of just under 100 m each, 75 s apart; 300 steps of 91 cm (height 180) at 70 kg.
        phone.walk(20);
        phone.gpsFix(22.5400, 113.9500);
        // Back while the run is going must not leave the screen; the screen asks for a pause
        // first.
        run.onBackPressed();
        assertEquals(run.getString(R.string.please_pause_first), ShadowToast.getTextOfLatestToast());
        phone.pass(75);
        phone.walk(150);
        phone.gpsFix(22.540899, 113.9500);
        phone.pass(75);
        phone.walk(150);
        phone.gpsFix(22.541798, 113.9500);
        // Two legs of 0.000899 degrees of latitude each give 0.200 km; this total also shows that
        // the walk before the first fix adds no distance.
        assertEquals("0.200", text(run, R.id.tv_distance));
        String[] time = text(run, R.id.chronometer).split(":");
        int seconds = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
        // The clock can land one second short of the 150 s that passed, so both values are
        // accepted.
        assertTrue(seconds >= 149 && seconds <= 150);
        // Pace is time per km: 0.2 km in s seconds means 5s seconds per km, so 150 s gives 750 s,
        // shown as 12`30``.
        assertEquals(seconds * 5 / 60 + "`" + seconds * 5 % 60 + "``", text(run, R.id.tv_peisu));
        // Speed is 0.2 km over 150 s times 3600, which is 4.8 km/h.
        assertEquals("4.8", text(run, R.id.tv_shisu));
        assertEquals("19.8", text(run, R.id.tv_caluli));

        phone.tap(run.findViewById(R.id.iv_run_start_pause));
        assertEquals(View.VISIBLE, run.findViewById(R.id.ll_continue).getVisibility());
        phone.pass(30);
        // This fix arrives while paused and lies far from the last one, so the unchanged 0.200
        // after stopping shows that movement while paused is not counted.
        phone.gpsFix(22.5430, 113.9500);
        phone.tap(run.findViewById(R.id.ll_continue));
        // The 30 s spent paused must not reach the clock.
        assertEquals("02:30", text(run, R.id.chronometer));
        phone.tap(run.findViewById(R.id.iv_run_start_pause));
        phone.tap(run.findViewById(R.id.ll_stop));
        ViewGroup choices = ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_items);
        assertEquals(run.getString(R.string.this_sport_end), ((TextView) choices.getChildAt(1)).getText().toString());
        // Picks the end-run entry, second in the dialog's list, after its label has been checked.
        choices.getChildAt(1).performClick();
        phone.settle(100);
        assertEquals("0.200", text(run, R.id.tv_distance));
        assertEquals(View.VISIBLE, run.findViewById(R.id.rl_time).getVisibility());
        assertEquals(View.GONE, run.findViewById(R.id.ll_stop).getVisibility());
        assertEquals(4, ((List<?>) map(run, "markers")).size());
        assertEquals(4, ((List<?>) map(run, "polylines")).size());

        PlatformDb.setSignedInUser("qq-open-id", "qq-token");
        List<Platform.ShareParams> sharedSoFar = ShareSDK.getPlatform(QQ.NAME).getShared();
        int before = sharedSoFar.size();
        run.findViewById(R.id.ib_right).performClick();
        // Polls up to 50 times at 100 ms each until a new entry reaches the stub QQ platform's
        // shared list, then reads the entry at the old size.
        for (int i = 0; i < 50 && sharedSoFar.size() == before; i++) {
            phone.settle(100);
        }
        Platform.ShareParams shared = sharedSoFar.get(before);
        String picUrl = shared.getImageUrl();
        assertTrue(shared.getText().startsWith("跑步0.200km，用时" + text(run, R.id.chronometer) + "，"));
        assertEquals("https://app.vendor.example/jsp/share.jsp?url=" + picUrl, shared.getTitleUrl());
        // Strips the image host prefix to look the upload up on the stub server; bytes 1 to 3 of a
        // PNG file spell "PNG".
        byte[] png = hosts.app.picture(picUrl.substring("https://image.vendor.example".length()));
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.ISO_8859_1));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopWithNoDistanceAsksAndEndsTheRun() {
        // Sets an empty profile in place of signing in, because this screen is started directly.
        LinkfitLifeApp.getInstance().setUserInfo(new UserInfo());
        SportsActivity run = phone.show(phone.start(new Intent(RuntimeEnvironment.getApplication(), SportsActivity.class)));
        phone.gpsFix(22.5400, 113.9500);
        // This tap pauses the run; back while paused asks for a stop instead.
        phone.tap(run.findViewById(R.id.iv_run_start_pause));
        run.onBackPressed();
        assertEquals(run.getString(R.string.please_stop_first), ShadowToast.getTextOfLatestToast());
        NotificationManager notes = (NotificationManager) run.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification stands for the run in progress; it must be gone once the run ends.
        assertEquals(1, shadowOf(notes).size());

        phone.tap(run.findViewById(R.id.ll_stop));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(run.getString(R.string.distance_short), ((TextView) ask.findViewById(R.id.base_dialog_message)).getText().toString());
        // Confirming the short-distance prompt ends the run with no summary: the screen finishes
        // and the dialog closes.
        ask.findViewById(R.id.base_dialog_positive).performClick();
        assertTrue(run.isFinishing());
        assertFalse(ask.isShowing());
        assertEquals(0, shadowOf(notes).size());
    }
}
