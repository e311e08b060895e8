/*
 * Uses a stub band whose address is saved under current_ble_address to check how BleService keeps
 * its link. The service joins on start and reports a loss through MainActivity's tracker state,
 * the title icon and a BluetoothDisconnectEvent. It rejoins when the repeating 300000 ms alarm
 * fires. Further tests cover a failed service discovery retried on the same link, a destroyed
 * service created again with only one GATT left open, an SMS alert that rejoins before it is sent,
 * and the boot broadcast starting the service.
 */
package com.taldetor.linkfitlife.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.event.BluetoothDisconnectEvent;
import com.taldetor.linkfitlife.ui.act.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import stubhost.Band;
import stubhost.Hosts;
import stubhost.Phone;

/** The saved band is joined on start, its loss is told, and the 5-minute check rejoins it. */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts BluetoothDisconnectEvents while this test object is registered on the default
     * EventBus.
     */
    private int disconnects;

    @Subscribe
    public void onEvent(BluetoothDisconnectEvent event) {
        disconnects++;
    }

    private static int titleIcon(MainActivity main) {
        // Returns the resource id the title bar's right icon was loaded from, which tells the
        // connected icon from the disconnected one.
        return shadowOf(((ImageView) main.findViewById(R.id.ib_right)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void savedBandIsJoinedOnStartAndRejoinedByTheFiveMinuteCheck() {
        Band band = Band.up();
        // The address is saved before the Phone is created, so the band is joined before any
        // screen opens.
        PrefsHelper.getInstance(app).putString("current_ble_address", band.address);
        Phone phone = new Phone();
        phone.settle(200);
        assertTrue(band.isConnected());
        MainActivity main = phone.startSignedIn("13800138000", hosts.app.signUp("13800138000"));
        // activityTrackerManager is a static field of MainActivity, so its state is read without
        // going through the activity instance.
        assertTrue(MainActivity.activityTrackerManager.isConnected());
        assertEquals(R.mipmap.ic_bluetooth_connect, titleIcon(main));
        assertTrue(MainActivity.activityTrackerManager.isCardSupported());

        // Registered only after the join, so the count covers just the loss below.
        EventBus.getDefault().register(this);
        band.goOutOfRange();
        phone.settle(200);
        assertFalse(MainActivity.activityTrackerManager.isConnected());
        assertFalse(MainActivity.activityTrackerManager.isCardSupported());
        assertEquals(R.mipmap.ic_bluetooth_disconnect, titleIcon(main));
        // One loss gives exactly one event.
        assertEquals(1, disconnects);

        band.comeInRange();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The next scheduled alarm is the check, repeating every 300000 ms, which is five minutes.
        ShadowAlarmManager.ScheduledAlarm check = alarms.peekNextScheduledAlarm();
        assertEquals(300_000, check.getIntervalMs());
        // Fires the check at once; with the band back in range, the service rejoins.
        alarms.fireAlarm(check);
        phone.settle(300);
        assertTrue(band.isConnected());
        assertEquals(R.mipmap.ic_bluetooth_connect, titleIcon(main));
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aFailedServiceDiscoveryIsRetriedOnTheLinkAndALinkGivenUpIsRejoined() {
        Band band = Band.up();
        // The first service discovery fails once, and the link must retry it rather than drop.
        band.discoveryFailures = 1;
        PrefsHelper.getInstance(app).putString("current_ble_address", band.address);
        Phone phone = new Phone();
        phone.settle(200);
        MainActivity main = phone.startSignedIn("13800138000", hosts.app.signUp("13800138000"));
        // The goal request arrived, so the retried discovery completed on the same link.
        assertNotNull(band.lastFrame(0x4B)); // the goal request the home screen sends on the link

        band.goOutOfRange();
        phone.settle(200);
        band.comeInRange();
        // Set after the band is back, so this rejoin fails the first discovery and all three
        // retries, and the link is given up.
        band.discoveryFailures = 4; // the first discovery and its three retries
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        phone.settle(300);
        // After the link was given up, the tracker stays disconnected after the first check.
        assertFalse(MainActivity.activityTrackerManager.isConnected());
        // With the four failures used up, the next alarm's join gets a working link.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        phone.settle(300);
        assertEquals(R.mipmap.ic_bluetooth_connect, titleIcon(main));
    }

    @Test
    public void aDestroyedServiceClosesItsLinkBeforeItRunsAgain() {
        Band band = Band.up();
        Phone phone = new Phone();
        PrefsHelper.getInstance(app).putString("current_ble_address", band.address);
        // Built and created directly, so destroy can be called on this exact instance.
        ServiceController<BleService> service = Robolectric.buildService(BleService.class).create();
        phone.settle(200);
        assertTrue(band.isConnected());
        service.destroy();
        // A new instance, as when the service starts again. Its join must not leave the old GATT
        // open.
        Robolectric.buildService(BleService.class).create(); // it starts itself again
        phone.settle(200);
        assertTrue(band.isConnected());
        // Of all the GATTs made for this device, only one is still open, so the destroyed service
        // closed its own.
        assertEquals(1, shadowOf(band.device).getBluetoothGatts().stream().filter(g -> !shadowOf(g).isClosed()).count());
    }

    @Test
    public void anAlertWhileTheLinkIsDownRejoinsAndIsReplayed() {
        Band band = Band.up();
        PrefsHelper.getInstance(app).putString("current_ble_address", band.address);
        Phone phone = new Phone();
        phone.settle(200);
        assertTrue(band.isConnected());
        band.goOutOfRange();
        phone.settle(200);
        band.comeInRange();
        // The SMS alert arrives while the link is down. The service must rejoin and then send the
        // alert.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.taldetor.linkfitlife.action.shortmessagecoming"));
        phone.settle(300);
        assertTrue(band.isConnected());
        assertEquals(1, band.lastFrame(0x4D)[1]); // type 1: SMS
    }

    @Test
    public void bootStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the receiver of the boot broadcast, which starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BleService.class.getName(), started.getComponent().getClassName());
    }
}
