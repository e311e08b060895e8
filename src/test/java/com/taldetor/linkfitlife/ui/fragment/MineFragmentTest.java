/*
 * Checks the Mine tab against the profile the stub server holds. Before login, the user's record
 * is given a nickname, a sex and an avatar uploaded to the same server. The tab must show all
 * three once the fifth tab button is clicked. The test then taps each entry in turn and matches
 * the class of the screen each tap starts, pairing entries[i] with screens[i].
 */
package com.taldetor.linkfitlife.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stubhost.Phone.text;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.ui.act.CompleteInfoActivityTest;
import com.taldetor.linkfitlife.ui.act.HistoryActivity;
import com.taldetor.linkfitlife.ui.act.KbiExchangeListActivity;
import com.taldetor.linkfitlife.ui.act.MainActivity;
import com.taldetor.linkfitlife.ui.act.MyDeviceActivity;
import com.taldetor.linkfitlife.ui.act.SettingActivity;
import com.taldetor.linkfitlife.ui.act.UserInfoActivity;
import com.taldetor.linkfitlife.ui.act.XunzhangActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.Hosts;
import stubhost.Phone;

/** The Mine tab shows the profile the server holds and each entry opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();

    @Test
    public void headerFromTheServerAndEntriesOpenTheirScreens() {
        hosts.app.signUp("13800138000");
        // Sends the test photo's bytes as an ISO-8859-1 string, which maps each byte to one char,
        // so the server receives them unchanged. The picture URL it returns is kept to store as
        // the avatar.
        String avatar = JSON.parseObject(hosts.app.post(null, "uploadpic0",
                new String(CompleteInfoActivityTest.photo(), StandardCharsets.ISO_8859_1))).getString("picUrl");
        // Sex "0" must show the female gender icon checked below.
        hosts.app.user("13800138000").fluentPut("username", "晨跑").fluentPut("sex", "0").fluentPut("avatar", avatar);
        MainActivity main = phone.start(phone.logIn(hosts, "13800138000"));
        phone.settle(1000);
        main.findViewById(R.id.btn_five).performClick();
        phone.settle(100);
        assertEquals("晨跑", text(main, R.id.tv_nickname));
        ImageView gender = main.findViewById(R.id.iv_gender);
        // Matches the icon by the resource id its drawable was created from.
        assertEquals(R.mipmap.ic_female_sel, shadowOf(gender.getDrawable()).getCreatedFromResId());
        ImageView header = main.findViewById(R.id.iv_header);
        // The avatar loads in the background, so this settles 20 ms at a time, up to 100 times,
        // until the header holds a bitmap. If it never comes, the cast below fails the test.
        for (int i = 0; i < 100 && !(header.getDrawable() instanceof BitmapDrawable); i++) {
            phone.settle(20);
        }
        Bitmap shown = ((BitmapDrawable) header.getDrawable()).getBitmap();
        assertEquals("80x60", shown.getWidth() + "x" + shown.getHeight()); // the uploaded 160x120 picture, scaled

        int[] entries = {R.id.tv_modify, R.id.ll_history, R.id.ll_my_device, R.id.ll_setting, R.id.ll_xunzhang,
                R.id.ll_kbi_exchange};
        Class<?>[] screens = {UserInfoActivity.class, HistoryActivity.class, MyDeviceActivity.class,
                SettingActivity.class, XunzhangActivity.class, KbiExchangeListActivity.class};
        // The two arrays must stay the same length and order. Each tap must start its screen
        // within 1000 ms, while the main screen stays open for the next tap.
        for (int i = 0; i < entries.length; i++) {
            phone.tap(main.findViewById(entries[i]));
            assertEquals(screens[i].getName(), phone.nextScreen(1000).getComponent().getClassName());
        }
    }
}
