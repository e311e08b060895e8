/*
 * Keeps one Bluetooth LE GATT link to the device whose address is saved under
 * "current_ble_address", and turns phone events into frames for it. connect starts the link,
 * onConnectionStateChange starts service discovery, and onServicesDiscovered sets up the FFF0
 * write and notify characteristics, then probes for the FF10 service 2 s later on its own thread.
 * The FFF7 descriptor write completing announces the connection and replays any notification
 * queued while the link was down. Local broadcasts for calls, messages and the 300 s reconnect
 * check arrive in commandReceiver and go out through sendMessage and writeValue. Device
 * notifications come back as local broadcasts, and FF12 replies also land in lastReceivedData for
 * writeValueAndWait callers.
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

import com.tencent.bugly.crashreport.CrashReport;
import com.taldetor.basezkkj.util.Logger;
import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.event.BluetoothDisconnectEvent;
import com.taldetor.linkfitlife.receiver.BleCheckedReceiver;
import com.taldetor.linkfitlife.ui.act.MainActivity;
import com.taldetor.linkfitlife.utils.ActivityTrackerManager;
import com.taldetor.linkfitlife.utils.ServiceUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public final class BleService extends Service {

    private static final String TAG = "BleService";
    /**
     * Holds the latest notification from the FF10 notify characteristic. writeValueAndWait clears
     * it before each write, so an earlier reply is not mistaken for the new one. Volatile: another
     * thread polls it for the reply.
     */
    public static volatile byte[] lastReceivedData = null;
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * FFF0 service with its FFF6 write and FFF7 notify characteristics: the main channel, which
     * carries the 16-byte notification frames built in sendMessage.
     */
    private static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    /**
     * Optional FF10 service, probed 2 s after discovery: FF11 is written by writeValueAndWait, and
     * FF12 notifications fill lastReceivedData.
     */
    private static final UUID WRITE_CHARACTERISTIC2_UUID = UUID.fromString("0000ff11-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_CHARACTERISTIC2_UUID = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE2_UUID = UUID.fromString("0000ff10-0000-1000-8000-00805f9b34fb");
    /**
     * Replaced by a new latch on each writeValueAndWait call and counted down by
     * onCharacteristicWrite, so a write confirmation can end the 100 ms wait early.
     */
    CountDownLatch writeLatch;
    private final IBinder binder = new LocalBinder();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt gatt;
    private PowerManager.WakeLock wakeLock;
    private BluetoothGattCharacteristic writeChar;
    private BluetoothGattCharacteristic writeChar2;
    /**
     * Set to 1 or 2 only by the FF10 probe thread; connect, disconnect and a dropped link put it
     * back to 0.
     */
    private int bleState = 0;
    private BroadcastReceiver commandReceiver;
    /**
     * Counts failed discovery attempts on the current link; it is reset only after a discovery
     * that finds the FFF0 service.
     */
    private int discoverRetryCount;
    /**
     * Becomes true as soon as the link is up, before discovery, so writeChar can still be null
     * while isConnected returns true.
     */
    private boolean connected;
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A connect report with status 133 is dropped: the link is closed and no discovery
                // starts, so the next connect or the periodic check must try again.
                if (status == 133) {
                    BleService.this.gatt.close();
                    BleService.this.gatt = null;
                } else {
                    connected = true;
                    try {
                        // The outcome arrives later in onServicesDiscovered.
                        gatt.discoverServices();
                    } catch (Exception e) {

                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The EventBus event goes out before the state is cleared and the local disconnect
                // broadcast is sent.
                EventBus.getDefault().post(new BluetoothDisconnectEvent());

                connected = false;
                bleState = 0;
                broadcastAction("com.jstyle.ble.service.ACTION_GATT_DISCONNECTED");
                // The link is closed here, so later reconnects always build a new BluetoothGatt in
                // connect.
                if (BleService.this.gatt != null) {
                    BleService.this.gatt.close();
                    BleService.this.gatt = null;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The link may have been closed since discovery began; without a live link there is
            // nothing to set up.
            if (BleService.this.gatt == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {

                String address = BleService.this.gatt.getDevice().getAddress();
                String name = bluetoothAdapter.getRemoteDevice(address).getName();
                BluetoothGattService service = BleService.this.gatt.getService(SERVICE_UUID);
                if (service != null) {
                    writeChar = service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
                    // Writing the FFF7 descriptors causes onDescriptorWrite, which is where the
                    // connection is announced and a queued notification is sent.
                    enableNotify(service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID), true);

                    //延迟检测是否有服务FF10
                    new Thread() {
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // The link may have dropped during the sleep, so the field is read once
                            // on this thread and checked.
                            BluetoothGatt current = BleService.this.gatt;
                            if (current == null) {
                                return;
                            }
                            BluetoothGattService service2 = current.getService(SERVICE2_UUID);
                            if (service2 == null) {
                                // No FF10 service means state 2, and writeChar2 keeps its old
                                // value.
                                bleState = 2;
                            } else {
                                writeChar2 = service2.getCharacteristic(WRITE_CHARACTERISTIC2_UUID);
                                bleState = 1;
                                enableNotifyLogged(service2.getCharacteristic(NOTIFY_CHARACTERISTIC2_UUID), true);
                            }
                        }

                        ;
                    }.start();
                    // Sent right away, before the probe finishes, so getState may still return 0
                    // when listeners receive it.
                    broadcastAction("com.jstyle.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
                    discoverRetryCount = 0;
                }
            } else {
                // Post-increment: failures with the count at 0, 1 and 2 retry, so three retries
                // happen and the fourth failure closes the link.
                if (discoverRetryCount++ < 3) {
                    BleService.this.gatt.discoverServices();
                } else {
                    // Given up: the link is closed, so the 5-minute check connects again.
                    BleService.this.gatt.close();
                    BleService.this.gatt = null;
                    connected = false;
                }
                Log.w("servieDiscovered", "onServicesDiscovered received: " + status);
            }
        }

        @Override
        // Result of a characteristic read operation
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Read results use the same broadcast as FFF7 notifications, so receivers cannot
                // tell the two apart.
                broadcastCharacteristic("com.jstyle.ble.service.ACTION_DATA_AVAILABLE", characteristic, gatt.getDevice().getAddress());
            } else {
                Log.i("onCharacteristicRead", "onCharacteristicRead false " + status + characteristic.toString());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && NOTIFY_CHARACTERISTIC_UUID.equals(descriptor.getCharacteristic().getUuid())) {
                Log.d(TAG, "蓝牙=onDescriptorWrite: " + gatt.getDevice().getAddress());
                Log.d(TAG, "蓝牙=onDescriptorWrite: " + gatt.getDevice().getName());
                // Runs once per link, for the FFF7 descriptor: the FF12 one written 2 s later
                // must not report the connection a second time.
                ActivityTrackerManager.deviceAddress = gatt.getDevice().getAddress();
                ActivityTrackerManager.deviceName = gatt.getDevice().getName();
                broadcastAction("com.jstyle.ble.service.ACTION_GATT_ENABLENOTIY");
                // Replays the notification type that sendMessage queued while the link was
                // down, now that writeChar belongs to this link. sendMessage resets it to -1 once
                // a frame is sent.
                if (pendingType != -1) {
                    sendCommand(pendingType);
                }
            }
        }

        @Override
        // Characteristic notification
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            System.out.println("notify" + ServiceUtils.bytesToHexString(characteristic.getValue()));

            // FF12 replies go to the FF10 channel; every other notification, FFF7 included, goes
            // through broadcastCharacteristic.
            if (characteristic.getUuid().equals(NOTIFY_CHARACTERISTIC2_UUID)) {

                // Stored before the broadcast, so a thread polling after writeValueAndWait can see
                // the reply without a receiver.
                lastReceivedData = characteristic.getValue();

                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(BleService.this);
                Intent intent = new Intent("com.jstyle.ble.service.ACTION_DATA_SERVICE2");
                intent.putExtra("com.jstyle.ble.service.EXTRA_DATA", characteristic.getValue());
                broadcastManager.sendBroadcast(intent);
            } else {
                broadcastCharacteristic("com.jstyle.ble.service.ACTION_DATA_AVAILABLE", characteristic, gatt.getDevice().getAddress());
            }


        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt
                                                  gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicWrite: 发送数据结果= " + status);
            // Fires for writes to either characteristic; the latch is null until the first
            // writeValueAndWait call.
            if (writeLatch != null)
                writeLatch.countDown();
        }


    };
    /**
     * Notification type waiting for the next link, or -1 for none; set by sendMessage when it
     * starts a reconnect.
     */
    private byte pendingType = -1;

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get the LocalBinder and call the service's public methods directly in the
        // same process.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "BleService.onCreate");
        registerCommandReceiver();
        initAdapter();
        bleState = 0;
        // connected is still false in a fresh instance, so a saved address with valid Bluetooth
        // always starts a connect here.
        if (!isConnected()) {
            String address = PrefsHelper.getInstance(this).getString("current_ble_address");
            if (!TextUtils.isEmpty(address) && MainActivity.isBluetoothValid()) {
                connect(address, this);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate and its reconnect again.
        return Service.START_STICKY;
    }

    private void registerCommandReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.taldetor.linkfitlife.action.callcoming");
        filter.addAction("com.taldetor.linkfitlife.action.callstop");
        filter.addAction("com.taldetor.linkfitlife.action.shortmessagecoming");
        filter.addAction("com.taldetor.linkfitlife.action.weixincoming");
        filter.addAction("com.taldetor.linkfitlife.action.qqcoming");
        filter.addAction("com.taldetor.linkfitlife.action.bleChecked");

        commandReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A caller name is preferred; the number is used only when the name is empty, and
                // a bare type 0 frame only when both are empty.
                if ("com.taldetor.linkfitlife.action.callcoming".equals(action)) {
                    Logger.debug(TAG, "ACTION_BLE_CALL_COMING");
                    String name = intent.getStringExtra("name");
                    if (!TextUtils.isEmpty(name)) {
                        byte[] tmpvalue = new byte[0];
                        try {
                            // UTF-8 bytes of the name; sendMessage keeps at most the first 12 of
                            // them.
                            tmpvalue = name.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        sendMessage((byte) 0, tmpvalue);
                    } else {
                        String number = intent.getStringExtra("number");
                        if (!TextUtils.isEmpty(number))
                        {
                            // Each character is narrowed to its low 8 bits, so digits and '+' map
                            // straight to their ASCII bytes.
                            byte[] tmpvalue = new byte[number.length()];
                            for (int i = 0; i < number.length(); i++) {
                                tmpvalue[i] = (byte) number.charAt(i);
                            }
                            sendMessage((byte) 0, tmpvalue);
                        } else {
                            sendCommand((byte) 0);
                        }
                    }
                }
                // This chain starts with a plain if, so a callcoming intent goes through it too
                // but matches none of its branches.
                if ("com.taldetor.linkfitlife.action.callstop".equals(action)) {
                    Logger.debug(TAG, "ACTION_BLE_CALL_STOP");
                    sendCommand((byte) 5);
                } else if ("com.taldetor.linkfitlife.action.shortmessagecoming".equals(action)) {
                    Logger.debug(TAG, "ACTION_BLE_SHORT_MESSAGE_COMING");
                    //短信
                    sendCommand((byte) 1);
                } else if ("com.taldetor.linkfitlife.action.weixincoming".equals(action)) {
                    Logger.debug(TAG, "ACTION_BLE_WEIXIN_COMING");
                    // Message type codes used here: 0 call, 1 short message, 2 QQ, 3 WeChat, 5
                    // call ended.
                    sendCommand((byte) 3);
                } else if ("com.taldetor.linkfitlife.action.qqcoming".equals(intent.getAction())) {
                    Logger.debug(TAG, "ACTION_BLE_QQ_COMING");
                    sendCommand((byte) 2);
                } else if (intent.getAction().equals("com.taldetor.linkfitlife.action.bleChecked")) {
                    Logger.info(TAG, "蓝牙自动重连定时器");
                    // Reconnects only when there is no link and Bluetooth is usable; a connected
                    // link is left alone.
                    if (!isConnected() && MainActivity.isBluetoothValid()) {
                        String address = PrefsHelper.getInstance(context).getString("current_ble_address");
                        if (!TextUtils.isEmpty(address)) {
                            Logger.info(TAG, "蓝牙自动重连");
                            connect(address, context);
                        }
                    }
                }


            }
        };

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(commandReceiver, filter);

        //定时去确认蓝牙有没有连上
        Intent intent = new Intent(this, BleCheckedReceiver.class);
        intent.setAction("com.taldetor.linkfitlife.action.bleChecked");
        // Request code 0 with no flags, so a later onCreate builds an equal PendingIntent and the
        // alarm below replaces the earlier one instead of adding to it.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

        //开始时间
        long firstime = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        // 每300秒一个周期，不停的发送广播
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime + 300 * 1000, 300 * 1000, sender);
    }

    public synchronized boolean connect(String address, Context context) {
        // Only one link exists at a time: any earlier one is disconnected and closed first, and
        // its callbacks are not waited for.
        if (gatt != null) {
            disconnect();
            gatt.close();
            gatt = null;
        }
        bleState = 0;
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // autoConnect false makes a direct connection attempt; if it fails, the periodic check or
        // a sendMessage call must try again.
        gatt = device.connectGatt(context, false, gattCallback);
        if (gatt == null) {
            System.out.println(device.getAddress() + "gatt is null");
        }
        // Returns true whether or not connectGatt gave back a BluetoothGatt.
        return true;
    }

    private void initAdapter() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return;
            }
        }
        // Each call reads the adapter again, while the manager is fetched only once.
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    public void disconnect() {
        if (this.gatt != null) {
            // Only asks the link to drop; the close and the cleanup of gatt happen in
            // onConnectionStateChange or in the caller.
            this.gatt.disconnect();
            bleState = 0;
        }
    }

    private void broadcastAction(String action) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent(action);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastCharacteristic(String action, BluetoothGattCharacteristic characteristic, String mac) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent(action);

        byte[] data = characteristic.getValue();

        byte[] txtValue = new byte[14];
        // A frame whose first byte is 0xA9 carries its next 14 bytes as ECG data, so such frames
        // must be at least 15 bytes long; all other frames are passed on whole.
        if ((data[0] & 0xFF) == 0xA9) {
            for (int i = 0; i < 14; i++)
                txtValue[i] = data[i + 1];
            intent.putExtra("com.jstyle.ble.service.eCG_DATA", txtValue);
        } else {
            intent.putExtra("com.jstyle.ble.service.EXTRA_DATA", characteristic.getValue());
        }

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Turns on local notification delivery, then writes ENABLE_NOTIFICATION_VALUE to every
     * descriptor of the characteristic, not only the configuration descriptor.
     */
    public void enableNotify(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (this.gatt != null) {
            this.gatt.setCharacteristicNotification(characteristic, enabled);
            try {
                // Short pause between enabling notifications locally and the descriptor writes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            List<BluetoothGattDescriptor> gattDescriptors = characteristic.getDescriptors();
            for (BluetoothGattDescriptor gattDescriptor : gattDescriptors) {
                gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                this.gatt.writeDescriptor(gattDescriptor);
            }
        }
    }

    /**
     * Same steps as enableNotify, but it reads gatt once into a local and logs each result,
     * because it runs on the probe thread while the link can close.
     */
    public void enableNotifyLogged(BluetoothGattCharacteristic characteristic, boolean enabled) {
        BluetoothGatt gatt = this.gatt;
        if (gatt != null) {

            boolean success = gatt.setCharacteristicNotification(characteristic, enabled);

            Logger.info(TAG, "success=" + success + "\n" +
                    "characteristic.getUuid(): " + characteristic.getUuid());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            List<BluetoothGattDescriptor> gattDescriptors = characteristic.getDescriptors();

            for (BluetoothGattDescriptor gattDescriptor : gattDescriptors) {
                gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                success = gatt.writeDescriptor(gattDescriptor);

                Logger.info(TAG, "success=" + success + "\n" +
                        "characteristic.getUuid(): " + gattDescriptor.getUuid());


            }
        }
    }

    /**
     * Sends one frame on FFF6; while the link or writeChar is missing, the frame is dropped
     * without notice.
     */
    public synchronized void writeValue(byte[] value) {
        if ((gatt == null)||(writeChar == null)) return;

        writeChar.setValue(value);
        // No-response write: the frame is not acknowledged by the device, and only the local write
        // callback follows.
        writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        gatt.writeCharacteristic(writeChar);


    }

    /**
     * 获取当前蓝牙连接的状态
     * bleState
     * 0：未连接
     * 1:权限单元已连接
     * 2:权限单元未连接
     */
    public int getState() {
        return bleState;
    }

    /**
     * Sends one command on FF11 and blocks for up to 100 ms for the write callback; a reply, if
     * any, is read afterwards from lastReceivedData.
     */
    public synchronized void writeValueAndWait(byte[] value) {
        // Cleared before the null check, so a caller polling after a skipped write finds null
        // rather than an old reply.
        lastReceivedData = null;
        if ((writeChar2 == null) || (gatt == null)) return;
        writeChar2.setValue(value);
        writeChar2.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        boolean isResult = gatt.writeCharacteristic(writeChar2);
        Log.d(TAG, "writeValue2: 开始发送数据 结果 isResult=" + isResult);

        try {
            writeLatch = new CountDownLatch(1);
            //设置超时时间
            writeLatch.await(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            CrashReport.postCatchedException(e);
            Log.d(TAG, "writeValue2: 超时");
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The live BluetoothGatt was given this callback in connectGatt; clearing the field
        // affects only later connects.
        gattCallback = null;

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(commandReceiver);
        if (wakeLock != null && wakeLock.isHeld()) {
            Logger.info(TAG, "call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;

        }
        Logger.info(TAG, "BleService:onDestroy");
        if (gatt != null) {
            disconnect();
            gatt.close();
            gatt = null;
        }
        super.onDestroy();
        // Starts the service again right after tearing it down, so the link and the alarm come
        // back.
        Intent intent = new Intent(this, BleService.class);
        startService(intent);

    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Builds a 16-byte frame: 'M', the type, the payload length (capped at 12), up to 12 payload
     * bytes in bytes 3 to 14 (zero padded), and a checksum in byte 15.
     */
    private void sendMessage(byte type, byte[] tmpvalue) {

        if (isConnected()) {
            pendingType = -1;
            Logger.info(TAG, "发送信息到蓝牙");
            byte[] value = new byte[16];
            value[0] = (byte) 0x4d;//'M'
            value[1] = type;//消息的类型
            if (tmpvalue != null && tmpvalue.length > 0) {

                // Longer payloads are cut to 12 bytes; a 20-byte name sends length 12 and its
                // first 12 bytes.
                if (tmpvalue.length >= 12) {
                    value[2] = (byte) 12;//消息内容的长度
                } else {
                    value[2] = (byte) tmpvalue.length;//消息内容的长度
                }

                for (int i = 0; i < tmpvalue.length && i < 12; i++) {
                    value[i + 3] = tmpvalue[i];
                }


            } else {
                value[2] = (byte) 0;//消息内容的长度
            }

            // Byte 15 is the sum of bytes 0 to 14, kept to 8 bits. For number "12" it is
            // 0x4d+0x00+0x02+0x31+0x32 = 0xB2.
            for (int i = 0; i < 15; i++) {
                value[15] += value[i];//校验
            }

            // pendingType was reset above, so a frame dropped in writeValue is not replayed.
            writeValue(value);

        } else {
            if (MainActivity.isBluetoothValid()) {
                String address = PrefsHelper.getInstance(this).getString("current_ble_address");
                if (!TextUtils.isEmpty(address)) {
                    Logger.info(TAG, "发送消息发现蓝牙未连接，连接");
                    connect(address, this);
                    // Only the type is kept; the payload is lost, so onDescriptorWrite later sends
                    // a bare frame of that type.
                    pendingType = type;
                }
            } else {
                Logger.info(TAG, "发送消息发现蓝牙未连接，但是蓝牙未打开或者无效！");
            }
        }

    }

    /**
     * A frame with no payload: length byte 0, zero padding, and a checksum of 0x4d plus the type.
     */
    private void sendCommand(byte type) {

        sendMessage(type, null);


    }

    /**
     * Works only for clients in the same process, since it hands over the service object itself.
     */
    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }
}
