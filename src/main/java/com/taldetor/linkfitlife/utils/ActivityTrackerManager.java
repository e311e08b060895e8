/*
 * Connects the app to the band's BLE service and carries packets both ways. The constructor
 * registers GattEventReceiver for local broadcasts and starts binding to BleService. The service
 * reference appears only in onServiceConnected, and writes made before then or after unbinding are
 * dropped. Hand-built commands are 16 bytes, with the opcode in byte 0 and a checksum in byte 15.
 * Incoming data packets reach parseData on the main thread and are routed by their first byte to
 * listeners set through the setters. Call destroy once, when the manager is no longer used.
 */
package com.taldetor.linkfitlife.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.tracker.protocol.PacketBuilder;
import com.taldetor.basezkkj.util.Logger;
import com.taldetor.linkfitlife.callback.ActivityRecordCallback;
import com.taldetor.linkfitlife.callback.BytesCallback;
import com.taldetor.linkfitlife.callback.ByteArrayCallback;
import com.taldetor.linkfitlife.callback.CardCallback;
import com.taldetor.linkfitlife.callback.CardSwitchCallback;
import com.taldetor.linkfitlife.callback.ClockCallback;
import com.taldetor.linkfitlife.callback.ConnectionCallback;
import com.taldetor.linkfitlife.callback.DataCallback;
import com.taldetor.linkfitlife.callback.DeviceInfoCallback;
import com.taldetor.linkfitlife.callback.GoalCallback;
import com.taldetor.linkfitlife.callback.ModeCallback;
import com.taldetor.linkfitlife.callback.PacketCallback;
import com.taldetor.linkfitlife.callback.RawDataCallback;
import com.taldetor.linkfitlife.callback.ResponseCallback;
import com.taldetor.linkfitlife.callback.SettingsCallback;
import com.taldetor.linkfitlife.callback.SwitchCallback;
import com.taldetor.linkfitlife.callback.SyncCallback;
import com.taldetor.linkfitlife.callback.TotalActivityCallback;
import com.taldetor.linkfitlife.service.BleService;
import com.taldetor.linkfitlife.ui.act.MainActivity;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;

/**
 * Binds to BleService, writes command packets to it, and decodes the packets it broadcasts
 * locally. Each packet is dispatched by its first byte to whichever listener is set.
 */
public class ActivityTrackerManager {
    /**
     * Prefs key prefix: with a card's instance AID appended, it keys the order number of a paid
     * card opening that has not finished yet.
     */
    public static final String AID_PREFIX = "aid_";
    private JSONArray jsonCacheA = new JSONArray();
    private JSONArray jsonCacheB = new JSONArray();

    /**
     * Kept so that destroy unbinds, and connect runs, against the same context that bound the
     * service.
     */
    private Context context;
    private BleService bleService;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Must be non-null, since it is called without checks on binding, on state changes and in
     * several parse branches.
     */
    private SyncCallback trackerCallback;
    /**
     * Kept so that destroy can unregister this same receiver instance.
     */
    private GattEventReceiver receiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Receives each opcode 67 packet, and onComplete when opcode 4 arrives.
     */
    private PacketCallback historyListener;
    /**
     * Hold the totals from a first-byte-7, second-byte-0 packet until the matching second-byte-1
     * packet reports and clears them.
     */
    private int totalSteps;
    private float totalCalories;
    /**
     * Told true on ENABLENOTIY and false on GATT_DISCONNECTED.
     */
    private ConnectionCallback deviceConnectListener;
    private DeviceInfoCallback deviceInfoListener;
    private SettingsCallback basicInfoListener;
    private DataCallback realtimeDataListener;
    private ClockCallback clockListener;
    private ResponseCallback reminderListener;
    private RawDataCallback deviceDataListener;
    private ModeCallback heartRateListener;
    private ByteArrayCallback uploadHistoryListener;
    private ActivityRecordCallback currentActivityListener;
    /**
     * Gets one call for each subtype-1 opcode 7 packet, with the totals from the subtype-0 packet
     * before it.
     */
    private TotalActivityCallback historyOneDataListener;
    /**
     * Both balance listeners get every opcode 120 and 0xF8 result.
     */
    private SwitchCallback balanceListener;
    private SwitchCallback secondBalanceListener;
    private CardCallback defaultCardListener;
    private CardSwitchCallback switchCardListener;
    private BytesCallback oneShotListener;
    private GoalCallback goalListener;//目标回调
    /**
     * This same instance must reach unbindService in destroy, or unbinding throws
     * IllegalArgumentException.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.debug("ActivityTrackerManager", "解绑成功");
            // While bleService is null, writeData and writeRawData drop packets without notice and
            // isConnected returns false.
            ActivityTrackerManager.this.bleService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.debug("ActivityTrackerManager", "绑定成功");
            // The cast throws ClassCastException for any binder other than BleService.LocalBinder,
            // so the service has to be bound in this process.
            ActivityTrackerManager.this.bleService = ((BleService.LocalBinder) iBinder).getService();
            // bleService is set first, so writes made from inside onServiceConnected already reach
            // the service.
            ActivityTrackerManager.this.trackerCallback.onServiceConnected();
        }
    };
    /**
     * Holds the serial number from a connectDevice call made before binding finished.
     */
    protected String pendingSerialNumber;
    public void setDefaultCardListener(CardCallback listener) {
        this.defaultCardListener = listener;
    }
    public void setSwitchCardListener(CardSwitchCallback listener) {
        this.switchCardListener = listener;
    }
    public CardSwitchCallback getSwitchCardListener() {
        return this.switchCardListener;
    }
    public void setBalanceListener(SwitchCallback readYueListener) {
        this.balanceListener = readYueListener;
    }
    public void setSecondBalanceListener(SwitchCallback readYueListener) {
        this.secondBalanceListener = readYueListener;
    }
    public void setGoalListener(GoalCallback goalListener) {
        this.goalListener = goalListener;
    }
    public void setDeviceConnectListener(ConnectionCallback bleConnectListener) {
        this.deviceConnectListener = bleConnectListener;
    }
    public void setDeviceInfoListener(DeviceInfoCallback deviceInfoCallback) {
        this.deviceInfoListener = deviceInfoCallback;
    }
    public void setBasicInfoListener(SettingsCallback basicInfoCallback) {
        this.basicInfoListener = basicInfoCallback;
    }
    public static String deviceName;
    public static String deviceAddress;
    /**
     * Runs the card-support polling task in isCardSupported.
     */
    final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Must list every action GattEventReceiver handles, or those broadcasts never arrive.
     */
    protected IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jstyle.ble.service.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.jstyle.ble.service.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.jstyle.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.jstyle.ble.service.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.jstyle.ble.service.ACTION_DATA_SERVICE2");
        intentFilter.addAction("com.jstyle.ble.service.ACTION_GATT_ENABLENOTIY");
        return intentFilter;
    }

    /**
     * Registers the receiver and starts binding before returning. bleService stays null until
     * onServiceConnected, so writes made before then are dropped.
     */
    public ActivityTrackerManager(Context context, SyncCallback callback) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();
        this.trackerCallback = callback;
        this.context = context;
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
        this.receiver = new GattEventReceiver();
        // Registering before binding lets the receiver hear broadcasts that the service sends as
        // soon as it starts.
        this.localBroadcastManager.registerReceiver(this.receiver, createIntentFilter());
        // Binding is asynchronous: bindService returns at once and onServiceConnected follows
        // later on the main thread. BIND_AUTO_CREATE starts BleService if it is not running.
        context.bindService(new Intent(context, BleService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
    }
    /**
     * Undoes both constructor registrations. Call it once, since a second unbindService throws
     * IllegalArgumentException.
     */
    public void destroy() {
        this.context.unbindService(this.serviceConnection);
        // After this, no packets are parsed and no connection events reach the callbacks.
        this.localBroadcastManager.unregisterReceiver(this.receiver);
    }
    /**
     * The listener receives only the first packet after being set and is then cleared, so later
     * packets are dropped.
     */
    private void dispatchOneShot(byte[] value) {
        if (this.oneShotListener != null) {
            this.oneShotListener.onDataReceived(value);
            this.oneShotListener = null;
        }
    }
    /**
     * Null is ignored, but a non-null array must hold every byte its branch reads, and an empty
     * one throws. Multi-byte numbers are big-endian and unsigned.
     */
    private void parseData(byte[] value) {//广播数据的解析
        // Concatenating the array logs its type-and-hash string, not its bytes.
        Log.d("ActivityTrackerManager", "resloveData: value="+value);
        if (value != null) {
            // Opcodes are compared as signed bytes, so values above 127 appear negative, as with
            // -8 below. A first byte that matches no branch is ignored.
            if (value[0] == 1) {
                // Opcode 1 carries nothing that is read; only the acknowledgement is passed on.
                this.trackerCallback.onTimeSet();
            } else if (value[0] == 65) {
                // Each field comes from one BCD byte; as in the 0x07 branch the year counts from
                // 2000 and the month is made 0-based. Milliseconds keep the current time's value.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, bcdToInt(value[1]) + 2000);
                calendar.set(Calendar.MONTH, bcdToInt(value[2]) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, bcdToInt(value[3]));
                calendar.set(Calendar.HOUR_OF_DAY, bcdToInt(value[4]));
                calendar.set(Calendar.MINUTE, bcdToInt(value[5]));
                calendar.set(Calendar.SECOND, bcdToInt(value[6]));
                this.trackerCallback.onDateReceived(calendar);
            } else if (value[0] == 2) {
                if (this.basicInfoListener != null) {
                    // Opcode 2, like opcode 1, is a bare acknowledgement.
                    this.basicInfoListener.setPersonInfoCallback();
                }
            } else if (value[0] == 66) {//设备端的个人信息的回调
                // Only 1 counts as male. The four following bytes are read as unsigned 0–255.
                boolean male = value[1] == 1;
                if (this.basicInfoListener != null) {
                    // The arguments follow packet order: the sex from byte 1, then bytes 2 to 5.
                    this.basicInfoListener.getPersonalInformationCallback(male, toUnsignedByte(value[2]), toUnsignedByte(value[3]), toUnsignedByte(value[4]), toUnsignedByte(value[5]));
                }
            } else if (value[0] == 67) {
                // Both history listeners get the same packet.
                if (this.historyListener != null) {
                    this.historyListener.onDataReceived(value);
                }
                if (this.uploadHistoryListener != null) {
                    this.uploadHistoryListener.onDataReceived(value);
                }
            } else if (value[0] == 7) {
                // The subtype-0 packet must arrive before subtype 1, which consumes and then
                // resets the stored totals. Otherwise zeros are reported.
                if (value[1] == 0) {
                    // Bytes 6–8 and 12–14 are 24-bit counts, e.g. 0x01 0x02 0x03 gives 65536 + 512
                    // + 3 = 66051.
                    this.totalSteps = toUnsignedByteX65536(value[6])+toUnsignedByteX256(value[7])+toUnsignedByte(value[8]);
                    // Calories are stored raw; the division by 100 happens only when they are
                    // reported.
                    this.totalCalories = toUnsignedByteX65536(value[12])+toUnsignedByteX256(value[13])+toUnsignedByte(value[14]);
                } else if (value[1] == 1) {
                    Calendar calendar = Calendar.getInstance();
                    // The year byte is taken as years after 2000 and the month is made 0-based for
                    // Calendar, e.g. BCD 0x24 and 0x03 give 2024 and MONTH 2. Time-of-day fields
                    // keep the current time.
                    calendar.set(Calendar.YEAR, bcdToInt(value[3]) + 2000);
                    calendar.set(Calendar.MONTH, bcdToInt(value[4]) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, bcdToInt(value[5]));
                    // Distance is 24-bit, from bytes 6–8, and time is 16-bit, from bytes 9–10;
                    // e.g. 0x01 0x2C gives 300.
                    int distance = toUnsignedByteX65536(value[6])+toUnsignedByteX256(value[7])+toUnsignedByte(value[8]);
                    int time = toUnsignedByteX256(value[9])+toUnsignedByte(value[10]);
                    if (this.historyOneDataListener != null) {
                        // Calories and distance arrive in hundredths, e.g. raw 12345 becomes
                        // 123.45.
                        this.historyOneDataListener.getTotalActivityData(calendar, this.totalSteps, this.totalCalories / 100.0f, distance / 100.0f, time);
                    }
                    // The reset runs whether or not a listener is set, so the totals never carry
                    // into a later subtype-1 packet.
                    this.totalSteps = 0;
                    this.totalCalories = 0.0f;
                }
            } else if (value[0] == 75) {

                int goal = 0;
                // A packet whose byte 2 equals 1 is ignored. Without a goalListener, the goal goes
                // to trackerCallback.onGoalReceived instead.
                if (value[2] != 1) {
                    // Read as 24 bits from bytes 1–3, the layout that setGoal writes; e.g. 0x00
                    // 0x27 0x10 gives 10000.
                    goal = toUnsignedByteX65536(value[1])+toUnsignedByteX256(value[2])+toUnsignedByte(value[3]);
                    if (this.goalListener != null) {
                        this.goalListener.getGoal(goal);
                    } else {
                        this.trackerCallback.onGoalReceived(goal);
                    }
                }
            } else if (value[0] == 11) {//目标设置成功的回调
                // Opcode 11 is also the one setGoal sends. trackerCallback is told before
                // goalListener.
                this.trackerCallback.onGoalSet();
                if (this.goalListener != null) {
                    this.goalListener.setGoalCallback();
                }
            } else if (value[0] == 9) {//板子返回的总运动数据
                // Packets 9 and 72 share one layout: bytes 4–6 are skipped, time is 16-bit, and
                // calories and distance are in hundredths. Type 9 goes to trackerCallback and type
                // 72 to currentActivityListener.
                int steps = toUnsignedByteX65536(value[1])+toUnsignedByteX256(value[2])+toUnsignedByte(value[3]);
                // The three bytes reach at most 0xFFFFFF = 16777215, which a float still holds
                // exactly, so the cast loses nothing before the division.
                float calories = (float) (toUnsignedByteX65536(value[7])+toUnsignedByteX256(value[8])+toUnsignedByte(value[9]));
                int distance = toUnsignedByteX65536(value[10])+toUnsignedByteX256(value[11])+toUnsignedByte(value[12]);
                int activityTime = toUnsignedByteX256(value[13])+toUnsignedByte(value[14]);
                // Distance is divided as a float, e.g. raw 150 gives 1.5.
                this.trackerCallback.onRecordReceived(steps, calories / 100.0f, distance / 100.0f, activityTime);
            } else if (value[0] == 72) {
                int steps = toUnsignedByteX65536(value[1])+toUnsignedByteX256(value[2])+toUnsignedByte(value[3]);
                float calories = (float) (toUnsignedByteX65536(value[7])+toUnsignedByteX256(value[8])+toUnsignedByte(value[9]));
                int distance = toUnsignedByteX65536(value[10])+toUnsignedByteX256(value[11])+toUnsignedByte(value[12]);
                int activityTime = toUnsignedByteX256(value[13])+toUnsignedByte(value[14]);
                // Unlike opcode 9, nothing is reported while currentActivityListener is unset.
                if (this.currentActivityListener != null) {
                    this.currentActivityListener.onRecordReceived(steps, calories / 100.0f, distance / 100.0f, activityTime);//返回的是步数、卡路里，距离，时间
                }
            } else if (value[0] == 100) {
                // The heart-rate listener is called without a null check in the 100, 104, 108 and
                // 109 branches, so it must be set before these packets arrive.
                if (value[2] == 0) {
                    // A zero in byte 2 counts as a failed reading, and no values are read.
                    this.heartRateListener.onError();
                } else {
                    // Bytes 2–6 become five readings, each from 0 to 255.
                    this.heartRateListener.onValuesReceived(new int[]{toUnsignedByte(value[2]), toUnsignedByte(value[3]), toUnsignedByte(value[4]), toUnsignedByte(value[5]), toUnsignedByte(value[6])});
                }
            } else if (value[0] == 104) {
                if (value[2] == 0) {
                    // A zero in byte 2 calls onStart; any other value is passed on as the mode,
                    // from 1 to 255.
                    this.heartRateListener.onStart();
                } else {
                    this.heartRateListener.onModeChanged(toUnsignedByte(value[2]));
                }
            } else if (value[0] == 108) {
                this.heartRateListener.onStop();
            } else if (value[0] == 109) {
                // Byte 1 is the progress value, read as unsigned.
                this.heartRateListener.onStepProgress(toUnsignedByte(value[1]));
            } else if (value[0] == 37) {
                // Opcode 37 only signals completion, while opcode 38 passes the whole packet on.
                if (this.realtimeDataListener != null) {
                    this.realtimeDataListener.onComplete();
                }
            } else if (value[0] == 38) {
                if (this.realtimeDataListener != null) {
                    this.realtimeDataListener.onDataReceived(value);
                }
            } else if (value[0] == 18) {
                // The deviceInfoListener branches either just signal (18, 46, 61) or hand over the
                // whole packet for the listener to decode (19, 34, 39, 62). All of them are
                // skipped while no listener is set.
                if (this.deviceInfoListener != null) {
                    this.deviceInfoListener.setFactoryModeCallBack();
                }
            } else if (value[0] == 19) {
                /**
                 * 这个 == 19  是设备的电量等信息
                 */
                if (this.deviceInfoListener != null) {
                    this.deviceInfoListener.getBattery(value);
                }
            } else if (value[0] == 34) {
                if (this.deviceInfoListener != null) {
                    this.deviceInfoListener.getAddress(value);
                }
            } else if (value[0] == 39) {
                if (this.deviceInfoListener != null) {
                    this.deviceInfoListener.getVerSion(value);
                }
            } else if (value[0] == 46) {
                if (this.deviceInfoListener != null) {
                    this.deviceInfoListener.setMcuModeCallBack();
                }
            } else if (value[0] == 62) {
                if (this.deviceInfoListener != null) {
                    this.deviceInfoListener.getName(value);
                }
            } else if (value[0] == 61) {
                if (this.deviceInfoListener != null) {
                    this.deviceInfoListener.setNameCallBack();
                }
            } else if (value[0] == 15) {
                if (this.basicInfoListener != null) {
                    // Opcodes 15 and 55 are bare acknowledgements for basicInfoListener.
                    this.basicInfoListener.setDistanceMode();
                }
            } else if (value[0] == 55) {
                if (this.basicInfoListener != null) {
                    this.basicInfoListener.setTimeModeCallBack();
                }
            } else if (value[0] == 35) {
                if (this.clockListener != null) {
                    // Opcode 35 only signals; opcode 36 hands the whole packet to getClock.
                    this.clockListener.setClockCallBack();
                }
            } else if (value[0] == 36) {
                if (this.clockListener != null) {
                    this.clockListener.getClock(value);
                }
            } else if (value[0] == 4) {
                // historyListener must be set before this packet arrives, since it is called
                // without a check.
                this.historyListener.onComplete();
            } else if (value[0] == 105) {
                if (this.reminderListener != null) {
                    // Opcode 105 reports byte 1 as progress, 106 reports completion, and 107
                    // passes the whole packet.
                    this.reminderListener.onProgress(toUnsignedByte(value[1]));
                }
            } else if (value[0] == 106) {
                if (this.reminderListener != null) {
                    this.reminderListener.onComplete();
                }
            } else if (value[0] == 107) {
                if (this.reminderListener != null) {
                    this.reminderListener.onDataReceived(value);
                }
            } else if (value[0] == 54) {
                if (this.deviceDataListener != null) {
                    // Opcodes 54 and 110 both pass the whole packet, to onReadData and onWriteData
                    // in turn.
                    this.deviceDataListener.onReadData(value);
                }
            } else if (value[0] == 110) {
                if (this.deviceDataListener != null) {
                    this.deviceDataListener.onWriteData(value);
                }
            } else if (value[0] == 120) {
                if (this.balanceListener != null) {
                    // Byte 1 equal to 1 means true and any other value means false. Both balance
                    // listeners are told.
                    if (value[1] == 1) {
                        this.balanceListener.onResult(true);
                    } else {
                        this.balanceListener.onResult(false);
                    }
                }
                if (this.secondBalanceListener != null) {
                    if (value[1] == 1) {
                        this.secondBalanceListener.onResult(true);
                    } else {
                        this.secondBalanceListener.onResult(false);
                    }
                }
            } else if (value[0] == -8) {
                // 0xF8 always reports true to both balance listeners.
                if (this.balanceListener != null) {
                    this.balanceListener.onResult(true);
                }
                if (this.secondBalanceListener != null) {
                    this.secondBalanceListener.onResult(true);
                }
            } else if (value[0] == 115) {

                if (this.switchCardListener != null) {
                    // Opcode 115 is the same value that sendSwitchCard writes; the reply is passed
                    // on whole.
                    this.switchCardListener.switchCard(value);
                }

            } else if (value[0] == 116) {

                if (this.defaultCardListener != null) {
                    // Opcode 116 matches sendDefaultCard; the whole reply goes to
                    // defaultCardListener.
                    this.defaultCardListener.defaultCard(value);
                }
            }
        }
    }

    //把字节的十六进制写法当作十进制数读出
    private int bcdToInt(byte b) {
        // Reads the hex digits as decimal, e.g. 0x23 gives 23, and 0x05 gives "5", padded to "05",
        // which is 5. A byte with a hex letter, or above 0x7F (negative, so eight hex digits),
        // makes parseInt throw NumberFormatException.
        String hexString = Integer.toHexString(b);
        if (hexString.length() == 1) {
            hexString = "0" + hexString;
        }
        return Integer.parseInt(hexString);
    }

    public int toUnsignedByte(byte b) {
        // Masking removes sign extension, e.g. (byte) 0xF0 is -16 but gives 240.
        return b & 255;
    }
    /**
     * Weights the byte as the middle byte of a 24-bit number, e.g. 0x02 gives 512. The next method
     * weights the high byte, e.g. 0x01 gives 65536.
     */
    public int toUnsignedByteX256(byte b) {
        return (b & 255) * 256;
    }
    public int toUnsignedByteX65536(byte b) {
        // The three helpers add up to at most 16777215, so a 24-bit value always fits in an int.
        return (b & 255) * 256 * 256;
    }


    public void connectDevice(String serialNumber) {
        // Before binding completes, the serial number is only stored and no connection is
        // attempted here.
        if (this.bleService == null) {
            this.pendingSerialNumber = serialNumber;
        } else {
            // With a bound service, the connection attempt goes straight to BleService.connect,
            // along with the stored context.
            this.bleService.connect(serialNumber, this.context);
        }
    }
    public void disconnect() {
        // Requires a bound service, since bleService is dereferenced directly.
        this.bleService.disconnect();
    }

    public void syncTime(Calendar calendar) {
        writeData(PacketBuilder.buildTime(calendar));
    }

    public void setPersonalInfo(boolean male, int age, int height, int weight, int stepLength) {
        writeData(PacketBuilder.buildPersonalInfo(male, age, height, weight, stepLength));
    }

    public void setGoal(int goalType, int goal) {

        // Opcode 11 with the goal in bytes 1–3, big-endian, and the checksum in byte 15.
        byte[] data = new byte[16];
        data[0] = 11;
        // Only the low 24 bits of goal are sent.
        data[1] = (byte) (goal >> 16);
        data[2] = (byte) (goal >> 8);
        data[3] = (byte) goal;
        //校验和
        int checksum = 0;
        // The checksum is the low byte of the sum of bytes 0–14, e.g. goal 10000 = 0x002710 gives
        // 11 + 0x27 + 0x10 = 66.
        for (int index = 0; index < 15; index++) {
            // Bytes are signed, but the final cast keeps only the low 8 bits, so the result
            // matches an unsigned sum; e.g. 0xF0 adds -16 but leaves the same low byte as 240.
            checksum += data[index];
        }
        data[15] = (byte) checksum;
        writeData(data);

    }
    public void sendSwitchCard(int status) {

        byte[] data = new byte[16];
        data[0] = 115;
        // Only the low 8 bits of status are sent, e.g. 256 becomes 0.
        data[1] = (byte) status;
        // Bytes 2–14 are zero, so this sum equals the checksum the loop in setGoal computes.
        data[15] = (byte) (data[0] + data[1]);
        writeData(data);
    }

    public void sendCommand88() {

        byte[] data = new byte[16];
        data[0] = 88;
        data[1] = (byte) 0;
        // The checksum is 88, since byte 1 is zero.
        data[15] = (byte) (data[0] + data[1]);
        writeData(data);
    }
    //查询默认卡
    public void sendDefaultCard() {

        byte[] data = new byte[16];
        data[0] = 116;
        // With every payload byte zero, the checksum equals the opcode.
        data[15] = 116;
        writeData(data);
    }
    /**
     * These wrappers only forward PacketBuilder's bytes to writeData, so they share its silent
     * drop while unbound. Replies come back through parseData, not as return values.
     */
    public void sendCommandByType(int commandType) {
        writeData(PacketBuilder.buildCommand(commandType));
    }
    public void sendStatusRequest() {
        writeData(PacketBuilder.buildStatusRequest());
    }
    public void requestDayHistory(int offset) {
        writeData(PacketBuilder.buildDayHistoryRequest(offset));
    }
    public void requestDaySummary(int offset) {
        writeData(PacketBuilder.buildDaySummaryRequest(offset));
    }
    public void requestLatestData() {
        writeData(PacketBuilder.buildLatestDataRequest());
    }
    public void requestSummary() {
        writeData(PacketBuilder.buildSummaryRequest());
    }
    public void requestSettingsSync() {
        writeData(PacketBuilder.buildSettingsSyncRequest());
    }
    public void sendIdAndMode(int userId, int mode) {
        writeData(PacketBuilder.buildIdAndMode(userId, mode));
    }
    public void sendPacket(byte[] data) {
        // The caller's bytes go through PacketBuilder.buildRawPacket before writing; writeRawData
        // is the path that skips PacketBuilder.
        writeData(PacketBuilder.buildRawPacket(data));
    }
    public void setHistoryListener(PacketCallback historyDataListener) {
        this.historyListener = historyDataListener;
    }
    public void setClockListener(ClockCallback callback) {
        this.clockListener = callback;
    }
    public void setUploadHistoryListener(ByteArrayCallback uploadHistoryDataListener) {
        this.uploadHistoryListener = uploadHistoryDataListener;
    }
    public void setCurrentActivityListener(ActivityRecordCallback currentActivityInfomationCallback) {
        this.currentActivityListener = currentActivityInfomationCallback;
    }
    public void setHistoryOneDataListener(TotalActivityCallback historyOneDataCallback) {
        this.historyOneDataListener = historyOneDataCallback;
    }
    public boolean isConnected() {
        // Returns false rather than throwing while unbound; while bound, the answer is the
        // service's own link state.
        if (this.bleService != null) {
            return this.bleService.isConnected();
        }
        return false;
    }

    public void sendReadBalance4K() {
        byte[] data = new byte[16];
        // Every payload byte is zero, so the loop below gives a checksum of 120.
        data[0] = 120;
        // Same checksum as setGoal. data[15] starts at 0 and is excluded by the bound of 15.
        for (int i = 0; i < 15; i++) {
            data[15] = (byte) (data[15] + data[i]);
        }
        // Writes through the static MainActivity.activityTrackerManager rather than this instance,
        // so that manager must exist and be bound.
        MainActivity.activityTrackerManager.writeData(data);

    }

    public void sendBalanceReadFlag(boolean flag) {
        byte[] data = new byte[16];
        // Opcode 119 with the flag in byte 1, so the checksum is 119 or 120.
        data[0] = 119;
        if (flag) {
            data[1] = 1;
        } else {
            data[1] = 0;
        }
        for (int i = 0; i < 15; i++) {
            data[15] = (byte) (data[15] + data[i]);
        }
        MainActivity.activityTrackerManager.writeData(data);

    }
    /**
     * Packets are dropped without notice while the service is unbound.
     */
    public void writeData(byte[] value) {
        if (this.bleService != null) {
            this.bleService.writeValue(value);
        }
    }

    /**
     * Requires a bound service, since bleService is dereferenced directly.
     */
    public int queryCardSupport() {

        return this.bleService.getState();
    }

    /**
     * State 0 means no answer yet, 1 means supported, and anything else means unsupported. While
     * the state is 0 and the band is connected, the executor polls every 2 ms and the caller's
     * thread blocks for up to 10 seconds; with no band connected no answer can come, and it
     * returns false at once. A timeout, interruption or failure cancels the polling and returns
     * false.
     */
    public boolean isCardSupported() {
        boolean result = false;
        // queryCardSupport dereferences bleService, so this must run while bound. The second call
        // below reads the state afresh, because it may have changed since the first.
        if (queryCardSupport() == 0) {
            // A raw Callable that returns Object; assigning it to Callable<Boolean> holds because
            // call only ever returns a Boolean.
            Callable<Boolean> task = new Callable() {
                @Override
                public Object call() throws Exception {
                    return checkCardSupport();
                }

                //轮询直到设备给出结果
                public Boolean checkCardSupport() throws Exception {
                    while (true) {
                        int state = queryCardSupport();
                        if (state != 0 || !isConnected()) {
                            Log.d("ActivityTrackerManager", "call: 查询是否支持一卡通的结果=" + state);
                            // A lost link while the state is still 0 returns false.
                            return Boolean.valueOf(1 == state);
                        }
                        // sleep throws InterruptedException when cancel(true) interrupts the
                        // thread, and that ends the loop.
                        Thread.sleep(2);
                    }
                }
            };
            // The cached pool starts a new thread for the task if none is idle.
            Future<Boolean> future = this.executor.submit(task);
            try {
                // call only returns Boolean.valueOf results, so unboxing never meets null.
                return future.get(10, TimeUnit.SECONDS).booleanValue();
            } catch (InterruptedException | TimeoutException | ExecutionException e) {
                // cancel(true) interrupts the polling thread, so it stops instead of running on
                // after a timeout.
                future.cancel(true);
                Log.e("ActivityTrackerManager", "isSupportCard: ", e);
                return result;
            }
        } else if (1 == queryCardSupport()) {
            // State 1 on the second read means supported, and no polling is needed.
            return true;
        } else {
            return result;
        }
    }


    public void writeRawData(byte[] data) {
        if (this.bleService != null) {
            // Dropped while unbound, like writeData, but sent through writeValueAndWait and
            // without PacketBuilder.
            this.bleService.writeValueAndWait(data);
        }
    }

    /**
     * Only ENABLENOTIY reports a connection. GATT_CONNECTED is received but ignored, so listeners
     * hear "connected" only after ENABLENOTIY.
     */
    class GattEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so every listener called from
            // parseData runs there.
            String action = intent.getAction();
            Log.d("ActivityTrackerManager", "onReceive: action=" + action);
            // Regular packets go to parseData, while SERVICE2 packets go only to the one-shot
            // listener.
            if ("com.jstyle.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {
                // A missing extra arrives as null, which parseData ignores.
                parseData(intent.getByteArrayExtra("com.jstyle.ble.service.EXTRA_DATA"));//广播到达的地方
            } else if ("com.jstyle.ble.service.ACTION_DATA_SERVICE2".equals(action)) {
                dispatchOneShot(intent.getByteArrayExtra("com.jstyle.ble.service.EXTRA_DATA"));
            } else if ("com.jstyle.ble.service.ACTION_GATT_CONNECTED".equals(action)) {
            } else if ("com.jstyle.ble.service.ACTION_GATT_DISCONNECTED".equals(action)) {
                if (ActivityTrackerManager.this.deviceConnectListener != null) {
                    // A disconnection is told to deviceConnectListener, if one is set, before
                    // trackerCallback.
                    ActivityTrackerManager.this.deviceConnectListener.connectedCallback(false);
                }
                ActivityTrackerManager.this.trackerCallback.onStateChanged(false);
            } else if ("com.jstyle.ble.service.ACTION_GATT_ENABLENOTIY".equals(action)) {
                if (ActivityTrackerManager.this.deviceConnectListener != null) {
                    ActivityTrackerManager.this.deviceConnectListener.connectedCallback(true);
                }
                ActivityTrackerManager.this.trackerCallback.onStateChanged(true);
            }
        }
    }


}
