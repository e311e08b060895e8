// Stand-in for the Nordic DFU library's DfuBaseService (the served library needs androidx, whose
// resources clash with the support library). It reads the firmware file given by EXTRA_FILE_PATH,
// connects over GATT to the device in DFU mode that EXTRA_DEVICE_ADDRESS names, and sends it the
// file through that device's DFU service: start (with the size), the file in 20-byte packets,
// validate, activate and reset. It reports the library's progress codes and errors as local
// broadcasts of the support library's LocalBroadcastManager. It only transfers the bytes: what the
// file holds is the device's business.
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Unlike the Nordic library, this stub speaks only the legacy DFU service. It cannot switch a
 * device running its app into DFU mode, and it has no Secure DFU, pause or abort.
 */
public abstract class DfuBaseService extends IntentService {
    public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_DEVICE_NAME = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME";
    public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
    public static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
    public static final String EXTRA_PART_CURRENT = "no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT";
    public static final String EXTRA_PARTS_TOTAL = "no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL";
    public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    public static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";
    public static final int PROGRESS_CONNECTING = -1;
    public static final int PROGRESS_STARTING = -2;
    public static final int PROGRESS_VALIDATING = -4;
    public static final int PROGRESS_DISCONNECTING = -5;
    public static final int PROGRESS_COMPLETED = -6;
    public static final int ERROR_DEVICE_DISCONNECTED = 0x1000;
    public static final int ERROR_FILE_NOT_FOUND = 0x1001;
    public static final int ERROR_FILE_INVALID = 0x1003;
    public static final int ERROR_FILE_IO_EXCEPTION = 0x1004;
    public static final int ERROR_SERVICE_NOT_FOUND = 0x1006;
    /** Or-ed with the status a device answers a command with, when it is not success. */
    public static final int ERROR_REMOTE_MASK = 0x2000;
    /** The progress notification's id; the app cancels it when the update ends. */
    public static final int NOTIFICATION_ID = 283;

    private static final UUID DFU_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    private static final UUID DFU_CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    private static final UUID DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte OP_START = 1, OP_VALIDATE = 4, OP_ACTIVATE_AND_RESET = 5, OP_RESPONSE = 0x10, SUCCESS = 1;
    private static final int PACKET_SIZE = 20;
    private static final long TIMEOUT_SECONDS = 10;

    private static final Object CONNECTED = "connected", DISCONNECTED = "disconnected", DISCOVERED = "discovered",
            WRITTEN = "written";
    /** The GATT events of the current update, in order: the objects above, or a notified value. */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            events.add(status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED ? CONNECTED : DISCONNECTED);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            events.add(status == BluetoothGatt.GATT_SUCCESS ? DISCOVERED : DISCONNECTED);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            events.add(status == BluetoothGatt.GATT_SUCCESS ? WRITTEN : DISCONNECTED);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            events.add(status == BluetoothGatt.GATT_SUCCESS ? WRITTEN : DISCONNECTED);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            events.add(characteristic.getValue().clone());
        }
    };

    /** An update that cannot go on, with the library's error code. */
    private static class DfuFailure extends Exception {
        final int error;

        DfuFailure(int error) {
            this.error = error;
        }
    }

    public DfuBaseService() {
        super("DfuBaseService");
    }

    /**
     * The activity that tapping the progress notification opens.
     */
    protected abstract Class<? extends Activity> getNotificationTarget();

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only a file path is read here. The library also accepts a URI or a raw resource, and it
        // parses HEX and ZIP files with their init packets. This stub sends the file's bytes
        // unchanged and sends no init packet.
        String path = intent.getStringExtra(EXTRA_FILE_PATH);
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            send(BROADCAST_ERROR, ERROR_FILE_NOT_FOUND);
            return;
        }
        byte[] firmware;
        try {
            firmware = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            send(BROADCAST_ERROR, ERROR_FILE_IO_EXCEPTION);
            return;
        }
        if (firmware.length == 0) {
            send(BROADCAST_ERROR, ERROR_FILE_INVALID);
            return;
        }
        showNotification(intent.getStringExtra(EXTRA_DEVICE_NAME));
        send(BROADCAST_PROGRESS, PROGRESS_CONNECTING);
        events.clear();
        BluetoothGatt gatt = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter()
                .getRemoteDevice(intent.getStringExtra(EXTRA_DEVICE_ADDRESS)).connectGatt(this, false, gattCallback);
        try {
            expect(CONNECTED);
            gatt.discoverServices();
            expect(DISCOVERED);
            BluetoothGattService dfu = gatt.getService(DFU_SERVICE);
            if (dfu == null) {
                throw new DfuFailure(ERROR_SERVICE_NOT_FOUND);
            }
            BluetoothGattCharacteristic controlPoint = dfu.getCharacteristic(DFU_CONTROL_POINT);
            BluetoothGattCharacteristic packet = dfu.getCharacteristic(DFU_PACKET);
            gatt.setCharacteristicNotification(controlPoint, true);
            BluetoothGattDescriptor cccd = controlPoint.getDescriptor(CCCD);
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(cccd);
            expect(WRITTEN);

            send(BROADCAST_PROGRESS, PROGRESS_STARTING);
            int size = firmware.length;
            command(gatt, controlPoint, OP_START, size, size >> 8, size >> 16, size >> 24);
            packet.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            int lastPercent = -1;
            for (int offset = 0; offset < size; offset += PACKET_SIZE) {
                int end = Math.min(offset + PACKET_SIZE, size);
                write(gatt, packet, Arrays.copyOfRange(firmware, offset, end));
                int percent = (int) ((long) end * 100 / size);
                if (percent != lastPercent) {
                    send(BROADCAST_PROGRESS, percent);
                    lastPercent = percent;
                }
            }
            send(BROADCAST_PROGRESS, PROGRESS_VALIDATING);
            command(gatt, controlPoint, OP_VALIDATE);

            send(BROADCAST_PROGRESS, PROGRESS_DISCONNECTING);
            write(gatt, controlPoint, new byte[]{OP_ACTIVATE_AND_RESET});
            if (events.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS) != DISCONNECTED) { // the device resets
                gatt.disconnect();
            }
            gatt.close();
            send(BROADCAST_PROGRESS, PROGRESS_COMPLETED);
        } catch (DfuFailure failure) {
            gatt.disconnect();
            gatt.close();
            send(BROADCAST_ERROR, failure.error);
        } catch (InterruptedException e) {
            gatt.close();
            Thread.currentThread().interrupt();
        }
    }

    /** Waits for the next GATT event, which must be the one given. */
    private void expect(Object event) throws DfuFailure, InterruptedException {
        if (events.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS) != event) {
            throw new DfuFailure(ERROR_DEVICE_DISCONNECTED);
        }
    }

    private void write(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value)
            throws DfuFailure, InterruptedException {
        characteristic.setValue(value);
        if (!gatt.writeCharacteristic(characteristic)) {
            throw new DfuFailure(ERROR_DEVICE_DISCONNECTED);
        }
        expect(WRITTEN);
    }

    /** Writes a command to the control point and waits for the device's answer {0x10, op, status}. */
    private void command(BluetoothGatt gatt, BluetoothGattCharacteristic controlPoint, byte op, int... parameters)
            throws DfuFailure, InterruptedException {
        byte[] value = new byte[1 + parameters.length];
        value[0] = op;
        for (int i = 0; i < parameters.length; i++) {
            value[i + 1] = (byte) parameters[i];
        }
        write(gatt, controlPoint, value);
        Object answer = events.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        if (!(answer instanceof byte[]) || ((byte[]) answer).length < 3 || ((byte[]) answer)[0] != OP_RESPONSE
                || ((byte[]) answer)[1] != op) {
            throw new DfuFailure(ERROR_DEVICE_DISCONNECTED);
        } else if (((byte[]) answer)[2] != SUCCESS) {
            throw new DfuFailure(ERROR_REMOTE_MASK | ((byte[]) answer)[2]);
        }
    }

    private void send(String action, int data) {
        Intent broadcast = new Intent(action);
        broadcast.putExtra(EXTRA_DATA, data);
        // The part is always 1 of 1. The library counts the parts of a ZIP that carries, for
        // example, a bootloader and an application.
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
        // The notification is posted once and never updated with progress, unlike the library,
        // which updates it as the transfer runs.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
