/*
 * Checks the settings screen through the shared Phone driver and stub hosts: logging out, the
 * version label, and the about, feedback and provisions pages. The open helper taps an entry and
 * asserts that the next started intent targets the expected class before it starts that screen, so
 * every later step runs against the right activity. The provisions loop walks five rows to five
 * bundled HTML pages. For each page it checks the intent's link, that the asset exists and is not
 * empty, and that the web view loaded that link.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubhost.Phone.text;

import android.app.Activity;
import android.content.Intent;

import com.taldetor.basezkkj.common.ActivityStack;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.tencent.smtt.sdk.WebView;

import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubhost.Hosts;
import stubhost.Phone;

/** The settings screen logs out, shows the version and opens its pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();

    private Activity settings() {
        return phone.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
    }

    /** Taps an entry and opens the screen it starts. */
    private Activity open(Activity screen, int id, Class<?> expected) {
        phone.tap(screen.findViewById(id));
        Intent next = phone.nextScreen(1000);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return phone.start(next);
    }

    private static String title(Activity screen) {
        return text(screen, R.id.title);
    }

    @Test
    public void logOutClearsTheTokenAndEveryScreen() throws Exception {
        // Seeds a stored mobile and a token from the stub server, so that logging out has a
        // session to clear.
        LinkfitLifeApp.getInstance().writeConfig("13800138000", "");
        LinkfitLifeApp.getInstance().setToken(hosts.app.signUp("13800138000"));
        Activity main = phone.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Activity setting = settings();
        phone.tap(setting.findViewById(R.id.ll_exit));
        assertEquals("", LinkfitLifeApp.getInstance().getToken());
        assertEquals(LoginActivity.class.getName(), phone.nextScreen(1000).getComponent().getClassName());
        // Both the main screen and the settings screen must be finishing and the activity stack
        // must be empty, so no screen of the old session survives.
        assertTrue(main.isFinishing() && setting.isFinishing());
        assertTrue(ActivityStack.getInstance().getActivityStack().isEmpty());
    }

    @Test
    public void versionAboutFeedbackAndProvisionPages() throws Exception {
        Activity setting = settings();
        assertEquals("当前版本 v1.0", text(setting, R.id.tv_now_version));
        assertEquals("关于我们", title(open(setting, R.id.rl_about_us, AboutUsActivity.class)));

        Activity feedback = open(setting, R.id.rl_help_feedback, HelpFeedbackActivity.class);
        phone.tap(feedback.findViewById(R.id.btn_submit));
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
        // The settle lets any delayed close or request run, so the asserts below show that the
        // empty submit neither closed the screen nor reached the server.
        phone.settle(500);
        assertFalse(feedback.isFinishing());
        assertTrue(hosts.app.proposals.isEmpty());

        Activity provisions = open(setting, R.id.rl_relevant_provisions, RelevantProvisionsActivity.class);
        // rows and pages are paired by index, so both arrays must keep the same length and order.
        int[] rows = {R.id.rl_service, R.id.rl_provisions, R.id.rl_szt, R.id.rl_wht, R.id.rl_bjt};
        String[] pages = {"fuwu", "yingsi", "sztfuwu", "whtfuwu", "bjtfuwu"};
        for (int i = 0; i < rows.length; i++) {
            Activity web = open(provisions, rows[i], WebActivity.class);
            String link = web.getIntent().getStringExtra("link");
            assertEquals("file:///android_asset/html/" + pages[i] + ".html", link);
            // Strips the asset URL prefix to get the path AssetManager expects, e.g.
            // "html/fuwu.html"; read() returns -1 only at end of file, so reading one byte proves
            // the page is bundled and not empty.
            try (InputStream page = web.getAssets().open(link.substring("file:///android_asset/".length()))) {
                assertTrue(page.read() >= 0);
            }
            assertEquals(link, ((WebView) web.findViewById(R.id.web_view)).getUrl());
        }
    }
}
