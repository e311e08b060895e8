/*
 * Checks the discover tab's two web entries. With a stored session the main screen opens and its
 * fourth tab button is clicked. open() then taps each entry and starts the screen the tap asked
 * for, so its class, title and page can be read. The express entry must reach X5WebActivity with
 * its page passed in the intent's link extra. The merchant entry must reach MerchantWebActivity
 * with its web view already loaded.
 */
package com.taldetor.linkfitlife.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubhost.Phone.text;

import android.app.Activity;
import android.content.Intent;

import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.ui.act.MainActivity;
import com.taldetor.linkfitlife.ui.act.MerchantWebActivity;
import com.taldetor.linkfitlife.ui.act.X5WebActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubhost.Hosts;
import stubhost.Phone;

/** The discover tab's web entries open the web screen on their page with their title. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();

    /**
     * Waits up to 2000 ms for the intent the tap sends and starts that screen. The main screen
     * stays where it is, so the next call can tap its other entry.
     */
    private Activity open(MainActivity main, int entry) {
        phone.tap(main.findViewById(entry));
        return phone.start(phone.nextScreen(2000));
    }

    @Test
    public void webEntriesOpenTheirPages() {
        // Stores the mobile number and a token from the stub server's sign-up, so the main screen
        // opens signed in without passing through the login screens.
        LinkfitLifeApp.getInstance().writeConfig("13800138000", "");
        LinkfitLifeApp.getInstance().setToken(hosts.app.signUp("13800138000"));
        MainActivity main = phone.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        phone.settle(500);
        // The tab must be shown and settled before its entries can be found and tapped.
        main.findViewById(R.id.btn_four).performClick();
        phone.settle(100);

        Activity web = open(main, R.id.ll_kuaidi_chaxun);
        assertEquals(X5WebActivity.class, web.getClass());
        assertEquals("快递查询", text(web, R.id.title));
        assertEquals("http://m.kuaidi100.com/index.jsp", web.getIntent().getStringExtra("link"));

        Activity shop = open(main, R.id.ll_merchant);
        assertEquals(MerchantWebActivity.class, shop.getClass());
        assertEquals(shop.getString(R.string.main_merchant), text(shop, R.id.title));
        assertTrue(((WebView) shop.findViewById(R.id.web_view)).getUrl().startsWith("https://h5.youzan.com/"));
    }
}
