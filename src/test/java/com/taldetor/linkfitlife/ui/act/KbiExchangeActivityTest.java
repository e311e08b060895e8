/*
 * Logs a user in, sets the stub's steps-per-K币 rate and posts twelve days of step records. It
 * exchanges today's steps, then shares the exchange through a signed-in QQ account and checks the
 * shared text and PNG image. After exchanging the other eleven days on the stub, it pages through
 * the exchange log with load-more and pull-to-refresh.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.Kbi;
import com.taldetor.linkfitlife.ui.adapter.KbiAdapter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import stubhost.Hosts;
import stubhost.Phone;

/** Today's steps exchanged for K币 at the server's rate and shared; the exchanges listed page by page. */
@RunWith(RobolectricTestRunner.class)
public class KbiExchangeActivityTest {
    private static final String MOBILE = "13800138000";
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The QQ sign-in and account are static state in the share library, so they are cleared after
     * each test; otherwise the next test would start signed in.
     */
    @After
    public void signOutOfQq() {
        PlatformDb.setSignedInUser(null, null);
        ShareSDK.getPlatform(QQ.NAME).removeAccount(true);
    }

    @Test
    public void exchangeTodaysStepsShareAndPageThroughTheExchanges() {
        phone.logIn(hosts, MOBILE);
        // At 2000 steps per K币, today's 12345 steps give 6; the fraction is dropped.
        hosts.app.cashRate = 2000;
        LocalDateTime now = LocalDateTime.now();
        StringBuilder records = new StringBuilder();
        // Builds today with 12345 steps and the eleven days before with 4000 each. Each timesn is
        // the date as yyyyMMdd followed by 01.
        for (int day = 0; day <= 11; day++) {
            records.append(day == 0 ? "" : ",").append("{\"timesn\":").append(now.minusDays(day)
                    .format(DateTimeFormatter.BASIC_ISO_DATE)).append("01,\"stepnum\":").append(day == 0 ? 12345 : 4000).append('}');
        }
        hosts.app.post(MOBILE, "setStepData", "{\"list\":[" + records + "]}");

        Activity screen = phone.start(new Intent(RuntimeEnvironment.getApplication(), KbiExchangeActivity.class));
        phone.settle(1000);
        assertEquals("6K币", text(screen.findViewById(R.id.tv_k_bi)));
        assertEquals("当前12345步", text(screen.findViewById(R.id.tv_step_num)));
        phone.tap(screen.findViewById(R.id.btn_exchange));
        // Exchange asks for confirmation first, and the positive button gives it.
        ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_positive).performClick();
        phone.settle(1000);
        // On success the same button turns into share, so the next tap below shares instead of
        // exchanging.
        assertEquals("分享", text(screen.findViewById(R.id.btn_exchange)));
        assertEquals("兑换成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString());

        PlatformDb.setSignedInUser("qq-open-id", "qq-token");
        List<Platform.ShareParams> sharedSoFar = ShareSDK.getPlatform(QQ.NAME).getShared();
        // sharedSoFar is the live list of shares, so its size before the tap marks where the new
        // share will land.
        int before = sharedSoFar.size();
        phone.tap(screen.findViewById(R.id.btn_exchange));
        // Polls up to 50 times at 100 ms each, about 5 s, until the share is recorded.
        for (int i = 0; i < 50 && sharedSoFar.size() == before; i++) {
            phone.settle(100);
        }
        Platform.ShareParams shared = sharedSoFar.get(before);
        assertEquals("我在Linkfit•连客兑换了6K币", shared.getText());
        byte[] png = hosts.app.picture(shared.getImageUrl().substring("https://image.vendor.example".length()));
        // Bytes 1 to 3 of any PNG file spell PNG, so this checks that the shared image was
        // uploaded as a PNG.
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.ISO_8859_1));

        // Each earlier day exchanges 4000 / 2000 = 2, so the balance becomes 6 + 11 × 2 = 28.
        for (int day = 1; day <= 11; day++) {
            hosts.app.exchange(MOBILE, now.minusDays(day));
        }
        Activity log = phone.start(new Intent(RuntimeEnvironment.getApplication(), KbiExchangeListActivity.class));
        phone.settle(1000);
        assertEquals("我的财富:28", text(log.findViewById(R.id.tv_k_bi)));
        RecyclerView rows = log.findViewById(R.id.recycler_view);
        DateTimeFormatter dotted = DateTimeFormatter.ofPattern("yyyy.MM.dd");
        assertEquals(11, rows.getAdapter().getItemCount()); // 10 and the load-more row
        // Rows run newest first, with the day in dotted form and the reward shown after the step
        // count.
        assertEquals(now.format(dotted), text(rows.getChildAt(0).findViewById(R.id.tv_time)));
        assertEquals("计步：12345 +6", text(rows.getChildAt(0).findViewById(R.id.tv_step_num)) + " " + text(rows.getChildAt(0).findViewById(R.id.tv_cashrmb)));
        rows.scrollBy(0, 10000);
        phone.pass(1); // the app waits 1 s before it loads more
        phone.settle(1000);
        // Scrolling to the end loads page 2 with the last two records, 12 in all, and the oldest,
        // eleven days back, is last.
        List<Kbi> loaded = ((KbiAdapter) rows.getAdapter()).kbis;
        assertEquals(12, loaded.size());
        assertEquals(now.minusDays(11).format(DateTimeFormatter.BASIC_ISO_DATE), loaded.get(11).getDaytime());

        // A pull to refresh empties the list and asks for page 1; the user scrolls back up meanwhile.
        ((XRefreshView) rows.getParent()).startRefresh();
        phone.pass(1);
        rows.scrollBy(0, -10000);
        phone.settle(1000);
        // loaded is the list reference taken before the refresh, so this passes only if the
        // adapter refills that same list with the ten records of page 1.
        assertEquals(10, loaded.size());
        assertEquals(now.format(dotted), text(rows.getChildAt(0).findViewById(R.id.tv_time)));
    }
}
