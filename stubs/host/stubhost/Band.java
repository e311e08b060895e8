// Stand-in for the fitness band, a BLE peripheral, played through Robolectric's Bluetooth shadows:
// it advertises its name to the phone's LE scans, accepts the GATT connection, offers the services
// FFF0 (FFF6 write, FFF7 notify) and FF10 (FF11 write, FF12 notify), and answers each 16-byte frame
// written to FFF6 from its own state (clock, personal info, goal, alarms, battery, version, model,
// default card, live totals); its card unit's secure element (SecureElement) answers the APDUs sent
// over FF11. GATT callbacks reach the app on the main thread, after the call that caused them
// returns, as Android delivers them. Every frame received is kept in order.
// On the enter-DFU frame (0x47) it drops the link and its bootloader advertises under a DFU name at
// a DFU address, offering a DFU service (control point and packet characteristic); it takes a
// firmware file there (see firmware()) and comes back as itself with the version the file carries.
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
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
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
    private static final UUID DFU_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    private static final UUID DFU_CONTROL = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    private static final UUID DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");

    public final String name = "Linkfit";
    public final String address = "C8:FD:19:4A:21:07";
    public final BluetoothDevice device;
    public final String dfuName = "DfuTarg";
    public final String dfuAddress = "C8:FD:19:4A:21:08";
    public final BluetoothDevice dfuDevice;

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
    /** While set, the card unit hangs: it takes the APDUs sent over FF11 but answers none. */
    public volatile boolean cardUnitHung = false;
    /** How many of the phone's next service discoveries the band's stack fails (GATT_FAILURE). */
    public volatile int discoveryFailures = 0;
    public boolean balanceReading = false;
    /** Today's live totals: steps, kcal and km in hundredths, active minutes. */
    public int steps = 0, calories = 0, distance = 0, minutes = 0;
    /** The quarter-hour records the band holds, by day; putSteps and putSleep put them in. */
    public final Map<LocalDate, Day> days = new ConcurrentHashMap<>();
    public int reboots = 0;
    /** In DFU mode (after 0x47) until a firmware file is taken and activated. */
    public volatile boolean dfuMode;
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int imageSize;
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
     * One day's 96 quarter-hour records (bucket 0 starts at midnight): steps, kcal and km in
     * hundredths, or, where asleep, the sleep movement count (0 to 2040).
     */
    public static class Day {
        public final int[] steps = new int[96], calories = new int[96], distance = new int[96], sleep = new int[96];
        public final boolean[] asleep = new boolean[96];
    }

    /** The band's date, from its clock. */
    public LocalDate today() {
        return LocalDate.of(clock.get(Calendar.YEAR), clock.get(Calendar.MONTH) + 1, clock.get(Calendar.DAY_OF_MONTH));
    }

    /** Records a quarter hour's steps on a day; today's go into the live totals too (15 active minutes). */
    public void putSteps(LocalDate date, int bucket, int steps, int calories, int distance) {
        Day day = days.computeIfAbsent(date, d -> new Day());
        if (date.equals(today())) {
            this.steps += steps - day.steps[bucket];
            this.calories += calories - day.calories[bucket];
            this.distance += distance - day.distance[bucket];
            this.minutes += (steps > 0 ? 15 : 0) - (day.steps[bucket] > 0 ? 15 : 0);
        }
        day.steps[bucket] = steps;
        day.calories[bucket] = calories;
        day.distance[bucket] = distance;
        day.asleep[bucket] = false;
    }

    /** Records a quarter hour of sleep on a day, with its movement count. */
    public void putSleep(LocalDate date, int bucket, int movement) {
        Day day = days.computeIfAbsent(date, d -> new Day());
        day.asleep[bucket] = true;
        day.sleep[bucket] = movement;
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
        dfuDevice = adapter().getRemoteDevice(dfuAddress);
        shadowOf(dfuDevice).setName(dfuName);
        shadowOf(dfuDevice).setGattConnectionInterceptor(this::onNewDfuConnection);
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
            case 0x43: // a day's records, f[1] days back: a frame a quarter hour, then the end frame
                LocalDate date = today().minusDays(f[1]);
                Day day = days.get(date);
                if (day == null) {
                    send(frame(0x43)); // no 0xF0 in byte 1: no data that day
                }
                for (int b = 0; day != null && b < 96; b++) {
                    int[] r = {0xF0, toBcd(date.getYear() % 100), toBcd(date.getMonthValue()), toBcd(date.getDayOfMonth()), b,
                            day.asleep[b] ? 0xFF : 0, day.calories[b], day.calories[b] >> 8, day.steps[b], day.steps[b] >> 8,
                            day.distance[b], day.distance[b] >> 8, 0, 0};
                    for (int i = 0; day.asleep[b] && i < 8; i++) { // the movement count spread over bytes 7..14
                        r[6 + i] = day.sleep[b] / 8 + (i < day.sleep[b] % 8 ? 1 : 0);
                    }
                    send(frame(0x43, r));
                }
                send(frame(0x04));
                break;
            case 0x07: { // a day's totals, f[1] days back: steps and kcal, then the BCD date, km and active minutes
                LocalDate on = today().minusDays(f[1]);
                Day d = days.getOrDefault(on, new Day());
                int s = 0, kcal = 0, km = 0, active = 0;
                for (int b = 0; b < 96; b++) {
                    s += d.steps[b];
                    kcal += d.calories[b];
                    km += d.distance[b];
                    active += d.steps[b] > 0 ? 15 : 0;
                }
                send(frame(0x07, 0, 0, 0, 0, 0, s >> 16, s >> 8, s, 0, 0, 0, kcal >> 16, kcal >> 8, kcal));
                send(frame(0x07, 1, 0, toBcd(on.getYear() % 100), toBcd(on.getMonthValue()), toBcd(on.getDayOfMonth()),
                        km >> 16, km >> 8, km, active >> 8, active));
                break;
            }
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
            case 0x47: // enter DFU: the link drops and the bootloader advertises
                dfuMode = true;
                shadowOf(link.gatt).notifyDisconnection(address);
                break;
            default: // 0x58 after connecting and anything unknown: no answer
        }
    }

    /**
     * A packet written to FF11, the card unit's channel. Packets carry one APDU: the first has
     * (count << 4 | 0), 0x02, length + 2 and length (both 16-bit), then up to 14 bytes; each later
     * one (count << 4 | index), then up to 19 bytes. A whole APDU goes to the secure element and
     * its reply comes back in the same framing on FF12; an empty one (a keep-alive) is not answered,
     * nor any while the card unit hangs.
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
        if (cardUnitHung) {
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
        while (inRange && RuntimeEnvironment.getApplication() == app) {
            if (link == null) {
                boolean dfu = dfuMode;
                byte[] nameBytes = (dfu ? dfuName : name).getBytes(StandardCharsets.UTF_8);
                byte[] record = new byte[31];
                record[0] = 2;
                record[1] = 0x01;
                record[2] = 0x06;
                record[3] = (byte) (nameBytes.length + 1);
                record[4] = 0x09;
                System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
                List<BluetoothAdapter.LeScanCallback> scans;
                try {
                    // Only callbacks registered through the adapter's startLeScan are found here,
                    // so a scan started with BluetoothLeScanner never sees the band, whereas an
                    // advertising BLE device is reported to both kinds of scan.
                    scans = new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks());
                } catch (RuntimeException e) { // the scan set changed meanwhile
                    scans = Collections.emptyList();
                }
                for (BluetoothAdapter.LeScanCallback scan : scans) {
                    // The signal strength is always -58 here, whereas a radio link reports an RSSI
                    // that varies with distance and surroundings.
                    scan.onLeScan(dfu ? dfuDevice : device, -58, record);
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
        if (!inRange || dfuMode) {
            return;
        }
        accept(gatt, address, service(MAIN_SERVICE, MAIN_WRITE, MAIN_NOTIFY), service(CARD_SERVICE, CARD_WRITE, CARD_NOTIFY));
    }

    /**
     * Offers these services (their notifying characteristics may be subscribed to) on the phone's
     * GATT connection, links up with it and connects as the device at this address.
     */
    private void accept(BluetoothGatt gatt, String at, BluetoothGattService... services) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadow.allowCharacteristicNotification(c);
                }
            }
        }
        Link l = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(l);
        link = l;
        post(() -> shadow.notifyConnection(at));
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
        BluetoothGattCharacteristic c = l.gatt.getService(characteristic.equals(MAIN_NOTIFY) ? MAIN_SERVICE
                : characteristic.equals(DFU_CONTROL) ? DFU_SERVICE : CARD_SERVICE).getCharacteristic(characteristic);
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
            int result = discoveryFailures > 0 ? BluetoothGatt.GATT_FAILURE : status;
            discoveryFailures = Math.max(0, discoveryFailures - 1);
            post(() -> app.onServicesDiscovered(g, result));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Only the enable value is acted on here. Writing the disable value leaves the
            // characteristic in enabled, so the band keeps notifying, whereas a BLE peripheral
            // stops once the client configuration descriptor is written with zero.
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
                } else if (id.equals(DFU_CONTROL)) {
                    onDfuControl(value);
                } else if (id.equals(DFU_PACKET)) {
                    image.write(value, 0, value.length);
                }
            });
        }
    }

    /** A phone called connectGatt at the DFU address: in DFU mode, the bootloader offers its service and connects. */
    private void onNewDfuConnection(BluetoothGatt gatt) {
        if (!inRange || !dfuMode) {
            return;
        }
        BluetoothGattService service = new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(DFU_CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        control.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(control);
        service.addCharacteristic(new BluetoothGattCharacteristic(DFU_PACKET,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        accept(gatt, dfuAddress, service);
    }

    /**
     * A command on the DFU control point: 1 start (image size, 4 bytes little-endian), 4 validate,
     * 5 activate and reset. Start and validate are answered {0x10, op, status}, status 1 for success
     * and 6 for a file that is incomplete or not a firmware file; on activate the bootloader drops
     * the link and the band comes back as itself, running the version the file carries.
     */
    private void onDfuControl(byte[] op) {
        switch (op[0]) {
            case 1:
                imageSize = (op[1] & 0xFF) | (op[2] & 0xFF) << 8 | (op[3] & 0xFF) << 16 | (op[4] & 0xFF) << 24;
                image.reset();
                notify(DFU_CONTROL, new byte[]{0x10, 1, 1});
                break;
            case 4:
                boolean valid = image.size() == imageSize && firmwareVersion(image.toByteArray()) > 0;
                notify(DFU_CONTROL, new byte[]{0x10, 4, (byte) (valid ? 1 : 6)});
                break;
            case 5:
                version = firmwareVersion(image.toByteArray());
                dfuMode = false;
                shadowOf(link.gatt).notifyDisconnection(dfuAddress);
                break;
            default:
        }
    }

    /**
     * A firmware file for a band model, as the app server holds it: the line
     * "LINKFIT FIRMWARE model version", then the image (filler bytes here).
     */
    public static byte[] firmware(String model, int version) {
        byte[] header = ("LINKFIT FIRMWARE " + model + " " + version + "\n").getBytes(StandardCharsets.US_ASCII);
        byte[] file = Arrays.copyOf(header, 1024);
        for (int i = header.length; i < file.length; i++) {
            file[i] = (byte) i;
        }
        return file;
    }

    /** The version a firmware file carries, or 0 when it is not one. */
    private static int firmwareVersion(byte[] file) {
        String[] header = new String(file, StandardCharsets.US_ASCII).split("\n", 2)[0].split(" ");
        try {
            return header.length == 4 && header[0].equals("LINKFIT") && header[1].equals("FIRMWARE") ? Integer.parseInt(header[3]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
