/*
 * Lets the user find a fitness band over Bluetooth LE, bind it and unbind it, and shows the link
 * state on this screen. onCreate checks for BLE support and asks the user to turn Bluetooth on. It
 * then registers this activity as the connect and basic-info listener of
 * MainActivity.activityTrackerManager, and opens the scan dialog when no band is connected. The
 * dialog owns the devices list and adapter that the scan callback fills, and tapping a row stops
 * the scan and asks the manager to connect. connectedCallback then updates the icons, sends the
 * user's body data and saves the band address, while the unbinding flag separates a disconnect the
 * user asked for from a failed connection.
 */
package com.taldetor.linkfitlife.ui.act;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.orhanobut.logger.Logger;
import com.taldetor.basezkkj.utils.CommonUtils;
import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.basezkkj.common.MessageDialog;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.MyDevice;
import com.taldetor.linkfitlife.bean.UserInfo;
import com.taldetor.linkfitlife.callback.ConnectionCallback;
import com.taldetor.linkfitlife.callback.ItemClickListener;
import com.taldetor.linkfitlife.callback.SettingsCallback;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.ui.adapter.BleDeviceAdapter;
import com.taldetor.linkfitlife.ui.widget.CustomGifHeader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_device_manager)
public class DeviceManagerActivity extends AppBaseActivity implements SettingsCallback, ConnectionCallback {
    /**
     * Stops scanning after 12 seconds.
     */
    private static final long SCAN_PERIOD = 1000 * 12;
    /**
     * Scan results shown in the dialog. A new empty list replaces it each time showScanDialog
     * runs, and scanning only starts inside showScanDialog after this is set.
     */
    List<MyDevice> devices;
    /**
     * Bound to devices and rebuilt together with it in showScanDialog. The scan callback and
     * connectedCallback refresh it.
     */
    BleDeviceAdapter adapter;
    Dialog scanDialog;
    @ViewInject(R.id.iv_bracelet)
    private ImageView ivBracelet;
    /**
     * Inflated in showScanDialog and null before that, so scanLeDevices checks for null before
     * writing its scanning or idle text.
     */
    TextView emptyView;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * True from startLeScan until the timed stop or scanLeDevices(false). onDestroy and row taps
     * read it to stop a scan that is still running.
     */
    private boolean scanning;
    /**
     * Holds only the scan-timeout runnable, so scanLeDevices(false) can drop it with
     * removeCallbacksAndMessages(null). The refresh and connect delays use their own Handler
     * objects, which that call does not cancel.
     */
    private Handler handler = new Handler();
    /**
     * The last tapped device. The delayed connect reads it when it runs, and connectedCallback
     * reads it again to mark the row and save the address, so a second tap within the delay
     * changes which address is used.
     */
    private BluetoothDevice selectedDevice;
    /**
     * Set to 1 when the user confirms unbinding and reset to 0 by the next disconnected callback,
     * which then skips the failure toast; any other disconnect shows that toast.
     */
    private int unbinding = 0;
    private HashMap<BluetoothDevice, Integer> rssiMap = new HashMap<>();
    // Device scan callback.
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            Logger.d("搜索到的蓝牙设备名称=%s,地址=%s", device.getName(), device.getAddress());
            // List and adapter changes are posted to the UI thread because onLeScan may run off
            // the main thread. The log line above runs for every report, before any filtering.
            DeviceManagerActivity.this.runOnUiThread(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             //添加扫出来的设备
                                                             Log.d("DeviceManagerActivity", "搜索到蓝牙设备=" + device.getName());
                                                             // A device is kept only when its name carries one of
                                                             // three markers: the first is matched ignoring case,
                                                             // the other two with exact case. Devices with no
                                                             // name are dropped.
                                                             if (device.getName() != null && (device.getName().toLowerCase().contains("LinkFit".toLowerCase())
                                                                     || device.getName().contains("J-Style") || device.getName().contains("cfcc-ble-test"))) {
                                                                 // A scan reports the same device many times, so new
                                                                 // results are matched by address and any repeat is
                                                                 // ignored.
                                                                 boolean found = false;
                                                                 for (MyDevice d : devices) {
                                                                     if (d.getDevice().getAddress().equals(device.getAddress())) {
                                                                         found = true;
                                                                         break;
                                                                     }
                                                                 }
                                                                 if (!found) {
                                                                     rssiMap.put(device, rssi);
                                                                     MyDevice myDevice = new MyDevice();
                                                                     myDevice.setDevice(device);
                                                                     myDevice.setConnect(false);
                                                                     myDevice.setRssi(rssi);
                                                                     devices.add(myDevice);

                                                                     //找出信号最强的设备
                                                                     MyDevice maxD = null;
                                                                     // Labels are recomputed over the whole list on each
                                                                     // new device: every entry first gets the farther
                                                                     // label, then the strongest one is relabelled
                                                                     // nearest.
                                                                     for (MyDevice d : devices) {
                                                                         if (maxD == null) {
                                                                             maxD = d;
                                                                         } else {
                                                                             // The percentage rises with rssi, so it only ranks
                                                                             // devices: -60 dBm gives 67*100/147 = 45 and -80 dBm
                                                                             // gives 31, so -60 wins. The int cast truncates, so
                                                                             // -127 and -126 both give 0, and the strict
                                                                             // comparison keeps the earlier device on a tie.
                                                                             int rssiPercent = (int) ((d.getRssi() + 127.0f) * 100 / 147);
                                                                             int maxrssiPercent = (int) ((maxD.getRssi() + 127.0f) * 100 / 147);
                                                                             if (rssiPercent > maxrssiPercent) {
                                                                                 maxD = d;
                                                                             }
                                                                         }
                                                                         d.setRssiTxt("稍远");
                                                                     }
                                                                     if (maxD != null) {
                                                                         maxD.setRssiTxt("最近");
                                                                     }
                                                                     adapter.notifyDataSetChanged();
                                                                 }
                                                             }
                                                         }
                                                     }

            );
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActTitle(R.string.device_manager);

        // 检查手机是否支持蓝牙
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast(R.string.ble_not_supported);
            finish();
        }
        // Initializes a Bluetooth adapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        } else {

            // 确保蓝牙连接
            if (!bluetoothAdapter.isEnabled()) {
                // Request code 1 is matched in onActivityResult, which closes this screen if the
                // user refuses.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }

            // Registering before the connection check lets connect events from the scan dialog
            // opened below reach connectedCallback.
            registerTrackerCallbacks();

            if (MainActivity.activityTrackerManager.isConnected()) {
                ivBracelet.setImageResource(R.mipmap.ic_ble_bracelet_connect);
            }
            // With no band connected the scan dialog opens at once; otherwise the user opens it by
            // tapping the band image.
            if (!MainActivity.activityTrackerManager.isConnected()) {
                showScanDialog();
            }

        }
    }

    private void registerTrackerCallbacks() {
        MainActivity.activityTrackerManager.setDeviceConnectListener(this);
        MainActivity.activityTrackerManager.setBasicInfoListener(this);
    }

    /**
     * With true, starts an LE scan and schedules it to stop after SCAN_PERIOD; with false, cancels
     * that pending stop and stops at once. Both paths set the empty-view text when the dialog
     * exists.
     */
    private void scanLeDevices(final boolean enable) {
        if (enable) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    scanning = false;
                    invalidateOptionsMenu();
                    if (emptyView != null) {
                        emptyView.setText("暂无数据，下拉刷新！");
                    }
                }
            }, SCAN_PERIOD);

            bluetoothAdapter.startLeScan(leScanCallback);
            scanning = true;
            if (emptyView != null) {
                emptyView.setText("正在扫描...");
            }

        } else {
            // Clearing every pending message here keeps an old timeout from stopping a later scan
            // early.
            handler.removeCallbacksAndMessages(null);
            bluetoothAdapter.stopLeScan(leScanCallback);
            scanning = false;
            if (emptyView != null) {
                emptyView.setText("暂无数据，下拉刷新！");
            }
        }
    }

    /**
     * When a band is connected, asks whether to unbind; confirming clears the saved band address
     * and disconnects, and the disconnected callback that follows reads unbinding. With no
     * connection it opens a new scan dialog.
     */
    @Event(R.id.iv_bracelet)
    private void onivBraceletClick(View view) {
        if (MainActivity.activityTrackerManager.isConnected()) {
            // 已连接,显示是否断开连接
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle("提示");
            dialog.setMessage("确定解绑当前手环？");
            dialog.setNegativeButton("否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Set before disconnect() so the disconnected callback it leads to suppresses
                    // the failure toast.
                    unbinding = 1;
                    PrefsHelper.getInstance(DeviceManagerActivity.this).putString("current_ble_address", "");
                    MainActivity.activityTrackerManager.disconnect();
                }
            });

        } else {
            // 未连接,连接
            showScanDialog();
        }
    }

    /**
     * Builds a new dialog on each call with a new devices list and adapter, so earlier results are
     * dropped. Close and confirm stop the scan, pull-to-refresh clears the list and rescans, and a
     * row tap connects. It then starts a scan if Bluetooth is on and sizes the window.
     */
    private void showScanDialog() {
        scanDialog = new Dialog(this, R.style.MyDialog);
        scanDialog.setContentView(R.layout.dialog_scan_ble);
        Button btnconfirm = (Button) scanDialog.findViewById(R.id.btn_confirm);
        ImageView ivClose = (ImageView) scanDialog.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanDialog.dismiss();
                scanLeDevices(false);
            }
        });
        btnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanDialog.dismiss();
                scanLeDevices(false);
            }
        });


        final XRefreshView xRefreshView = (XRefreshView) scanDialog.findViewById(R.id.xrefreshview);
        RecyclerView recyclerView = (RecyclerView) scanDialog.findViewById(R.id.recycler_view);
        // Created before the adapter and before any scan, because the scan callback iterates this
        // list.
        devices = new ArrayList<>();

        recyclerView.setHasFixedSize(true);
        adapter = new BleDeviceAdapter(this, devices);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        //设置底部自定义的静止加载更多
        adapter.setCustomLoadMoreView(new XRefreshViewFooter(this));

        //设置刷新完成以后，headerview固定的时间
        xRefreshView.setPinnedTime(200);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setAutoLoadMore(false);
        // Inflated without a parent; the refresh view uses it as its empty view and scanLeDevices
        // writes status text into it.
        emptyView = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_ble_emptyview, null);
        xRefreshView.setEmptyView(emptyView);
        //设置静默 自定义的header
        xRefreshView.setCustomHeaderView(new CustomGifHeader(this));
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 1500 ms pause the list is cleared, a new timed scan starts and the
                // refresh header closes. This Handler is separate from the scan one, so closing
                // the dialog does not cancel it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        devices.clear();
                        adapter.notifyDataSetChanged();
                        scanLeDevices(true);
                        xRefreshView.stopRefresh();
                    }
                }, 1500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
            }
        });
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //点击了不连接设备的item
                if (scanning) {
                    scanLeDevices(false);
                }
                selectedDevice = devices.get(position).getDevice();
                if (selectedDevice == null) return;
                //业务：判断是否已有设备连接
                if (MainActivity.activityTrackerManager.isConnected()) {
                    showToast("请先解除当前绑定的手环");
                    return;
                }else{
                    showPD("正在连接蓝牙");
                    //业务：连接设备的逻辑
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.activityTrackerManager.connectDevice(selectedDevice.getAddress());
                        }
                    }, 1000);
                }
            }
        });
        // If Bluetooth is still off, the list stays empty until a pull-to-refresh after it is
        // turned on.
        if (bluetoothAdapter.isEnabled()) {
            scanLeDevices(true);
        }

        scanDialog.show();

        // Sized after show(): the width is the display width less CommonUtils.dpToPx(this, 20) and
        // the height is CommonUtils.dpToPx(this, 400), centred.
        WindowManager wm = scanDialog.getWindow().getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = scanDialog.getWindow().getAttributes();
        Point size = new Point();
        size.x = display.getWidth();
        lp.width = size.x - CommonUtils.dpToPx(this, 20.0F);
        lp.height = CommonUtils.dpToPx(this, 400.0F);
        lp.gravity = Gravity.CENTER;
        scanDialog.getWindow().setAttributes(lp);
        scanDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    /**
     * Sends sex, age, height, weight and a derived step length to the band. It returns without
     * sending when user info is missing or any of birthday, stature or weight is empty.
     */
    private void sendUserInfo() {
        UserInfo userInfo = LinkfitLifeApp.getInstance().getUserInfo();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getBirthday()) || TextUtils.isEmpty(userInfo.getStature()) || TextUtils.isEmpty(userInfo.getWeight())) {
            return;
        }

        int year = Calendar.getInstance().get(Calendar.YEAR);
        String birthday = userInfo.getBirthday();
        // 1992 is kept when the birthday is shorter than four characters or its first four are not
        // a number. Age is the plain difference of years and does not check whether the birthday
        // has passed this year.
        int birthYear = 1992;
        try {
            birthYear = Integer.parseInt(birthday.substring(0, 4));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Height and weight must be integer strings; otherwise Integer.valueOf throws
        // NumberFormatException, which is not caught in this method.
        int height = Integer.valueOf(userInfo.getStature());
        int weight = Integer.valueOf(userInfo.getWeight());
        // Step length grows with height and has a floor of 40. Height 170 gives (170 - 156) /
        // 0.262 = 53.4, cast to 53, while height 160 gives 15, raised to 40. Any height under 156
        // gives a negative value that also becomes 40.
        int stepLength = (int) ((height - 156) / 0.262);
        if (stepLength < 40) {
            stepLength = 40;
        }
        // Only the sex string 1 sets male to true; every other value is sent as not male.
        boolean male = userInfo.getSex().equals("1");
        // The band takes the age in years, as UserInfoActivity sends.
        MainActivity.activityTrackerManager.setPersonalInfo(male, year - birthYear, height, weight, stepLength);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the enable-Bluetooth request from onCreate, and refusing it closes the screen;
        // all other results go to the base class.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a running scan and detaches both listeners, so the shared tracker manager no
        // longer calls into this destroyed activity.
        if (scanning) {
            scanLeDevices(false);
        }
        MainActivity.activityTrackerManager.setDeviceConnectListener(null);
        MainActivity.activityTrackerManager.setBasicInfoListener(null);
        super.onDestroy();
    }

    /**
     * Called on link changes. On connect it marks the selected row, updates the icons, closes the
     * scan dialog, sends user info and saves the address. On disconnect it shows a failure toast
     * unless the user asked to unbind, and switches both icons to disconnected.
     */
    @Override
    public void connectedCallback(final boolean connected) {

        Log.d("DeviceManagerActivity", "connectedCallback: connected=" + connected);
        // Closes the progress dialog from a row tap on either outcome.
        dismissPD();
        if (connected) {
            //刷新条目的标题
            if (devices != null) {
                for (MyDevice md : devices) {
                    if (!TextUtils.isEmpty(md.getDevice().getAddress())) {
                        if (md == null || md.getDevice() == null || md.getDevice().getAddress() == null
                                || selectedDevice.getAddress() == null) {
                            return;
                        }
                        try {
                            if (md.getDevice().getAddress().equals(selectedDevice.getAddress())) {
                                md.setConnect(true);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            showToast(R.string.connect_suc);
            ivBracelet.setImageResource(R.mipmap.ic_ble_bracelet_connect);

            if (scanDialog != null && scanDialog.isShowing()) {
                scanDialog.dismiss();
            }

            setRightImg(R.mipmap.ic_bluetooth_connect);

            // User info is sent again on each successful connect.
            sendUserInfo();

            // 保存当前连接的蓝牙地址
            if (selectedDevice != null) {
                // Saves the tapped address; the unbind dialog overwrites this key.
                PrefsHelper.getInstance(this).putString("current_ble_address", selectedDevice.getAddress());
            }

        } else {
            if (unbinding == 1) {
                unbinding = 0;
            } else {
                showToast(R.string.connect_fail);
            }
            ivBracelet.setImageResource(R.mipmap.ic_ble_bracelet_disconnect);
            setRightImg(R.mipmap.ic_bluetooth_disconnect);
        }
    }

    /**
     * This and the other SettingsCallback methods below only satisfy the interface and do nothing
     * here.
     */
    @Override
    public void setPersonInfoCallback() {

    }

    @Override
    public void getPersonalInformationCallback(boolean male, int age, int height, int weight, int stepLength) {

    }

    @Override
    public void setTimeModeCallBack() {

    }

    @Override
    public void setDistanceMode() {
    }
}
