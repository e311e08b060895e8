/*
 * Takes a QQ sign-in from the login screen to the bind-mobile screen, using a faked ShareSDK user,
 * and then checks the binding rules. A malformed number, an empty code and a wrong code each stop
 * on a toast with no next screen. The right code for an unregistered number opens
 * CompleteInfoActivity with the phone, code, type and QQ openId as extras. A number the app host
 * has signed up logs straight in to MainActivity, and the app's username and token are then taken
 * from the host's user record.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubhost.Hosts;
import stubhost.Phone;

/** After a QQ sign-in the user binds a mobile: an unknown one completes the info, a known one logs in. */
@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();

    /**
     * Clears the faked QQ user and account after each test, so the next test does not start
     * already signed in to QQ.
     */
    @After
    public void signOutOfQq() {
        PlatformDb.setSignedInUser(null, null);
        ShareSDK.getPlatform(QQ.NAME).removeAccount(true);
    }

    /**
     * Returns the next screen's intent, or null when binding stops at a toast; it waits up to 2000
     * before giving up.
     */
    private Intent bind(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.et_code)).setText(code);
        phone.tap(screen.findViewById(R.id.btn_bind_mobile));
        Intent next = phone.nextScreen(2000);
        phone.settle(100);
        return next;
    }

    @Test
    public void qqSignInBindsAMobile() {
        PlatformDb.setSignedInUser("qq-open-1", "qq-token-1");
        Activity login = phone.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        phone.tap(login.findViewById(R.id.tv_qq_login));
        Intent toBind = phone.nextScreen(1000);
        assertEquals(BindMobileActivity.class.getName(), toBind.getComponent().getClassName());
        Activity screen = phone.start(toBind);

        ((EditText) screen.findViewById(R.id.et_phone)).setText("1390013900");
        phone.tap(screen.findViewById(R.id.btn_get_code));
        assertEquals("您输入的手机号格式不正确", ShadowToast.getTextOfLatestToast());
        String code = phone.requestSmsCode(screen, hosts, "13900139000");
        assertNull(bind(screen, ""));
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that always differs from the real one, whatever code the host
        // issued.
        assertNull(bind(screen, code.equals("000000") ? "000001" : "000000"));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        Intent complete = bind(screen, code);
        assertEquals(CompleteInfoActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals("13900139000", complete.getStringExtra("phone"));
        assertEquals(code, complete.getStringExtra("code"));
        assertEquals("1", complete.getStringExtra("type"));
        assertEquals("qq-open-1", complete.getStringExtra("openId"));

        hosts.app.signUp("13800138000");
        // Idles 60 seconds so the code button's countdown finishes and a second code can be
        // requested for the other number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the code button counts down
        Intent main = bind(screen, phone.requestSmsCode(screen, hosts, "13800138000"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("13800138000", LinkfitLifeApp.getInstance().getUsername());
        assertEquals(hosts.app.user("13800138000").getString("token"), LinkfitLifeApp.getInstance().getToken());
    }
}
