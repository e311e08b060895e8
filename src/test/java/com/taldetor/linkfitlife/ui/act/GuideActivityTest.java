/*
 * Opens the guide with a loginSucc extra, taps start and returns the intent of the screen it
 * launches. True leads to MainActivity; false leads to LoginActivity carrying action main.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.taldetor.linkfitlife.R;

import stubhost.Hosts;
import stubhost.Phone;

/** The guide's start button leads to the main screen after a login, else to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();

    /**
     * Each call starts a fresh guide screen, so both cases run in one test with only a settle
     * between the two taps.
     */
    private Intent startFromGuide(boolean loginSucc) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)
                .putExtra("loginSucc", loginSucc);
        phone.start(intent).findViewById(R.id.btn_start).performClick();
        return phone.nextScreen(5000);
    }

    @Test
    public void startLeadsOnByLoginSucc() {
        assertEquals(MainActivity.class.getName(), startFromGuide(true).getComponent().getClassName());
        phone.settle(400); // xUtils takes one @Event click per 300 ms
        Intent login = startFromGuide(false);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // This is the same action extra that LoginActivityTest starts the login screen with.
        assertEquals("main", login.getStringExtra("action"));
    }
}
