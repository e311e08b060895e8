/*
 * Launches the splash screen as if from the launcher and reads which screen it starts next,
 * waiting up to 15 s of settled time for the delayed hand-off. Each test begins from a fresh
 * store, so with no stored session version the start counts as a first run. The server's version
 * answer can put an update dialog in front of that routing.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.LinkfitLifeApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubhost.Hosts;
import stubhost.Phone;

/** The start routes by first run, stored session and the server's version. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();

    private Intent startFromLauncher() {
        phone.launch(SplashActivity.class);
        return phone.nextScreen(15000);
    }

    @Test
    public void firstRunShowsTheGuide() {
        Intent next = startFromLauncher();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // The default passed here is true, so this passes only when the intent carries the extra
        // explicitly set to false.
        assertFalse(next.getBooleanExtra("loginSucc", true));
    }

    @Test
    public void storedSessionLogsInToMainAndNoSessionGoesToLogin() {
        // A stored session version marks the start as not the first run; with no token it must
        // then go to login.
        PrefsHelper.getInstance(LinkfitLifeApp.getInstance()).putInt("session_version", 1);
        assertEquals(LoginActivity.class.getName(), startFromLauncher().getComponent().getClassName());

        LinkfitLifeApp.getInstance().writeConfig("13800138000", "");
        LinkfitLifeApp.getInstance().setToken(hosts.app.signUp("13800138000"));
        assertEquals(MainActivity.class.getName(), startFromLauncher().getComponent().getClassName());
    }

    @Test
    public void newerVersionOffersTheUpdate() {
        hosts.app.latestVersion = 2;
        hosts.app.downloadUrl = "https://app.vendor.example/app.apk";
        phone.launch(SplashActivity.class);
        phone.settle(3000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // Declining the update must still let the start continue along the first-run route.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(GuideActivity.class.getName(), phone.nextScreen(15000).getComponent().getClassName());
    }
}
