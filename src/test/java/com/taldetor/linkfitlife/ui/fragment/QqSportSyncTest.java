/*
 * Checks the QQ sport entry on the Mine tab against a paired stub band. Without a QQ sign-in, the
 * tap stops with a toast and sends no day request to the band. With one, the app asks the band for
 * six past days, uploads one body holding only the days with steps to QQ health, and toasts
 * success. The QQ token is then replaced: the home sync's upload with the old one is refused, and
 * every later upload and the stored platform token must carry the new one.
 */
package com.taldetor.linkfitlife.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.ui.act.MainActivity;
import com.tencent.healthsdk.QQHealthManager;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import stubhost.Band;
import stubhost.Hosts;
import stubhost.Phone;

/**
 * The Mine tab's QQ sport entry signs in to QQ and uploads today and the band's last six days to QQ health;
 * a stale QQ token at the home sync's upload makes the app sign in again and retry.
 */
@RunWith(RobolectricTestRunner.class)
public class QqSportSyncTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();
    /**
     * A new band comes with each test instance, so records put in one test do not reach another.
     */
    private final Band band = phone.pairedBand();

    /**
     * Clears the QQ user set by the test and removes the platform account, so no signed-in state
     * reaches the next test.
     */
    @After
    public void signOutOfQq() {
        PlatformDb.setSignedInUser(null, null);
        ShareSDK.getPlatform(QQ.NAME).removeAccount(true);
    }

    @Test
    public void signInThenTodayAndTheBandsDaysReachQqHealth() throws Exception {
        LocalDate today = band.today();
        // Each putSteps stores one slot of the given day. The expected entries below show this one
        // becoming 600 steps, 500 m, 900 seconds and 24 kcal.
        band.putSteps(today, 32, 600, 2400, 50);
        band.putSteps(today.minusDays(1), 40, 2000, 8000, 75);
        // Yesterday's two slots add up into one entry: 2000 + 1000 = 3000 steps and 2 × 900 = 1800
        // seconds.
        band.putSteps(today.minusDays(1), 41, 1000, 4000, 75);
        band.putSteps(today.minusDays(3), 60, 5000, 20000, 400);
        band.putSteps(today.minusDays(7), 60, 9000, 36000, 700); // older than six days: not asked for
        MainActivity main = phone.startSignedIn("13800138000", hosts.app.signUp("13800138000"));
        phone.tap(main.findViewById(R.id.btn_five)); // the tab asks the band for today's totals

        // With no user to sign in, the sign-in is cancelled and shown as the toast below. No 0x07
        // day request reaches the band.
        phone.tap(main.findViewById(R.id.ll_qq_sport)); // nobody signs in to QQ
        assertEquals("取消", ShadowToast.getTextOfLatestToast());
        assertEquals(null, band.lastFrame(0x07));

        PlatformDb.setSignedInUser("qq-open-id", "qq-token");
        List<JSONObject> uploaded = QQHealthManager.getInstance().getUploaded();
        // Counts the uploads already recorded, so this sync's body can be found by index.
        int before = uploaded.size();
        phone.tap(main.findViewById(R.id.ll_qq_sport));
        // Settles 50 ms at a time, up to 100 times, until the success toast shows.
        for (int i = 0; i < 100 && !"同步数据至QQ健康成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            phone.settle(50);
        }
        assertEquals("同步数据至QQ健康成功", ShadowToast.getTextOfLatestToast());
        // Six 0x07 requests, the last carrying 6 in its second byte, match the six days before
        // today. The record seven days back is never asked for.
        assertEquals(6, band.received.stream().filter(f -> f[0] == 0x07).count());
        assertEquals(6, band.lastFrame(0x07)[1]);
        assertEquals(before + 1, uploaded.size());
        JSONObject body = uploaded.get(before);
        assertEquals("qq-open-id qq-token", body.getString("openid") + " " + body.getString("access_token"));
        JSONArray days = body.getJSONArray("data");
        // Only days with steps give an entry, so three remain: today, yesterday and three days
        // back.
        assertEquals(3, days.length());
        assertEntry("600 500 900 24", days.getJSONObject(0));
        assertEntry("3000 1500 1800 120", days.getJSONObject(1));
        assertEntry("5000 4000 900 200", days.getJSONObject(2));
        // Each entry's time is its day's local midnight in epoch seconds, in the device's zone.
        assertEquals(today.minusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond(),
                days.getJSONObject(1).getLong("time"));
        assertEquals(today.minusDays(3).atStartOfDay(ZoneId.systemDefault()).toEpochSecond(),
                days.getJSONObject(2).getLong("time"));

        // QQ gives the openid a new token: the home sync's upload with the stored one is refused,
        // the app signs in to QQ again and uploads with the new token.
        PlatformDb.setSignedInUser("qq-open-id", "qq-token-2");
        phone.tap(main.findViewById(R.id.btn_first));
        phone.tap(main.findViewById(R.id.btn_synchronous));
        // Each round lets one phone second pass and settles 30 ms, up to 60 rounds, until a second
        // upload shows up.
        for (int i = 0; i < 60 && uploaded.size() < before + 2; i++) {
            phone.pass(1);
            phone.settle(30);
        }
        // The home tab may sync again on its own before the loop sees this upload, so a later one
        // may be in too: each upload after the refused one carries the new token.
        assertTrue(uploaded.size() >= before + 2);
        for (JSONObject later : uploaded.subList(before + 1, uploaded.size())) {
            assertEquals("qq-token-2", later.getString("access_token"));
        }
        // The new token must also be stored for the QQ platform, so later syncs use it from the
        // start.
        assertEquals("qq-token-2", ShareSDK.getPlatform(QQ.NAME).getDb().getToken());
    }

    /** Steps, distance in metres, duration in seconds and kcal of one uploaded day. */
    private static void assertEntry(String expected, JSONObject entry) throws Exception {
        assertEquals(expected, entry.getInt("steps") + " " + entry.getInt("distance") + " "
                + entry.getInt("duration") + " " + entry.getInt("calories"));
    }
}
