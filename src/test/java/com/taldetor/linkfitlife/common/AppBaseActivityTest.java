/*
 * Drives HelpFeedbackActivity through the stub phone and hosts to check what reLogin does when a
 * feedback submit meets a session the server rejects. With a stored token, the first submit sends
 * nothing and leaves the screen open, and a second submit is then accepted and closes the screen.
 * With no stored token, LoginActivity opens and the screen finishes. hosts.app.proposals records
 * every feedback the server stored.
 */
package com.taldetor.linkfitlife.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.ui.act.HelpFeedbackActivity;
import com.taldetor.linkfitlife.ui.act.LoginActivity;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubhost.Hosts;
import stubhost.Phone;

/** A request on a session the server does not know makes reLogin sign in again, or open the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppBaseActivityTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();

    /**
     * Opens the feedback screen, types a message and taps submit. It then allows up to 1000 ms for
     * the request and its reply handling before returning the screen for further checks.
     */
    private Activity sendFeedback() {
        Activity screen = phone.start(new Intent(RuntimeEnvironment.getApplication(), HelpFeedbackActivity.class));
        ((EditText) screen.findViewById(R.id.et_content)).setText("睡眠数据不准");
        phone.tap(screen.findViewById(R.id.btn_submit));
        phone.settle(1000);
        return screen;
    }

    @Test
    public void storedTokenSignsInAgainAndNothingIsResent() {
        LinkfitLifeApp.getInstance().writeConfig("13800138000", "");
        // The token comes from a signUp on the stub server and is kept as the stored token.
        LinkfitLifeApp.getInstance().setToken(hosts.app.signUp("13800138000"));
        Activity screen = sendFeedback();
        // The first submit is answered by signing in again rather than being stored, and the
        // screen stays open.
        assertTrue(hosts.app.proposals.isEmpty());
        assertFalse(screen.isFinishing());

        // The second submit, made after the sign-in, goes through, and the screen closes.
        screen.findViewById(R.id.btn_submit).performClick();
        phone.settle(1000);
        assertEquals(Collections.singletonList("13800138000: 睡眠数据不准"), hosts.app.proposals);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noStoredTokenOpensLoginAndClosesTheScreens() {
        Activity screen = sendFeedback();
        // With no stored token, reLogin starts LoginActivity. nextScreen waits up to 1000 ms for
        // that intent.
        assertEquals(LoginActivity.class.getName(), phone.nextScreen(1000).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(hosts.app.proposals.isEmpty());
    }
}
