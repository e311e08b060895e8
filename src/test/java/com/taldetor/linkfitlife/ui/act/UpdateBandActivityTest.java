/*
 * Follows a band firmware update on stub hosts and a stub band. My device sees a newer release,
 * the update screen downloads it to storage, and the update button puts the band into DFU mode and
 * starts the DFU service. The band then reconnects with the new version. waitFor polls a condition
 * while settling, for up to 200 rounds of 50 ms, and then asserts it, so a condition that never
 * holds fails there. served counts how often a request was recorded, holding the request list's
 * monitor while it scans.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.taldetor.basezkkj.common.MessageDialog;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.service.DddService;
import com.taldetor.linkfitlife.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubhost.Band;
import stubhost.Hosts;
import stubhost.Phone;

/** The band firmware update from My device: download, DFU mode, the DFU service, the band back. */
@RunWith(RobolectricTestRunner.class)
public class UpdateBandActivityTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone();
    private final Band band = phone.pairedBand();

    @Test
    public void theBandTakesTheNewerFirmwareAndComesBackWithIt() throws Exception {
        hosts.app.releaseFirmware("linkfit_v1", 10003);
        phone.startSignedIn("13800138000", hosts.app.signUp("13800138000"));
        MyDeviceActivity myDevice = phone.start(new Intent(app, MyDeviceActivity.class));
        phone.settle(1000);
        // The badge shows because the released firmware is newer than the paired band's version.
        assertEquals(View.VISIBLE, myDevice.findViewById(R.id.tv_new).getVisibility());
        phone.tap(myDevice.findViewById(R.id.rl_band_version));
        UpdateBandActivity screen = phone.start(phone.nextScreen(1000));
        waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // The saved zip must equal the stub's firmware bytes exactly, and its file name ends with
        // the version.
        assertArrayEquals(Band.firmware("linkfit_v1", 10003),
                Files.readAllBytes(new File(FileUtils.getStoragePath(app) + "update10003.zip").toPath()));

        List<String> shown = new ArrayList<>();
        ((TextView) screen.findViewById(R.id.textviewProgress)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
                shown.add(text.toString());
            }

            public void afterTextChanged(Editable text) {
            }
        });
        phone.tap(screen.findViewById(R.id.btn_update));
        assertNotNull(phone.startedService(DddService.class, 5000)); // the rescan found the band in DFU mode
        assertNotNull(band.lastFrame(0x47));
        waitFor(() -> shown.contains(screen.getString(R.string.dfu_status_completed)));
        assertEquals(screen.getString(R.string.dfu_status_connecting), shown.get(0));
        assertTrue(shown.contains(screen.getString(R.string.progress, 100)));
        // Passing a second covers that delay, so the success dialog is up before it is read.
        phone.pass(1); // the screen waits 0.2 s before it tells
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("固件更新成功！", ((TextView) done.findViewById(R.id.base_dialog_message)).getText().toString());
        assertEquals(10003, band.version);
        done.findViewById(R.id.base_dialog_positive).performClick();
        assertTrue(screen.isFinishing());
        // Polls until the tracker reports connected again, after the dialog's button finished the
        // screen.
        waitFor(MainActivity.activityTrackerManager::isConnected); // back with the saved band

        // The count taken before reopening makes the wait below require a version request made
        // after the update, so the hidden badge reflects the band's new version.
        int asked = served("app.vendor.example/api/getVerson");
        myDevice = phone.start(new Intent(app, MyDeviceActivity.class));
        waitFor(() -> served("app.vendor.example/api/getVerson") > asked);
        phone.settle(200);
        assertEquals(View.GONE, myDevice.findViewById(R.id.tv_new).getVisibility());
    }

    @Test
    public void aFailedDownloadIsShownOnce() {
        int toasts = ShadowToast.shownToastCount();
        phone.start(new Intent(app, UpdateBandActivity.class).putExtra("url", "https://app.vendor.example/firmware/missing.zip")
                .putExtra("version", 10003));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        phone.settle(500);
        // The extra 500 ms settle gives a second toast time to appear if the failure were reported
        // twice; exactly one more toast is required.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("下载失败，请检查网络和SD卡", ShadowToast.getTextOfLatestToast());
    }

    private int served(String request) {
        synchronized (hosts.requests) {
            return Collections.frequency(hosts.requests, request);
        }
    }

    private void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            phone.settle(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
