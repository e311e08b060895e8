/*
 * Runs as a bound, sticky service that keeps one BLE GATT link to the device whose address is
 * stored under current_ble_address, and turns local broadcasts about calls, SMS and chat apps into
 * 16-byte framed messages written to that device. Connecting starts in onCreate and again from a
 * 5-minute alarm. gattCallback then discovers services, keeps the write characteristic, and
 * enables notifications on two characteristics one after the other. Data the device notifies, or
 * returns from reads, is broadcast again locally, along with connection events. A message sent
 * while disconnected starts a connect and leaves its type in pendingMessageType, which is sent
 * again without payload once notifications are on.
 */
package com.taldetor.linkfitlife.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.taldetor.basezkkj.util.Logger;
import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.event.BluetoothDisconnectEvent;
import com.taldetor.linkfitlife.receiver.BleCheckedReceiver;
import com.taldetor.linkfitlife.ui.act.MainActivity;
import com.taldetor.linkfitlife.utils.ServiceUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 蓝牙服务
 */
public final class BleServiceOld extends Service {
    // 是否已连接低能耗蓝牙
    private boolean connected;
    /**
     * Set from the ff10 service's ff11 characteristic during discovery; notifications are enabled
     * on ff12, not on this one.
     */
    private BluetoothGattCharacteristic secondaryCharacteristic;
    // write消息
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * The single live GATT link: connect replaces it, and it is set to null whenever the link is
     * closed, so every user checks it for null first.
     */
    private BluetoothGatt bluetoothGatt;
    private static ArrayList<BluetoothGatt> gattConnections = new ArrayList<>();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    private BroadcastReceiver actionReceiver;

    private final IBinder binder = new LocalBinder();
    /**
     * Released and cleared in onDestroy only if it is held.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * 0xff means no message is waiting; any other value is a type byte to resend, without payload,
     * once the link's notifications are enabled.
     */
    private byte pendingMessageType = (byte) 0xff;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("BleService", "BleService.onCreate");
        // Receivers and the alarm are registered before the adapter is read; the reconnect below
        // needs bluetoothAdapter, so initBluetoothAdapter must run before connect.
        registerReceivers();
        initBluetoothAdapter();
        // 如果当前蓝牙没连接上，尝试连接存储的MAC地址
        if (!isConnected()) {
            String address = PrefsHelper.getInstance(this).getString("current_ble_address");
            if (!TextUtils.isEmpty(address) && MainActivity.isBluetoothValid()) {
                connect(address, this);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and its reconnect again.
        return START_STICKY;
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.taldetor.linkfitlife.action.callcoming");
        filter.addAction("com.taldetor.linkfitlife.action.callstop");
        filter.addAction("com.taldetor.linkfitlife.action.shortmessagecoming");
        filter.addAction("com.taldetor.linkfitlife.action.weixincoming");
        filter.addAction("com.taldetor.linkfitlife.action.qqcoming");
        filter.addAction("com.taldetor.linkfitlife.action.bleChecked");

        // Maps each action to a message type byte: call 0, SMS 1, QQ 2, WeChat 3, call stop 5;
        // only incoming calls carry a payload.
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // 来电
                if ("com.taldetor.linkfitlife.action.callcoming".equals(action)) {
                    Logger.debug("BleService", "ACTION_BLE_CALL_COMING");
                    // A caller name takes precedence over the number; if encoding fails the
                    // payload stays empty, so sendMessage sends length 0.
                    String name = intent.getStringExtra("name");
                    if (!TextUtils.isEmpty(name)) {
                        byte[] tmpvalue = new byte[0];
                        try {
                            tmpvalue = name.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        sendMessage((byte) 0, tmpvalue);
                    } else {
                        String number = intent.getStringExtra("number");
                        if (!TextUtils.isEmpty(number)) {
                            // Each char is narrowed to its low 8 bits, which keeps ASCII digits as
                            // one byte each; for example "12345" becomes 0x31 0x32 0x33 0x34 0x35.
                            byte[] tmpvalue = new byte[number.length()];
                            for (int i = 0; i < number.length(); i++) {
                                tmpvalue[i] = (byte) number.charAt(i);
                            }
                            sendMessage((byte) 0, tmpvalue);
                        } else {
                            // With neither name nor number, type 0 goes out with length 0.
                            sendMessageType((byte) 0);
                        }
                    }
                }
                // 来电挂断
                if ("com.taldetor.linkfitlife.action.callstop".equals(action)) {
                    Logger.debug("BleService", "ACTION_BLE_CALL_STOP");
                    sendMessageType((byte) 5);
                }
                // 短信
                else if ("com.taldetor.linkfitlife.action.shortmessagecoming".equals(action)) {
                    Logger.debug("BleService", "ACTION_BLE_SHORT_MESSAGE_COMING");
                    sendMessageType((byte) 1);
                }
                // 微信
                else if ("com.taldetor.linkfitlife.action.weixincoming".equals(action)) {
                    Logger.debug("BleService", "ACTION_BLE_WEIXIN_COMING");
                    sendMessageType((byte) 3);
                }
                // QQ
                else if ("com.taldetor.linkfitlife.action.qqcoming".equals(intent.getAction())) {
                    Logger.debug("BleService", "ACTION_BLE_QQ_COMING");
                    sendMessageType((byte) 2);
                }
                // 定时检查
                else if (intent.getAction().equals("com.taldetor.linkfitlife.action.bleChecked")) {
                    Logger.info("BleService", "蓝牙自动重连定时器");
                    if (!isConnected() && MainActivity.isBluetoothValid()) {
                        String address = PrefsHelper.getInstance(context).getString("current_ble_address");
                        if (!TextUtils.isEmpty(address)) {
                            Logger.info("BleService", "蓝牙自动重连");
                            connect(address, context);
                        }
                    }
                }
            }
        };

        // Note that locally-registered broadcast receivers don't receive broadcasts from other apps
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered on LocalBroadcastManager, so only broadcasts sent through it inside this
        // process arrive; the receiver is unregistered in onDestroy.
        broadcastManager.registerReceiver(actionReceiver, filter);

        // 起个定时器，每5分钟检查一下是否需要自动连接蓝牙
        Intent intent = new Intent(this, BleCheckedReceiver.class);
        intent.setAction("com.taldetor.linkfitlife.action.bleChecked");
        // Request code 0 and flags 0 give a matching PendingIntent on each onCreate, so
        // setRepeating replaces the earlier alarm instead of adding another.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        long firstime = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP wakes the device; the first tick fires 300000 ms (5 minutes)
        // after registration and then repeats every 5 minutes.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime + 300000L,
                300000L, sender);
    }

    /**
     * Connect to the GATT server of the device with the given address, closing any previous connection.
     */
    public synchronized boolean connect(String address, Context context) {
        // disconnect old connection if exists
        if (bluetoothGatt != null) {
            // The old link is disconnected and closed before a new one opens, so at most one GATT
            // client is held at a time.
            disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        // getRemoteDevice throws IllegalArgumentException for an address not in colon-separated
        // hex form.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // autoConnect false makes a direct connect attempt; the outcome arrives later in
        // onConnectionStateChange.
        bluetoothGatt = device.connectGatt(context, false, gattCallback);
        if (bluetoothGatt == null) {
            System.out.println(device.getAddress() + "gatt is null");
        }
        // Returns true even when connectGatt yields null; callers learn the outcome only through
        // the callback.
        return true;
    }

    private void initBluetoothAdapter() {
        // The manager is cached, but the adapter is read again on each call; if the system service
        // is null, bluetoothAdapter stays unset.
        if (bluetoothManager == null) {
            // For API level 18 and above, get a reference to BluetoothAdapter
            // through BluetoothManager.
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Disconnect this device from the GATT Server.
     */
    public void disconnect() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    private void broadcastAction(final String action) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        final Intent intent = new Intent(action);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastCharacteristic(final String action, final BluetoothGattCharacteristic characteristic, String mac) {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        final Intent intent = new Intent(action);

        byte[] data = characteristic.getValue();
        byte[] txtValue = new byte[14];
        // 当接收到心电的实时数据后，单独告知
        if (data[0] == (byte) 0xA9) {
            // 心电的数据为 14 byte
            for (int i = 0; i < 14; i++) {
                txtValue[i] = data[i + 1];
            }
            intent.putExtra("com.jstyle.ble.service.eCG_DATA", txtValue);
        } else {
            intent.putExtra("com.jstyle.ble.service.EXTRA_DATA", characteristic.getValue());
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * These callbacks run on a binder thread, not the main thread, and share the service's fields
     * with the receiver and callers of connect and writeData.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A connected state reported with status 133 is dropped: the gatt is closed and
                // cleared and connected is left as it was, so the 5-minute check or the next
                // message connects again.
                if (status == 133) {
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                } else {
                    // connected turns true before discovery; writes take effect only after
                    // discovery sets writeCharacteristic, because writeData checks it.
                    connected = true;
                    try {
                        // 忽略发现服务时的异常
                        gatt.discoverServices();
                    } catch (Exception e) {
                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // On disconnect, EventBus subscribers and local receivers are both told, and the
                // link is closed so the next connect starts fresh.
                EventBus.getDefault().post(new BluetoothDisconnectEvent());
                connected = false;
                broadcastAction("com.jstyle.ble.service.ACTION_GATT_DISCONNECTED");

                if (bluetoothGatt != null) {
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Callbacks that arrive after the link was closed and cleared are ignored.
            if (bluetoothGatt != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    String address = bluetoothGatt.getDevice().getAddress();
                    bluetoothAdapter.getRemoteDevice(address).getName();

                    BluetoothGattService service = bluetoothGatt.getService(PRIMARY_SERVICE_UUID);
                    if (service != null) {
                        // 连接成功
                        writeCharacteristic = service.getCharacteristic(DATA_CHARACTERISTIC_UUID);
                        // Only fff7's descriptors are written here; ff12 is enabled from
                        // onDescriptorWrite after this write completes.
                        setCharacteristicNotify(service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID), true);
                        BluetoothGattService service2 = bluetoothGatt.getService(SECONDARY_SERVICE_UUID);
                        if (service2 != null) {
                            secondaryCharacteristic = service2.getCharacteristic(SECONDARY_NOTIFY_CHARACTERISTIC_UUID);
                            // The services-discovered broadcast and the retry reset happen only
                            // when the ff10 service is present as well.
                            broadcastAction("com.jstyle.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
                            discoverRetries = 0;
                        }
                    }
                } else {
                    // Because of the post-increment, failures seen with the count at 0, 1 and 2
                    // retry discovery, and the fourth failure in a row closes the link; the count
                    // resets only on a full success.
                    if (discoverRetries++ < 3) {
                        bluetoothGatt.discoverServices();
                    } else {
                        // Given up: the link is closed, so the 5-minute check connects again.
                        bluetoothGatt.close();
                        bluetoothGatt = null;
                        connected = false;
                    }
                    Log.w("servieDiscovered", "onServicesDiscovered received: " + status);
                }
            }
        }

        // The counter lives in the callback object, so it carries over between links made with the
        // same callback.
        private int discoverRetries;

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Read results go out under the same action as notifications, so receivers cannot
                // tell them apart by action.
                broadcastCharacteristic("com.jstyle.ble.service.ACTION_DATA_AVAILABLE", characteristic, gatt.getDevice().getAddress());
            } else {
                Log.i("onCharacteristicRead", "onCharacteristicRead false " + status + characteristic.toString());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The stack takes one GATT request at a time: ff12's descriptor is written once
                // fff7's has completed. Notifications are enabled on ff12, while ff11 is the one
                // kept in secondaryCharacteristic.
                BluetoothGattService service2 = gatt.getService(SECONDARY_SERVICE_UUID);
                // Only the completion of fff7's descriptor moves on to ff12; any other completion,
                // ff12's included, falls through to the broadcast below.
                if (NOTIFY_CHARACTERISTIC_UUID.equals(descriptor.getCharacteristic().getUuid()) && service2 != null) {
                    enableCharacteristicNotify(service2.getCharacteristic(SECONDARY_WRITE_CHARACTERISTIC_UUID), true);
                    return;
                }

                broadcastAction("com.jstyle.ble.service.ACTION_GATT_ENABLENOTIY");
                // A message that set pendingMessageType while disconnected is sent now that
                // discovery has found this link's write characteristic and notifications are on.
                if (pendingMessageType != (byte) 0xff) {
                    sendMessageType(pendingMessageType);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            System.out.println("notify" + ServiceUtils.bytesToHexString(characteristic.getValue()));
            broadcastCharacteristic("com.jstyle.ble.service.ACTION_DATA_AVAILABLE", characteristic, gatt.getDevice().getAddress());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                System.out.println("回调==" + ServiceUtils.bytesToHexString(characteristic.getValue()));
            }
        }
    };

    /**
     * 16-bit IDs in the Bluetooth base UUID: the fff0 service carries fff6 for writes and fff7 for
     * notifications.
     */
    private final static UUID PRIMARY_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    // 写入数据 write
    private final static UUID DATA_CHARACTERISTIC_UUID =
            UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    // 数据返回 notify
    private final static UUID NOTIFY_CHARACTERISTIC_UUID =
            UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
    private final static UUID SECONDARY_SERVICE_UUID =
            UUID.fromString("0000ff10-0000-1000-8000-00805f9b34fb");
    private final static UUID SECONDARY_WRITE_CHARACTERISTIC_UUID =
            UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
    private final static UUID SECONDARY_NOTIFY_CHARACTERISTIC_UUID =
            UUID.fromString("0000ff11-0000-1000-8000-00805f9b34fb");

    /**
     * Sets the local notification flag, then writes ENABLE_NOTIFICATION_VALUE into each descriptor
     * of the characteristic; the characteristic must be non-null, and the 20 ms sleep blocks the
     * calling thread, which is the GATT callback thread when called from discovery.
     */
    public void setCharacteristicNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (bluetoothGatt != null) {
            bluetoothGatt.setCharacteristicNotification(characteristic, enable);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 设置到设备

            List<BluetoothGattDescriptor> gattDescriptors = characteristic.getDescriptors();
            for (BluetoothGattDescriptor gattDescriptor : gattDescriptors) {
                gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                bluetoothGatt.writeDescriptor(gattDescriptor);
            }
        }
    }

    private static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Same steps as setCharacteristicNotify, but logs the boolean result of the local flag call
     * and of each descriptor write; used for ff12 from onDescriptorWrite.
     */
    public void enableCharacteristicNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (bluetoothGatt != null) {
            boolean success = bluetoothGatt.setCharacteristicNotification(characteristic, enable);
            Logger.info("BleService", "success=" + success + "\n" + "characteristic.getUuid(): "
                    + characteristic.getUuid());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 设置到设备
            List<BluetoothGattDescriptor> gattDescriptors = characteristic.getDescriptors();
            for (BluetoothGattDescriptor gattDescriptor : gattDescriptors) {
                gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                success = bluetoothGatt.writeDescriptor(gattDescriptor);
                Logger.info("BleService", "success=" + success + "\n" + "characteristic.getUuid(): "
                        + gattDescriptor.getUuid());
            }
        }
    }

    /**
     * Request a write operation of the given value to the write characteristic.
     */
    public synchronized void writeData(byte[] value) {
        // Does nothing until discovery has found fff6 and a link exists; being synchronized with
        // connect, a write cannot interleave with the link being replaced.
        if (writeCharacteristic != null && bluetoothGatt != null) {
            writeCharacteristic.setValue(value);
            bluetoothGatt.writeCharacteristic(writeCharacteristic);
        }
    }

    @Override
    public void onDestroy() {
        gattCallback = null;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(actionReceiver);
        if (wakeLock != null && wakeLock.isHeld()) {
            Logger.info("BleService", "call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }

        Logger.info("BleService", "BleService:onDestroy");
        if (bluetoothGatt != null) {
            disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        super.onDestroy();

        // The service starts itself again right after being destroyed, so a stop is followed by a
        // fresh onCreate, with receivers, alarm and reconnect.
        Intent intent = new Intent(this, BleServiceOld.class);
        startService(intent);
    }

    /**
     * Has no members, so bound clients get only the binder itself and no reference to the service.
     */
    public class LocalBinder extends Binder {
    }

    // 是否已连接低能耗蓝牙
    public boolean isConnected() {
        // Reflects the last connection callback or discovery give-up, not whether discovery has
        // finished.
        return connected;
    }

    /**
     * Frame of 16 bytes: 0x4D, type, payload length (0 to 12), up to 12 payload bytes, zero
     * padding, and a checksum in byte 15 equal to the low 8 bits of the sum of bytes 0 to 14.
     */
    private void sendMessage(byte type, byte[] tmpvalue) {
        if (isConnected()) {
            // A send while connected clears any pending type, so a pending message is sent again
            // at most once.
            pendingMessageType = (byte) 0xff;
            Logger.info("BleService", "发送信息到蓝牙");
            byte[] value = new byte[16];
            value[0] = (byte) 0x4D;
            value[1] = type;
            if (tmpvalue == null || tmpvalue.length <= 0) {
                value[2] = 0x0;
            } else {
                // Longer payloads are cut to 12 bytes; for example a 15-byte name gives a length
                // byte of 0x0C, with its bytes 0 to 11 copied to positions 3 to 14.
                if (tmpvalue.length >= 12) {
                    value[2] = 0xC;
                } else {
                    value[2] = (byte) tmpvalue.length;
                }
                for (int i = 0; i < tmpvalue.length; i++) {
                    if (i >= 12)
                        break;
                    value[i + 3] = tmpvalue[i];
                }
            }
            // 校验和
            for (int i = 0; i < 15; i++) {
                // Byte addition wraps modulo 256; for an SMS with no payload, 0x4D + 0x01 + 0x00
                // gives 0x4E in byte 15.
                value[15] += value[i];
            }
            writeData(value);
        } else if (MainActivity.isBluetoothValid()) {
            String address = PrefsHelper.getInstance(this).getString("current_ble_address");
            if (!TextUtils.isEmpty(address)) {
                Logger.info("BleService", "发送消息发现蓝牙未连接，连接");
                connect(address, this);
                // Only the type is kept, so a caller's payload is lost and the later resend
                // carries length 0; a newer unsent message overwrites an older one.
                pendingMessageType = type;
            }
        } else {
            Logger.info("BleService", "发送消息发现蓝牙未连接，但是蓝牙未打开或者无效！");
        }

    }

    private void sendMessageType(byte type) {
        // A null payload takes the length-0 branch of sendMessage.
        sendMessage(type, null);
    }
}
