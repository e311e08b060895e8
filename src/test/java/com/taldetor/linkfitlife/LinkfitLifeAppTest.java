/*
 * Checks the session values of LinkfitLifeApp. Before anything is set, the target is 5000, the
 * step value is -1 and the token is empty. Username, token, target and step value written through
 * the setters must be read back by a new instance attached to the same base context after
 * readConfig.
 */
package com.taldetor.linkfitlife;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session store the screens read: defaults, and values kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class LinkfitLifeAppTest {

    @Test
    public void sessionValuesHaveDefaultsAndSurviveARestart() {
        LinkfitLifeApp app = LinkfitLifeApp.getInstance();
        assertEquals(5000, app.getTarget());
        assertEquals(-1, app.getStepTimesn());
        assertEquals("", app.getToken());

        app.writeConfig("13800000001", "");
        app.setToken("t-1");
        app.setTarget(8000);
        app.setStepTimesn(20261214);

        // The new instance shares only the base context with app, so these values can reach it
        // only through what the setters stored there.
        LinkfitLifeApp restarted = new LinkfitLifeApp();
        restarted.attachBaseContext(app.getBaseContext());
        restarted.readConfig();
        assertEquals("13800000001", restarted.getUsername());
        assertEquals("t-1", restarted.getToken());
        assertEquals(8000, restarted.getTarget());
        assertEquals(20261214, restarted.getStepTimesn());
    }
}
