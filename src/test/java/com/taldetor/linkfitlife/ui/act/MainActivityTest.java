/*
 * Signs a user in through the app config and starts home, then taps tab buttons and checks which
 * fragment is visible in the container. Back from another tab returns to the step tab. Back on the
 * step tab shows an exit question without finishing the screen.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.ui.fragment.MapFragment;
import com.taldetor.linkfitlife.ui.fragment.MineFragment;
import com.taldetor.linkfitlife.ui.fragment.StepSleepFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubhost.Hosts;
import stubhost.Phone;

/** The five tabs switch, back returns home, and back at home offers to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();

    /**
     * Skips hidden fragments, so when several tab fragments sit in the container, the visible one
     * is returned; null if none is visible.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment_container && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchAndBackReturnsHomeThenOffersExit() {
        // Writes the mobile to the config and sets the stub's token before home starts, so home
        // opens signed in.
        LinkfitLifeApp.getInstance().writeConfig("13800138000", "");
        LinkfitLifeApp.getInstance().setToken(hosts.app.signUp("13800138000"));
        MainActivity main = phone.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        phone.settle(500);
        assertTrue(shown(main) instanceof StepSleepFragment);

        main.findViewById(R.id.btn_second).performClick();
        phone.settle(100);
        assertTrue(shown(main) instanceof MapFragment);
        main.findViewById(R.id.btn_five).performClick();
        phone.settle(100);
        assertTrue(shown(main) instanceof MineFragment);
        // The tab button of the shown tab is marked selected.
        assertTrue(main.findViewById(R.id.btn_five).isSelected());

        // Back from a non-home tab switches to the step tab instead of leaving.
        main.onBackPressed();
        phone.settle(100);
        assertTrue(shown(main) instanceof StepSleepFragment);
        // Back on the step tab only asks; the screen stays open until the question is answered.
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals("您确定要退出程序吗？", shadowOf(exit).getMessage().toString());
        assertFalse(main.isFinishing());
    }
}
