/*
 * Starts the login screen with action main and asks the stub for an SMS code for the mobile. It
 * first enters a code that differs from the real one, then the real one. The wrong code opens
 * nothing and shows a toast; the right one opens MainActivity and leaves the mobile and the
 * server's token in the app.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubhost.Hosts;
import stubhost.Phone;

/** Log in with a mobile and the SMS code; a wrong code is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();

    private void login(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.et_code)).setText(code);
        phone.tap(screen.findViewById(R.id.btn_login));
    }

    @Test
    public void smsCodeLogsInAndWrongCodeIsRefused() {
        Activity screen = phone.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("action", "main"));
        String code = phone.requestSmsCode(screen, hosts, "13800138000");

        // Any six digits unequal to the real code will do, so the refusal can't come from a chance
        // match.
        login(screen, code.equals("000000") ? "000001" : "000000");
        assertNull(phone.nextScreen(2000));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // The same screen, still open after the refusal, now gets the real code.
        login(screen, code);
        assertEquals(MainActivity.class.getName(), phone.nextScreen(5000).getComponent().getClassName());
        assertEquals("13800138000", LinkfitLifeApp.getInstance().getUsername());
        assertEquals(hosts.app.user("13800138000").getString("token"), LinkfitLifeApp.getInstance().getToken());
    }
}
