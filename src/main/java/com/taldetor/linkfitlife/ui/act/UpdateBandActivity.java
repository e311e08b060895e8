/*
 * Updates band firmware over Bluetooth LE. onCreate downloads the file from the "url" extra to
 * firmwarePath, sets up a device list fed by timed scans and registers dfuReceiver. An update
 * starts directly on a tapped device whose name contains "dfu". Otherwise a 16-byte frame is
 * written to the connected tracker; a later disconnect broadcast restarts scanning, and
 * leScanCallback starts DddService once a name beginning with "dfu" appears. Progress and error
 * broadcasts drive updateProgress. The update button's label doubles as state, and updateState
 * blocks leaving while an update runs.
 */
package com.taldetor.linkfitlife.ui.act;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.taldetor.basezkkj.common.MessageDialog;
import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.MyDevice;
import com.taldetor.linkfitlife.callback.ItemClickListener;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.service.DddService;
import com.taldetor.linkfitlife.ui.adapter.BleDeviceAdapter;
import com.taldetor.linkfitlife.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_update_band)
public class UpdateBandActivity extends AppBaseActivity {
    private String downloadUrl;//升级文件下载地址
    /**
     * Holds both the download destination and the file handed to DddService; onCreate builds it as
     * storage path + "update" + version + ".zip".
     */
    private String firmwarePath;
    @ViewInject(R.id.progressbar_file)
    private ProgressBar progressBar;
    private ProgressDialog downloadDialog;
    private ProgressDialog updateDialog;
    /**
     * Set true 200 ms after a completed update and reset when an "onDescriptorWrite" broadcast
     * arrives.
     */
    private boolean rebootPending;
    private int updateState = 0;//升级状态，0，没有升级或者已完成升级，可以按返回键，1正在升级，不能按返回键
    @ViewInject(R.id.btn_update)
    private Button updateButton;
    @ViewInject(R.id.btn_refresh)
    private Button refreshButton;
    @ViewInject(R.id.textviewProgress)
    private TextView progressText;
    /**
     * True while an LE scan runs; setScanning and the 12-second timeout keep it in step with the
     * adapter.
     */
    private boolean scanning;
    /**
     * Lets onDestroy unregister only when onCreate got far enough to register the receiver, which
     * requires a non-empty download URL.
     */
    private boolean receiverRegistered;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Carries the pending 12-second scan timeout; setScanning(false) clears it.
     */
    private Handler scanHandler = new Handler();
    /**
     * The device DddService is pointed at; set by a list tap or by the scan callback when a
     * dfu-named device is seen.
     */
    private BluetoothDevice targetDevice;
    private HashMap<BluetoothDevice, Integer> rssiMap = new HashMap<>();
    List<MyDevice> deviceList;
    BleDeviceAdapter deviceAdapter;
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Scan results arrive off the UI thread, so the list and adapter are only touched
            // inside this runnable on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 过滤已添加的设备
                    boolean isEqual = false;
                    // Devices are deduplicated by MAC address, so repeated advertisements add a
                    // device once and keep the first rssi seen.
                    for (MyDevice md : deviceList) {
                        if (md.getDevice().getAddress().equals(device.getAddress())) {
                            isEqual = true;
                            break;
                        }
                    }
                    if (!isEqual) {
                        rssiMap.put(device, rssi);
                        MyDevice myDevice = new MyDevice();
                        myDevice.setDevice(device);
                        myDevice.setConnect(false);
                        myDevice.setRssi(rssi);
                        deviceList.add(myDevice);
                        MyDevice maxD = null;
                        // 根据信号强度显示
                        for (MyDevice d : deviceList) {
                            if (maxD == null) {
                                maxD = d;
                            } else {
                                // Maps rssi to a rough percentage: -60 gives (67 × 100) / 147 =
                                // 45, and -80 gives 31. The strict > keeps the earlier device on a
                                // tie.
                                int rssiPercent = (int) ((d.getRssi() + 127f) * 100 / 147);
                                int maxrssiPercent = (int) ((maxD.getRssi() + 127f) * 100 / 147);
                                if (rssiPercent > maxrssiPercent) {
                                    maxD = d;
                                }
                            }
                            // Every device is first marked "farther" (稍远), and the strongest one
                            // is then relabelled "nearest" (最近).
                            d.setRssiTxt("稍远");
                        }

                        if (maxD != null) {
                            maxD.setRssiTxt("最近");
                        }
                        deviceAdapter.notifyDataSetChanged();
                        // A name beginning with "dfu" in any case stops the scan and launches the
                        // update without a tap. The tap handler instead accepts "dfu" anywhere in
                        // the name.
                        if (device.getName() != null && device.getName().toLowerCase().startsWith("dfu")) {
                            setScanning(false);
                            targetDevice = device;
                            updateButton.setText("升级中...");
                            startDfuService();
                        }
                    }
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("手环固件升级");

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast(R.string.ble_not_supported);
            finish();
        }

        // Initializes a Bluetooth adapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Asks the user to turn Bluetooth on with request code 1; the screen keeps
                // building meanwhile.
                startActivityForResult(enableBtIntent, 1);
            }

            // Backing list for the adapter; the scan callback, item taps and setScanning all
            // change it.
            deviceList = new ArrayList<>();
            XRefreshView xRefreshView = (XRefreshView) findViewById(R.id.xrefreshview);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            deviceAdapter = new BleDeviceAdapter(this, deviceList);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setAdapter(deviceAdapter);
            deviceAdapter.setCustomLoadMoreView(new XRefreshViewFooter(this));
            xRefreshView.setPinnedTime(200);
            // Pull-to-refresh and load-more are disabled, so scanning starts only from btn_refresh
            // or a disconnect broadcast.
            xRefreshView.setPullLoadEnable(false);
            xRefreshView.setPullRefreshEnable(false);
            xRefreshView.setMoveForHorizontal(true);
            xRefreshView.setAutoLoadMore(false);
            deviceAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    String deviceName = deviceList.get(position).getDevice().getName();
                    // Only devices whose name contains "dfu" in any case are accepted; unnamed
                    // devices are rejected too.
                    if (TextUtils.isEmpty(deviceName) || !deviceName.toLowerCase().contains("dfu")) {
                        showToast("请选择名字包含有Dfu的设备！");
                    } else {
                        if (scanning) {
                            setScanning(false);
                        }
                        // Every connect flag is cleared first so exactly one row shows as
                        // selected.
                        for (MyDevice myDevice : deviceList) {
                            myDevice.setConnect(false);
                        }
                        targetDevice = deviceList.get(position).getDevice();
                        deviceList.get(position).setConnect(true);
                        deviceAdapter.notifyDataSetChanged();
                        // Resets the label so the next update tap takes the direct DFU branch.
                        updateButton.setText("开始升级");
                    }
                }
            });

            downloadUrl = getIntent().getStringExtra("url");
            if (TextUtils.isEmpty(downloadUrl)) {
                showToast("下载地址不能为空！");
                finish();
            }else {
                int version = getIntent().getIntExtra("version", 0);
                // A missing "version" extra gives "update0.zip". Because the name ends in ".zip",
                // startDfuService picks the zip MIME type.
                firmwarePath = FileUtils.getStoragePath(this) + "update" + version + ".zip";
                // The download starts at once; the update button does not wait for it to finish.
                startDownload();

                updateButton.setText("开始升级");
                //注册dfu进度和蓝牙状态广播
                final IntentFilter filter = new IntentFilter();
                filter.addAction(DfuBaseService.BROADCAST_PROGRESS);
                filter.addAction(DfuBaseService.BROADCAST_ERROR);
                filter.addAction("onDescriptorWrite");
                filter.addAction("com.jstyle.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
                filter.addAction("com.jstyle.ble.service.ACTION_GATT_DISCONNECTED");
                filter.addAction("com.jstyle.ble.service.ACTION_DATA_AVAILABLE");

                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
                // Registered with both the local and the global broadcast mechanism, so broadcasts
                // sent by either route reach dfuReceiver; onDestroy undoes both.
                broadcastManager.registerReceiver(dfuReceiver, filter);
                registerReceiver(dfuReceiver, filter);
                receiverRegistered = true;

                // Waiting dialog shown after the tracker is sent the frame; it is cancelled at
                // PROGRESS_CONNECTING or on a DFU error.
                updateDialog = new ProgressDialog(this);
                updateDialog.setTitle("请稍等.....");
                updateDialog.setCanceledOnTouchOutside(false);
                setRightImgGone();
            }
        }

    }

    @Event(R.id.btn_update)
    private void onBtnUpdateClick(View view){
        // The label works as state: while an update runs or after it has finished, taps only show
        // a toast.
        if (updateButton.getText().toString().equals("升级完成") || updateButton.getText().toString().equals("升级中...")) {
            showToast("升级完成");
        }else {
            // Without a dfu-named target, the connected tracker is sent a 16-byte frame with 0x47
            // at both ends, and the screen waits for broadcasts. If the tracker is not connected,
            // the tap does nothing.
            if (targetDevice == null || !targetDevice.getName().toLowerCase().contains("dfu")){
                if (MainActivity.activityTrackerManager.isConnected()){
                    byte[] value = new byte[16];
                    value[0] = 0x47;
                    value[15] = 0x47;
                    MainActivity.activityTrackerManager.writeData(value);
                    updateDialog.show();
                    updateButton.setText("升级中...");
                }

            }else{
                updateButton.setText("升级中...");
                // A dfu-named device was already picked, so the update goes straight to
                // DddService.
                startDfuService();
            }
        }
    }

    @Event(R.id.btn_refresh)
    private void onBtnRefreshClick(View view){
        if (scanning) {
            setScanning(false);
        } else {
            setScanning(true);
        }
    }


    private void startDownload(){
        downloadDialog = new ProgressDialog(this);
        RequestParams requestParams = new RequestParams(downloadUrl);
        // xUtils saves the response body to firmwarePath, and onSuccess receives that File.
        requestParams.setSaveFilePath(firmwarePath);

        x.http().get(requestParams, new Callback.ProgressCallback<File>(){

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(UpdateBandActivity.this, "下载失败，请检查网络和SD卡", Toast.LENGTH_SHORT).show();
                downloadDialog.dismiss();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(File result) {
                Toast.makeText(UpdateBandActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
                downloadDialog.dismiss();
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The dialog is configured and shown on every loading tick, so it first appears
                // with the first progress report. The byte counts are cast to int for setMax and
                // setProgress.
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadDialog.setMessage("努力下载中。。。");
                downloadDialog.show();
                downloadDialog.setMax((int) total);
                downloadDialog.setProgress((int) current);
            }
        });
    }


    private void setScanning(boolean scan) {
        if (scan) {
            refreshButton.setText("停止扫描");

            // Each new scan starts from an empty list, so stale devices and their labels
            // disappear.
            deviceList.clear();
            deviceAdapter.notifyDataSetChanged();

            // This timeout stops the scan after 12 s without going through setScanning, so it
            // updates the label and the flag itself.
            scanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshButton.setText("开始扫描");
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    scanning = false;
                    invalidateOptionsMenu();
                }
            }, 12000);
            bluetoothAdapter.startLeScan(leScanCallback);

            scanning = true;
        } else {
            refreshButton.setText("开始扫描");
            // Removes the pending 12-second timeout, along with anything else posted to
            // scanHandler, before stopping.
            scanHandler.removeCallbacksAndMessages(null);
            bluetoothAdapter.stopLeScan(leScanCallback);
            scanning = false;
        }
    }

    @Override
    protected void onDestroy() {
        // An active scan is stopped so the callback and timeout do not outlive the activity.
        if (scanning) {
            setScanning(false);
        }
        if (receiverRegistered) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(UpdateBandActivity.this);
            broadcastManager.unregisterReceiver(dfuReceiver);
            unregisterReceiver(dfuReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    private final BroadcastReceiver dfuReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (DfuBaseService.BROADCAST_PROGRESS.equals(action)) {
                // Missing extras default to 0 percent and part 1 of 1.
                final int progress = intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0);
                final int currentPart = intent.getIntExtra(DfuBaseService.EXTRA_PART_CURRENT, 1);
                final int totalParts = intent.getIntExtra(DfuBaseService.EXTRA_PARTS_TOTAL, 1);
                updateProgress(progress, currentPart, totalParts, false);
            } else if (DfuBaseService.BROADCAST_ERROR.equals(action)) {
                final int error = intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0);
                // An error ends the update, so back navigation is allowed again.
                updateState = 0;
                Toast.makeText(UpdateBandActivity.this, "error", Toast.LENGTH_SHORT).show();
                updateDialog.cancel();
                // The error code is passed in as progress with the error flag set, so
                // updateProgress reports it through showUploadError.
                updateProgress(error, 0, 0, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {//延迟200ms关闭升级通知
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(DfuBaseService.NOTIFICATION_ID);
                    }
                }, 200);
            } else if ("onDescriptorWrite".equals(action)) {
                if (rebootPending) {
                    rebootPending = false;
                }

            } else if ("com.jstyle.ble.service.ACTION_GATT_DISCONNECTED".equals(action)) {
                // A dropped tracker connection restarts scanning, so leScanCallback can find a
                // dfu-named device and start the update.
                setScanning(true);
            } else if ("com.jstyle.ble.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

            } else if ("com.jstyle.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {

            }
        }
    };
    private void startDfuService() {
        // The MIME type comes from the last three characters of firmwarePath: "zip" selects
        // application/zip, and anything else a raw binary type.
        String extension = firmwarePath.substring(firmwarePath.length() - 3);

        final Intent service = new Intent(this, DddService.class);
        service.putExtra(DfuBaseService.EXTRA_DEVICE_NAME, targetDevice.getName());
        service.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, targetDevice.getAddress());
        if (extension.equals("zip")) {
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/zip");
        } else {
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/octet-stream");
        }
        service.putExtra(DfuBaseService.EXTRA_FILE_PATH, firmwarePath);
        startService(service);
        // From here back navigation is blocked until completion, abort or an error resets
        // updateState to 0.
        updateState = 1;
    }

    private void updateProgress(final int progress, final int currentPart, final int totalParts, final boolean error) {
        // Negative DfuBaseService constants name phases. Any other value is a percentage, or an
        // error code when error is true.
        switch (progress) {
            case DfuBaseService.PROGRESS_CONNECTING:
                // Connecting is the first phase, so the waiting dialog is dropped and the progress
                // views appear.
                updateDialog.cancel();
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                progressText.setText(R.string.dfu_status_connecting);
                break;
            case DfuBaseService.PROGRESS_STARTING:
                progressBar.setIndeterminate(true);
                progressText.setText(R.string.dfu_status_starting);
                break;
            case DfuBaseService.PROGRESS_VALIDATING:
                progressBar.setIndeterminate(true);
                progressText.setText(R.string.dfu_status_validating);
                break;
            case DfuBaseService.PROGRESS_DISCONNECTING:
                progressBar.setIndeterminate(true);
                progressText.setText(R.string.dfu_status_disconnecting);
                break;
            case DfuBaseService.PROGRESS_COMPLETED:
                progressText.setText(R.string.dfu_status_completed);
                // After 200 ms the success screen is shown, rebootPending is set and the DFU
                // notification is removed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateSuccess();
                        rebootPending = true;

                        //关闭progress的那个notification
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(DfuBaseService.NOTIFICATION_ID);
                    }
                }, 200);
                break;
            case -7: // 已中止
                progressText.setText("停止");
                // An aborted update resets the label and the state so the user can start again.
                updateButton.setText("开始升级");
                updateState = 0;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {//延迟200ms关闭升级通知
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(DfuBaseService.NOTIFICATION_ID);
                    }
                }, 200);
                break;
            default:
                progressBar.setIndeterminate(false);
                if (error) {
                    showUploadError(progress);
                } else {
                    // Example: progress 42 fills the bar to 42 and shows it through the
                    // R.string.progress format.
                    progressBar.setProgress(progress);
                    progressText.setText(getString(R.string.progress, progress));
                }
                break;
        }
    }

    private void showUploadError(int error) {
        // The & ~0x3000 mask clears bits 0x1000 and 0x2000 from the number shown beside the parsed
        // text; for example, 0x1085 is shown as 133.
        showToast("Upload failed: " + no.nordicsemi.android.error.GattError.parse(error) + " (" + (error & ~0x3000) + ")");
    }

    protected void showUpdateSuccess() {
        progressBar.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);
        // Clears the busy state and sets the label that makes further update taps only show a
        // toast.
        updateState = 0;
        updateButton.setText("升级完成");
        final PrefsHelper prefsHelper = PrefsHelper.getInstance(this);
        // Reconnects the tracker whose address was saved under "current_ble_address"; nothing is
        // attempted if none is stored.
        String address = prefsHelper.getString("current_ble_address");
        if (!TextUtils.isEmpty(address)) {
            MainActivity.activityTrackerManager.connectDevice(address);

        }

        MessageDialog msgDlg = new MessageDialog(this);
        msgDlg.setTitle("提示");
        msgDlg.setMessage("固件更新成功！");
        msgDlg.setCancelable(false);
        // Confirming the message closes the activity.
        msgDlg.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // The toolbar back button follows the same rule as onBackPressed: it is blocked
                // while updateState is 1.
                if (updateState == 1) {
                    showToast("正在升级，请稍后...");
                } else {
                    super.onBackPressed();
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        if (updateState == 1) {
            showToast("正在升级，请稍后...");
        } else {
            super.onBackPressed();
        }
    }

}
