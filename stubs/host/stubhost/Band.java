// Stand-in for the fitness band, a BLE peripheral, played through Robolectric's Bluetooth shadows:
// it advertises its name to the phone's LE scans, accepts the GATT connection, offers the services
// FFF0 (FFF6 write, FFF7 notify) and FF10 (FF11 write, FF12 notify), and answers each 16-byte frame
// written to FFF6 from its own state (clock, personal info, goal, alarms, battery, version, model,
// default card, live totals); its card unit's secure element (SecureElement) answers the APDUs sent
// over FF11. GATT callbacks reach the app on the main thread, after the call that caused them
// returns, as Android delivers them. Every frame received is kept in order.
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.zallelio.iface.sdk.util.DataConvertUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class Band {
    public static final UUID MAIN_SERVICE = uuid("fff0");
    public static final UUID MAIN_WRITE = uuid("fff6");
    public static final UUID MAIN_NOTIFY = uuid("fff7");
    public static final UUID CARD_SERVICE = uuid("ff10");
    public static final UUID CARD_WRITE = uuid("ff11");
    public static final UUID CARD_NOTIFY = uuid("ff12");
    private static final UUID CCCD = uuid("2902");

    public final String name = "Linkfit";
    public final String address = "C8:FD:19:4A:21:07";
    public final BluetoothDevice device;

    /** The frames written to FFF6, in order (the ones with a wrong checksum too). */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
    /** The packets written to FF11 (the card unit's channel), in order. */
    public final List<byte[]> cardPackets = Collections.synchronizedList(new ArrayList<>());

    // The band's own state; tests may read and set it.
    public final Calendar clock = Calendar.getInstance();
    public boolean male = true;
    public int age = 30, height = 170, weight = 60, stepLength = 53;
    public int goal = 8000;
    public final Alarm[] alarms = {new Alarm(7, 0), new Alarm(7, 30), new Alarm(8, 0)};
    public int battery = 80;
    /** Firmware version as the app reads it: the decimal digits of bytes 2..4 in hex, e.g. 10002. */
    public int version = 10002;
    /** Model byte: 0x00 linkfit, 0xAA linkfit_v1, 0xBB linkfit_v2. */
    public int model = 0xAA;
    /** Default transit card on the band: 0 none, 1 BJT, 2 SZT, 3 WHT. */
    public int defaultCard = 0;
    public boolean chipBusy = false;
    public boolean balanceReading = false;
    /** Today's live totals: steps, kcal and km in hundredths, active minutes. */
    public int steps = 0, calories = 0, distance = 0, minutes = 0;
    public int reboots = 0;
    /** The secure element of the card unit: it answers the APDUs that come over FF11. */
    public final SecureElement se = new SecureElement();

    private final Application app = RuntimeEnvironment.getApplication();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean inRange;
    private volatile Link link;
    private final ByteArrayOutputStream cardIn = new ByteArrayOutputStream();
    private int cardInLength;

    /** One alarm slot: on/off, time, the weekdays it rings on (Sunday first), mode byte. */
    public static class Alarm {
        public boolean on;
        public int hour, minute, mode;
        public final boolean[] days = new boolean[7];

        Alarm(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }
    }

    /**
     * Turns the phone's Bluetooth on (LE feature, adapter on, scan and connect permissions) and
     * brings a band up beside it, advertising.
     */
    public static Band up() {
        return up(new Band());
    }

    /** The same for a band of one's own (a subclass that answers more). */
    public static <B extends Band> B up(B band) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adapter()).setState(BluetoothAdapter.STATE_ON);
        band.comeInRange();
        return band;
    }

    public Band() {
        device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /** The band comes within reach: it advertises until a phone connects. */
    public void comeInRange() {
        if (inRange) {
            return;
        }
        inRange = true;
        Thread radio = new Thread(this::advertise, "band radio");
        radio.setDaemon(true);
        radio.start();
    }

    /** The band goes out of reach: the link drops and it is no longer seen. */
    public void goOutOfRange() {
        inRange = false;
        Link l = link;
        if (l != null) {
            shadowOf(l.gatt).notifyDisconnection(address);
        }
    }

    public boolean isConnected() {
        return link != null;
    }

    /** The latest frame received with this opcode, or null. */
    public byte[] lastFrame(int opcode) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if ((received.get(i)[0] & 0xFF) == opcode) {
                    return received.get(i);
                }
            }
        }
        return null;
    }

    /** Sends a notification on FFF7; false when no phone is connected with it enabled. */
    public boolean send(byte[] frame) {
        return notify(MAIN_NOTIFY, frame);
    }

    /** Sends a notification on FF12, the card unit's channel. */
    public boolean sendCard(byte[] packet) {
        return notify(CARD_NOTIFY, packet);
    }

    /** Answers one frame written to FFF6, by opcode; frames with a wrong checksum are ignored. */
    protected void onFrame(byte[] f) {
        if (f.length != 16 || checksum(f) != f[15]) {
            return;
        }
        switch (f[0] & 0xFF) {
            case 0x01: // set time, BCD yy MM dd HH mm ss
                clock.set(2000 + bcd(f[1]), bcd(f[2]) - 1, bcd(f[3]), bcd(f[4]), bcd(f[5]), bcd(f[6]));
                send(frame(0x01));
                break;
            case 0x02: // personal info: male, age, height, weight, step length
                male = f[1] == 1;
                age = f[2] & 0xFF;
                height = f[3] & 0xFF;
                weight = f[4] & 0xFF;
                stepLength = f[5] & 0xFF;
                send(frame(0x02));
                break;
            case 0x42:
                send(frame(0x42, male ? 1 : 0, age, height, weight, stepLength));
                break;
            case 0x0B: // set goal, 24-bit big-endian
                goal = (f[1] & 0xFF) << 16 | (f[2] & 0xFF) << 8 | f[3] & 0xFF;
                send(frame(0x0B));
                break;
            case 0x4B:
                send(frame(0x4B, goal >> 16, goal >> 8, goal));
                break;
            case 0x09:
            case 0x48:
                send(frame(f[0], steps >> 16, steps >> 8, steps, 0, 0, 0, calories >> 16, calories >> 8, calories,
                        distance >> 16, distance >> 8, distance, minutes >> 8, minutes));
                break;
            case 0x27: // status: battery, then version and model
                send(frame(0x13, battery));
                send(frame(0x27, 0, toBcd(version / 10000), toBcd(version / 100 % 100), toBcd(version % 100), 0, 0, 0, model));
                break;
            case 0x2E:
                reboots++;
                send(frame(0x2E));
                break;
            case 0x23: // set alarm: slot, on, BCD hour and minute, Sunday..Saturday, mode
                if ((f[1] & 0xFF) < alarms.length) {
                    Alarm a = alarms[f[1]];
                    a.on = f[2] != 0;
                    a.hour = bcd(f[3]);
                    a.minute = bcd(f[4]);
                    for (int i = 0; i < 7; i++) {
                        a.days[i] = f[5 + i] == 1;
                    }
                    a.mode = f[12];
                    send(frame(0x23));
                }
                break;
            case 0x24: // read alarm slot
                if ((f[1] & 0xFF) < alarms.length) {
                    Alarm a = alarms[f[1]];
                    int[] b = new int[12];
                    b[0] = f[1];
                    b[1] = a.on ? 1 : 0;
                    b[2] = toBcd(a.hour);
                    b[3] = toBcd(a.minute);
                    for (int i = 0; i < 7; i++) {
                        b[4 + i] = a.days[i] ? 1 : 0;
                    }
                    b[11] = a.mode;
                    send(frame(0x24, b));
                }
                break;
            case 0x73:
                defaultCard = f[1];
                send(frame(0x73, defaultCard));
                break;
            case 0x74:
                send(frame(0x74, defaultCard));
                break;
            case 0x77:
                balanceReading = f[1] == 1;
                break;
            case 0x78:
                send(frame(0x78, chipBusy ? 1 : 0));
                break;
            default: // 0x58 after connecting and anything unknown: no answer
        }
    }

    /**
     * A packet written to FF11, the card unit's channel. Packets carry one APDU: the first has
     * (count << 4 | 0), 0x02, length + 2 and length (both 16-bit), then up to 14 bytes; each later
     * one (count << 4 | index), then up to 19 bytes. A whole APDU goes to the secure element and
     * its reply comes back in the same framing on FF12; an empty one (a keep-alive) is not answered.
     */
    protected void onCardPacket(byte[] packet) {
        int index = packet.length > 0 ? packet[0] & 0x0F : -1;
        if (index == 0 && packet.length >= 6) {
            cardIn.reset();
            cardInLength = (packet[4] & 0xFF) << 8 | packet[5] & 0xFF;
            cardIn.write(packet, 6, packet.length - 6);
        } else if (index > 0) {
            cardIn.write(packet, 1, packet.length - 1);
        }
        if (index < 0 || index + 1 < (packet[0] >> 4 & 0x0F) || cardIn.size() < cardInLength || cardInLength == 0) {
            return;
        }
        String command = DataConvertUtil.bytesToHexString(Arrays.copyOf(cardIn.toByteArray(), cardInLength));
        // While the chip is busy at a reader, the card unit answers 6F00 (no precise diagnosis).
        byte[] reply = DataConvertUtil.hexStringToBytes(chipBusy ? "6F00" : se.transmit(command));
        int count = reply.length <= 14 ? 1 : 2 + (reply.length - 15) / 19;
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0, at = 0; i < count; i++) {
            int head = i == 0 ? 6 : 1;
            int n = Math.min(reply.length - at, 20 - head);
            byte[] p = new byte[head + n];
            p[0] = (byte) (count << 4 | i);
            if (i == 0) {
                p[1] = 0x02;
                p[2] = (byte) ((reply.length + 2) >> 8);
                p[3] = (byte) (reply.length + 2);
                p[4] = (byte) (reply.length >> 8);
                p[5] = (byte) reply.length;
            }
            System.arraycopy(reply, at, p, head, n);
            at += n;
            packets.add(p);
        }
        Thread unit = new Thread(() -> sendCardPackets(packets), "band card unit");
        unit.setDaemon(true);
        unit.start();
    }

    /**
     * Notifies the packets on FF12 one at a time: each one a connection interval (30 ms) after the
     * app has handled the one before.
     */
    private void sendCardPackets(List<byte[]> packets) {
        for (byte[] p : packets) {
            CountDownLatch handled = new CountDownLatch(1);
            if (!sendCard(p)) {
                return;
            }
            post(handled::countDown);
            try {
                if (!handled.await(5, TimeUnit.SECONDS)) {
                    return;
                }
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A 16-byte frame: the opcode, the given bytes, the checksum in byte 15. */
    public static byte[] frame(int opcode, int... bytes) {
        byte[] f = new byte[16];
        f[0] = (byte) opcode;
        for (int i = 0; i < bytes.length; i++) {
            f[i + 1] = (byte) bytes[i];
        }
        f[15] = checksum(f);
        return f;
    }

    private static byte checksum(byte[] f) {
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            sum += f[i];
        }
        return (byte) sum;
    }

    private static int bcd(byte b) {
        return (b >> 4 & 0x0F) * 10 + (b & 0x0F);
    }

    private static int toBcd(int value) {
        return value / 10 * 16 + value % 10;
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** While in reach and unconnected, shows itself to each LE scan of the phone about 5 times a second. */
    private void advertise() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[31];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (nameBytes.length + 1);
        record[4] = 0x09;
        System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        while (inRange && RuntimeEnvironment.getApplication() == app) {
            if (link == null) {
                List<BluetoothAdapter.LeScanCallback> scans;
                try {
                    scans = new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks());
                } catch (RuntimeException e) { // the scan set changed meanwhile
                    scans = Collections.emptyList();
                }
                for (BluetoothAdapter.LeScanCallback scan : scans) {
                    scan.onLeScan(device, -58, record);
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A phone called connectGatt: within reach, the band offers its services and connects. */
    private void onNewGattConnection(BluetoothGatt gatt) {
        if (!inRange) {
            return;
        }
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService service : new BluetoothGattService[]{
                service(MAIN_SERVICE, MAIN_WRITE, MAIN_NOTIFY), service(CARD_SERVICE, CARD_WRITE, CARD_NOTIFY)}) {
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(service.getCharacteristics().get(1));
        }
        Link l = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(l);
        link = l;
        post(() -> shadow.notifyConnection(address));
    }

    /** Runs r on the main thread, unless the run that brought the band up has ended meanwhile. */
    private void post(Runnable r) {
        main.post(() -> {
            if (RuntimeEnvironment.getApplication() == app) {
                r.run();
            }
        });
    }

    private static BluetoothGattService service(UUID id, UUID write, UUID notify) {
        BluetoothGattService service = new BluetoothGattService(id, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(write, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        n.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(n);
        return service;
    }

    private boolean notify(UUID characteristic, byte[] value) {
        Link l = link;
        if (l == null || !l.enabled.contains(characteristic)) {
            return false;
        }
        BluetoothGattCharacteristic c = l.gatt.getService(characteristic.equals(MAIN_NOTIFY) ? MAIN_SERVICE : CARD_SERVICE)
                .getCharacteristic(characteristic);
        byte[] copy = value.clone();
        post(() -> {
            if (link == l && !shadowOf(l.gatt).isClosed()) {
                c.setValue(copy);
                l.app.onCharacteristicChanged(l.gatt, c, copy);
            }
        });
        return true;
    }

    /**
     * Stands between the shadow GATT and the app's callback: the band sees each write and
     * subscription, and the app gets every callback posted to the main thread.
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final Set<UUID> enabled = Collections.synchronizedSet(new HashSet<>());

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && link == this) {
                link = null;
            }
            post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                enabled.add(descriptor.getCharacteristic().getUuid());
            }
            post(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            UUID id = c.getUuid();
            post(() -> {
                app.onCharacteristicWrite(g, c, status);
                if (link != this || gatt.getService(c.getService().getUuid()) != c.getService()) {
                    return; // the link is gone, or the characteristic is an earlier link's
                } else if (id.equals(MAIN_WRITE)) {
                    received.add(value);
                    onFrame(value);
                } else if (id.equals(CARD_WRITE)) {
                    cardPackets.add(value);
                    onCardPacket(value);
                }
            });
        }
    }
}
