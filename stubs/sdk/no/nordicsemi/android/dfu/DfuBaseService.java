// Stand-in for the Nordic DFU library's DfuBaseService (the served library needs androidx, whose
// resources clash with the support library, and its target is a device in DFU mode). It reads the
// firmware file given by EXTRA_FILE_PATH in chunks and reports the library's progress codes and
// errors as local broadcasts of the support library's LocalBroadcastManager.
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class DfuBaseService extends IntentService {
    public static final String EXTRA_DEVICE_NAME = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME";
    public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
    public static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
    public static final String EXTRA_PART_CURRENT = "no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT";
    public static final String EXTRA_PARTS_TOTAL = "no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL";
    public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    public static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";
    public static final int PROGRESS_CONNECTING = -1;
    public static final int PROGRESS_STARTING = -2;
    public static final int PROGRESS_DISCONNECTING = -5;
    public static final int PROGRESS_COMPLETED = -6;
    public static final int ERROR_FILE_NOT_FOUND = 0x1001;
    public static final int ERROR_FILE_INVALID = 0x1003;
    public static final int ERROR_FILE_IO_EXCEPTION = 0x1004;
    /** The progress notification's id; the app cancels it when the update ends. */
    public static final int NOTIFICATION_ID = 283;

    public DfuBaseService() {
        super("DfuBaseService");
    }

    /**
     * The activity that tapping the progress notification opens.
     */
    protected abstract Class<? extends Activity> getNotificationTarget();

    @Override
    protected void onHandleIntent(Intent intent) {
        String path = intent.getStringExtra(EXTRA_FILE_PATH);
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            send(BROADCAST_ERROR, ERROR_FILE_NOT_FOUND);
            return;
        }
        if (file.length() == 0) {
            send(BROADCAST_ERROR, ERROR_FILE_INVALID);
            return;
        }
        showNotification(intent.getStringExtra(EXTRA_DEVICE_NAME));
        send(BROADCAST_PROGRESS, PROGRESS_CONNECTING);
        send(BROADCAST_PROGRESS, PROGRESS_STARTING);
        byte[] buffer = new byte[4096];
        long done = 0;
        int lastPercent = -1;
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                done += n;
                int percent = (int) (done * 100 / file.length());
                if (percent != lastPercent) {
                    send(BROADCAST_PROGRESS, percent);
                    lastPercent = percent;
                }
            }
        } catch (IOException e) {
            send(BROADCAST_ERROR, ERROR_FILE_IO_EXCEPTION);
            return;
        }
        send(BROADCAST_PROGRESS, PROGRESS_DISCONNECTING);
        send(BROADCAST_PROGRESS, PROGRESS_COMPLETED);
    }

    private void send(String action, int data) {
        Intent broadcast = new Intent(action);
        broadcast.putExtra(EXTRA_DATA, data);
        broadcast.putExtra(EXTRA_PART_CURRENT, 1);
        broadcast.putExtra(EXTRA_PARTS_TOTAL, 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    private void showNotification(String deviceName) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("dfu", "DFU", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "dfu");
        } else {
            builder = new Notification.Builder(this);
        }
        Intent target = new Intent(this, getNotificationTarget());
        builder.setSmallIcon(android.R.drawable.stat_sys_upload).setContentTitle("DFU").setContentText(deviceName)
                .setContentIntent(PendingIntent.getActivity(this, 0, target, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
