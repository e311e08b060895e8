package com.taldetor.linkfitlife.ui.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zallelio.bluetooth.DeviceInfo;
import com.zallelio.iface.sdk.apdu.LeisenIfaceOperator;
import com.laser.tsm.sdk.tsm.ITransApduInterface;
import com.laser.tsm.sdk.tsm.TSMOperator;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.healthsdk.QQHealthCallback;
import com.tencent.healthsdk.QQHealthManager;
import com.taldetor.basezkkj.utils.CommonUtils;
import com.taldetor.basezkkj.util.Logger;
import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.common.ActivityStack;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.SleepData;
import com.taldetor.linkfitlife.bean.SleepItem;
import com.taldetor.linkfitlife.bean.StepData;
import com.taldetor.linkfitlife.bean.StepItem;
import com.taldetor.linkfitlife.bean.UserInfo;
import com.taldetor.linkfitlife.callback.ByteArrayCallback;
import com.taldetor.linkfitlife.callback.SyncCallback;
import com.taldetor.linkfitlife.callback.TotalActivityCallback;
import com.taldetor.linkfitlife.common.ApiUrls;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.service.BleService;
import com.taldetor.linkfitlife.ui.fragment.CardListFragment;
import com.taldetor.linkfitlife.ui.fragment.DiscoverFragment;
import com.taldetor.linkfitlife.ui.fragment.MapFragment;
import com.taldetor.linkfitlife.ui.fragment.MineFragment;
import com.taldetor.linkfitlife.ui.fragment.StepSleepFragment;
import com.taldetor.linkfitlife.utils.ActivityTrackerManager;
import com.taldetor.linkfitlife.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_main)
public class MainActivity extends AppBaseActivity implements TotalActivityCallback {
    /**
     * Shared static tracker. initActivityTrackerManager replaces it on every onCreate, and
     * onDestroy destroys it and sets it to null.
     */
    public static ActivityTrackerManager activityTrackerManager = null;

    /**
     * Gate for band callbacks: onPause sets it false and onResume sets it true. onTimeSet,
     * onGoalReceived, onRecordReceived and the delayed syncTime in onStateChanged do nothing while
     * it is false. Being static, one value is shared by every MainActivity instance.
     */
    public static boolean isRead = true;

    //bottom tab
    private Button[] tabButtons;
    //fragments
    private StepSleepFragment homeFragment;
    private MapFragment mapFragment;
    private CardListFragment cardListFragment;
    private DiscoverFragment discoverFragment;
    private MineFragment profileFragment;
    /**
     * Indexed in the same order as tabButtons and as the indexes chosen in onTabClicked: 0 home, 1
     * map, 2 card list, 3 discover, 4 profile.
     */
    private Fragment[] tabFragments;

    /**
     * Index of the shown fragment. setCurrentFragment hides tabFragments[currentTabIndex] before
     * showing the new one, so this must always match what is on screen.
     */
    private int currentTabIndex;

    //数据同步进度对真框
    private ProgressDialog syncProgressDialog;


    /**
     * 1 while a history read is in progress, 0 otherwise. While it is 1, the back key on the home
     * tab only shows a wait toast. The upload listener drops frames once it falls back to 0.
     */
    public static int readHistoryState = 0;


    /**
     * Day containers filled by dealWithData. A new pair is made at bucket 0 of each day, and each
     * non-empty one is pushed onto stepDatas or sleepDatas at bucket 95.
     */
    private StepData currentStepData;
    private SleepData currentSleepData;
    /**
     * Day used for the sleep query. Code 13 handling moves it back one day for the second request,
     * so it must be set before getIndexSleepDataFromServer is called.
     */
    public Calendar sledCal;

    /**
     * Results of the two sleep queries made in a row, the chosen day and the day before it. They
     * are passed together to homeFragment.setSleepData.
     */
    private SleepData sleepDataCurrent;
    private SleepData sleepDataPrevious;

    //ui线程到消息处理
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (syncProgressDialog != null) {
                }
            } else if (msg.what == 2) {
                if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
                    readHistoryState = 0;
                }
            }
            return true;
        }
    });


    private String qqToken;
    private String qqOpenId;

    @Override
    protected void onPause() {
        super.onPause();

        // Clearing the flag keeps the tracker callbacks from updating fragments or starting server
        // posts while the screen is not in front.
        isRead = false;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reports are tagged with the stored user id before anything else runs.
        CrashReport.setUserId(LinkfitLifeApp.getInstance().getUserid());

        //开启qq同步使用
        ShareSDK.initSDK(this);

        // Started before the tracker is built; sendApduOverBle reads replies from
        // BleService.lastReceivedData.
        Intent serviceIntent = new Intent(this, BleService.class);
        startService(serviceIntent);

        // This must come before setHistoryOneDataListener, which is called on the new tracker.
        // Registering this activity routes day-history results to getTotalActivityData.
        initActivityTrackerManager();
        activityTrackerManager.setHistoryOneDataListener(this);

        initTabButtons();
        homeFragment = new StepSleepFragment();
        mapFragment = new MapFragment();
        cardListFragment = new CardListFragment();
        discoverFragment = new DiscoverFragment();
        profileFragment = new MineFragment();

        // The array order fixes which fragment each tab index selects.
        tabFragments = new Fragment[]{homeFragment, mapFragment, cardListFragment, discoverFragment, profileFragment};
        //添加显示第一个
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, homeFragment).show(homeFragment).commit();
        currentTabIndex = 0;
        //更新个人信息
        doPostUserInfo();
        //获取步数时间
        getStepDataTime();
        //获取睡眠数据时间
        getSleepDataTime();

        syncProgressDialog = new ProgressDialog(this);
        syncProgressDialog.setMessage("同步中...");
        // The field is static, so it is reset here; a value of 1 left from an earlier instance
        // would otherwise block the back key.
        readHistoryState = 0;

        // The device bridges are registered last, after the tracker exists, because their
        // callbacks call methods on activityTrackerManager.
        initDeviceInterfaces();
    }

    /**
     * Called from the tracker's onServiceConnected. With the adapter on, it connects at once. With
     * it off, it asks the user to enable Bluetooth under request code 1, and onActivityResult
     * continues from there.
     */
    private void requestBluetoothEnable() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast(R.string.ble_not_supported);
        }
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            // With no adapter at all, the method stops after the toast and loads nothing.
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        } else {
            connectBleDevice();
        }

    }

    /**
     * Runs only when isBluetoothValid is true, and then takes one of three paths. A saved address
     * with no link starts a connection. An existing link is marked connected and sent command type
     * 0. Otherwise, when no link exists and no address is saved, today's sleep and step data are
     * loaded from the server.
     */
    private void connectBleDevice() {
        if (isBluetoothValid()) {
            //蓝牙开启
            String address = PrefsHelper.getInstance(this).getString("current_ble_address");
            if (!activityTrackerManager.isConnected() && !TextUtils.isEmpty(address)) {
                //连接手环
                activityTrackerManager.connectDevice(
                        address);
            } else {
                if (activityTrackerManager.isConnected()) {
                    setBleConnect(true);

                    activityTrackerManager.sendCommandByType(0);
                } else {
                    //选中日历
                    sledCal = Calendar.getInstance();
                    //查询睡眠数据
                    getIndexSleepDataFromServer(CommonUtils.formatDate(sledCal.getTime(), "yyyyMMdd"),
                            true);
                    //获取步数
                    getIndexStepDataFromServer(CommonUtils.formatDate(sledCal.getTime(), "yyyyMMdd"), true);
                }
            }
        }
    }


    /**
     * Needs API 18 or later and the BLE feature. It is also false with no adapter
     * or with the adapter off.
     */
    public static boolean isBluetoothValid() {
        boolean bleValid = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && LinkfitLifeApp.getInstance()
                .getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BluetoothManager bManager =
                    (BluetoothManager) LinkfitLifeApp.getInstance().getSystemService(
                            Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mAdapter = bManager.getAdapter();
            if (mAdapter != null && mAdapter.isEnabled()) {
                bleValid = true;
            }
        }
        return bleValid;
    }

    /**
     * Button order must match tabFragments. Only the first starts selected because onCreate shows
     * homeFragment first.
     */
    private void initTabButtons() {
        tabButtons = new Button[5];
        tabButtons[0] = (Button) findViewById(R.id.btn_first);
        tabButtons[1] = (Button) findViewById(R.id.btn_second);
        tabButtons[2] = (Button) findViewById(R.id.btn_third);
        tabButtons[3] = (Button) findViewById(R.id.btn_four);
        tabButtons[4] = (Button) findViewById(R.id.btn_five);
        tabButtons[0].setSelected(true);
    }


    /**
     * 底部菜单选择
     *
     * @param view
     */
    public void onTabClicked(View view) {
        // Bound to the tab buttons by view id. An id outside the switch leaves index 0 and shows
        // the home tab.
        int index = 0;
        switch (view.getId()) {
            case R.id.btn_first:
                index = 0;
                break;
            case R.id.btn_second:
                index = 1;
                break;
            case R.id.btn_third:
                index = 2;
                break;
            case R.id.btn_four:
                index = 3;
                break;
            case R.id.btn_five:
                index = 4;
                break;
        }
        setCurrentFragment(index);
    }

    /**
     * Fragments are added on first show and afterwards only hidden and shown, so each keeps its
     * state across tab changes. Choosing the current tab again skips the transaction but still
     * refreshes and queries the band: latest data for the home tab, a summary for any other tab.
     */
    public void setCurrentFragment(int index) {


        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(tabFragments[currentTabIndex]);
            if (!tabFragments[index].isAdded()) {
                trx.add(R.id.fragment_container, tabFragments[index]);
            }
            trx.show(tabFragments[index]).commit();
        }
        // Deselect runs before select, so when index equals currentTabIndex the button ends up
        // selected.
        tabButtons[currentTabIndex].setSelected(false);
        tabButtons[index].setSelected(true);
        currentTabIndex = index;
        refreshCurrentFragment();
        if (index == 0) {
            //获取最新数据
            activityTrackerManager.requestLatestData();
        } else {
            activityTrackerManager.requestSummary();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        boolean handled = false;

        if (!handled) {
            // Back from any other tab returns to home instead of leaving. On the home tab the app
            // exits only through the confirm dialog, and never during a history read.
            if (currentTabIndex != 0) {
                setCurrentFragment(0);
            } else {
                if (readHistoryState == 1) {
                    showToast("正在同步数据，请稍后...");
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("您确定要退出程序吗？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            ActivityStack.getInstance().exitApp(
                                                    MainActivity.this);
                                        }
                                    })
                            .setNeutralButton("取消", null).create().show();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    /**
     * The request codes passed to doPost here and below are the keys onRequestSuccess switches on:
     * 5 user info, 11 step goal, 7 and 8 the server's latest step and sleep day, 9 and 10 uploads,
     * 12 and 13 one day's step and sleep data.
     */
    public void doPostUserInfo() {
        Map<String, Object> map = new HashMap<>();

        doPost(ApiUrls.userInfoUrl, map, 5, false);
    }


    //设置目标
    public void setStepGoal(int goal) {
        Map<String, Object> map = new HashMap<>();
        // The goal reported by the band is sent as steptarget. Code 11 has no success or error
        // handling in this class.
        map.put("steptarget", goal);

        doPost(ApiUrls.stepTargetUrl, map, 11, false);
    }

    //获取步数数据时间
    public void getStepDataTime() {
        Map<String, Object> map = new HashMap<>();

        doPost(ApiUrls.stepDataTimeUrl, map, 7, false);
    }

    //获取睡眠数据时间
    public void getSleepDataTime() {
        Map<String, Object> map = new HashMap<>();

        doPost(ApiUrls.sleepDataTimeUrl, map, 8, false);
    }

    public void postStepData(List<StepItem> sis) {
        Map<String, Object> map = new HashMap<>();
        // The whole flattened list goes in one request under the key list.
        map.put("list", sis);

        doPost(ApiUrls.uploadStepDataUrl, map, 9, false);
    }

    public void postSleepData(List<SleepItem> sis) {
        Map<String, Object> map = new HashMap<>();
        map.put("list", sis);

        doPost(ApiUrls.uploadSleepDataUrl, map, 10, false);
    }

    //获取首页需要现实到数据
    public void getIndexStepDataFromServer(String time, boolean isShowPd) {
        Map<String, Object> map = new HashMap<>();
        // daytime is a yyyyMMdd string, built by the callers with CommonUtils.formatDate.
        map.put("daytime", time);

        doPost(ApiUrls.stepDataUrl, map, 12, isShowPd);
    }

    public void getIndexSleepDataFromServer(String time, boolean isShowPd) {
        Map<String, Object> map = new HashMap<>();
        map.put("daytime", time);
        doPost(ApiUrls.sleepDataUrl, map, 13, isShowPd);
    }

    @Override
    protected void onRequestSuccess(int requestCode, String result) {
        super.onRequestSuccess(requestCode, result);

        switch (requestCode) {
            case 5:
                //更新个人信息
                RespData<UserInfo> respDataUserInfo = JSON.parseObject(result, new TypeReference<RespData<UserInfo>>() {
                });

                // Only a non-null user object updates the app state. Its mobile number becomes the
                // stored user id, and the profile tab redraws.
                if (respDataUserInfo.getObj() != null) {
                    LinkfitLifeApp.getInstance().setUserInfo(respDataUserInfo.getObj());

                    LinkfitLifeApp.getInstance().writeUserid(respDataUserInfo.getObj().getMobile());
                    profileFragment.updateUserInfo();
                }
                break;
            case 7:


                // Only timesn is read. It is the yyyyMMdd day that startReadHistoryData and
                // isOverTimesn compare against.
                RespData<Object> respDataStepTimesn = JSON.parseObject(result, new TypeReference<RespData<Object>>() {
                });

                //设置步数中传的时间
                LinkfitLifeApp.getInstance().setStepTimesn(respDataStepTimesn.getTimesn());
                break;
            case 8:

                RespData<Object> respDataSleepTimesn = JSON.parseObject(result, new TypeReference<RespData<Object>>() {
                });

                //设置睡眠中传的时间
                LinkfitLifeApp.getInstance().setSleepTimesn(respDataSleepTimesn.getTimesn());
                break;
            case 9:
                // After an upload, asking for the step day again refreshes the stored timesn. The
                // next history read then stops at the newly uploaded days.
                getStepDataTime();
                Logger.debug("MainActivity", "步数数据上传成功");
                uiHandler.sendEmptyMessage(2);

                //更新首页
                homeFragment.onSyncSuccess();

                break;

            // Only the sleep upload shows the success toast. Both uploads send message 2 and
            // refresh the home fragment.
            case 10:
                getSleepDataTime();
                Logger.debug("MainActivity", "睡眠数据上传成功");
                showToast("数据同步成功");
                uiHandler.sendEmptyMessage(2);

                //更新首页
                homeFragment.onSyncSuccess();

                break;
            case 12:
                // The whole response is parsed as StepData and handed to the home tab unchanged.
                StepData sd = JSON.parseObject(result, new TypeReference<StepData>() {
                });

                homeFragment.setStepData(sd);

                break;
            case 13:
                // Two-step fetch. Phase 0 keeps the chosen day's result, moves sledCal back one
                // day and asks again with the flag false. Phase 1 resets the phase and shows both
                // days. Example: with sledCal at today, the first reply is today's sleep, the
                // second is yesterday's, and sledCal is left at yesterday.
                if (sleepFetchPhase == 0) {
                    sleepDataCurrent = JSON.parseObject(result, new TypeReference<SleepData>() {
                    });
                    sleepFetchPhase = 1;

                    sledCal.add(Calendar.DATE, -1);

                    getIndexSleepDataFromServer(CommonUtils.formatDate(sledCal.getTime(), "yyyyMMdd"),
                            false);

                } else if (sleepFetchPhase == 1) {
                    sleepFetchPhase = 0;

                    sleepDataPrevious = JSON.parseObject(result, new TypeReference<SleepData>() {
                    });

                    homeFragment.setSleepData(sleepDataCurrent, sleepDataPrevious);
                }


                break;
        }
    }


    /**
     * Tracks which half of the sleep pair the next code 13 reply belongs to. onRequestError does
     * not touch it, so after a failed code 13 request it keeps its value.
     */
    private int sleepFetchPhase = 0;

    @Override
    protected void onRequestError(int requestCode, String errorMsg) {
        super.onRequestError(requestCode, errorMsg);
        // A failed step upload ends the sync state and tells the home tab. A failed day-step query
        // resets the step view. Other codes only reach the base class.
        if (requestCode == 9) {
            uiHandler.sendEmptyMessage(2);

            //更新首页
            homeFragment.onSyncFailed();
        } else if (requestCode == 12) {
            //重置View
            homeFragment.resetStepView();
        }
    }


    /**
     * Builds a fresh tracker whose callbacks carry the connection sequence forward. onCreate calls
     * it before the history listener is registered on the result.
     */
    public void initActivityTrackerManager() {
        if (activityTrackerManager != null) {
            activityTrackerManager = null;
        }
        activityTrackerManager = new ActivityTrackerManager(this, new SyncCallback() {
            @Override
            public void onServiceConnected() {
                // Service ready is the start of the chain: the Bluetooth check runs first, then
                // connectBleDevice.
                requestBluetoothEnable();
            }

            @Override
            public void onTimeSet() {
                if (isRead) {
                    // After the band's clock is set, command type 0 is sent, but only while the
                    // screen is in front.
                    activityTrackerManager.sendCommandByType(0);
                }
            }

            @Override
            public void onGoalSet() {
            }

            @Override
            public void onDateReceived(Calendar current) {
            }

            @Override
            public void onGoalReceived(int target) {
                // Goal arrival starts a sync. The target is stored, the home tab enters its sync
                // state, and the goal is posted with code 11.
                if (isRead) {
                    LinkfitLifeApp.getInstance().setTarget(target);
                    uiHandler.sendEmptyMessage(1);
                    homeFragment.startSync();
                    setStepGoal(target);
                }
            }

            @Override
            public void onRecordReceived(int steps, float calories, float distance,
                                         int activityTime) {
                if (isRead) {
                    //更新数据
                    homeFragment.updateTodayData(steps, calories, distance);

                    // Stores the live totals. dealWithData uses them to top up today's history,
                    // and syncData2QQ sends them as today's entry.
                    setTodayTotalData(steps, calories, distance, activityTime);
                }
            }

            @Override
            public void onStateChanged(boolean stateChanged) {

                if (stateChanged) {
                    setBleConnect(true);

                } else {
                    setBleConnect(false);
                }

                com.orhanobut.logger.Logger.d("连接成功......");
                // On connect, sendCommand88 runs first. The clock sync waits 10 s on a plain
                // thread and checks isRead only after the wait, so leaving the screen during the
                // delay skips it.
                if (stateChanged) {
                    activityTrackerManager.sendCommand88();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(10 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (isRead) {
                                activityTrackerManager.syncTime(Calendar.getInstance());
                            } else {
                                com.orhanobut.logger.Logger.d("不再读取数据...");
                            }
                        }
                    }).start();
                }

                // The card list tab hears of every change, both connect and disconnect.
                if (cardListFragment != null) cardListFragment.onConnectStateChanged(stateChanged);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the enable request from requestBluetoothEnable. Any result other than
        // cancel tries to connect. A cancel shows today's server data instead, starting the
        // two-day sleep fetch at today.
        switch (requestCode) {
            case 1:
                if (resultCode != RESULT_CANCELED) {
                    connectBleDevice();
                } else {
                    //选中日历
                    sledCal = Calendar.getInstance();
                    //查询睡眠数据
                    getIndexSleepDataFromServer(CommonUtils.formatDate(sledCal.getTime(), "yyyyMMdd"),
                            true);
                    //获取步数
                    getIndexStepDataFromServer(CommonUtils.formatDate(sledCal.getTime(), "yyyyMMdd"), true);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityTrackerManager != null) {
            activityTrackerManager.destroy();
        }
        activityTrackerManager = null;
    }

    /**
     * historyDayOffset is the band day offset being read and restarts at 2 for each read.
     * historyDayCount is the last offset allowed, at most 15.
     */
    private int historyDayOffset = 2;
    private int historyDayCount = 0;

    

    /**
     * Starts the per-day history read only once the server's step day is known, meaning
     * getStepTimesn() is not -1. The last offset is the whole-day gap from the later of the step
     * and sleep days to today, capped at 15, or 15 when that day is 0. Example: a gap of 4 reads
     * offsets 2, 3 and 4 before uploading, unless a frame's day is already on the server. A gap of
     * 2 or less skips reading and uploads at once.
     */
    public void startReadHistoryData() {
        //获取数据时间
        if (LinkfitLifeApp.getInstance().getStepTimesn() != -1) {
            historyDayOffset = 2;
            showToast("正在数据同步，请保持蓝牙和网络连接正常");
            readHistoryState = 1;
            int stepTimesn = LinkfitLifeApp.getInstance().getStepTimesn();
            int sleepTimesn = LinkfitLifeApp.getInstance().getSleepTimesn();
            if (stepTimesn == -1) {
                readHistoryState = 0;
            } else {
                int curTimesn;
                // The later of the two server days marks what is already stored. Comparing
                // yyyyMMdd values as integers follows calendar order.
                if (sleepTimesn > stepTimesn) {
                    curTimesn = sleepTimesn;
                } else {
                    curTimesn = stepTimesn;
                }
                if (curTimesn == 0) {
                    historyDayCount = 15;
                } else {
                    Calendar stepTimesnCal = Calendar.getInstance();
                    Date d = CommonUtils.parseDate(curTimesn + "", "yyyyMMdd");
                    stepTimesnCal.setTime(d);
                    stepTimesnCal.set(Calendar.HOUR_OF_DAY, 0);
                    stepTimesnCal.set(Calendar.MINUTE, 0);
                    stepTimesnCal.set(Calendar.SECOND, 0);
                    stepTimesnCal.set(Calendar.MILLISECOND, 0);


                    Calendar curCal = Calendar.getInstance();
                    curCal.set(Calendar.HOUR_OF_DAY, 0);
                    curCal.set(Calendar.MINUTE, 0);
                    curCal.set(Calendar.SECOND, 0);
                    curCal.set(Calendar.MILLISECOND, 0);

                    // Both calendars sit at local midnight. Dividing each epoch time by 86,400,000
                    // ms before subtracting gives a count of whole days.
                    long diffDays =
                            (curCal.getTimeInMillis()) / (1000 * 60 * 60 * 24)
                                    -
                                    (stepTimesnCal.getTimeInMillis()) / (1000 * 60 * 60 * 24);
                    if (diffDays > 15) {
                        historyDayCount = 15;
                    } else {
                        historyDayCount = (int) diffDays;
                    }
                }
                if (historyDayOffset < historyDayCount) {
                    // Frames that arrive after readHistoryState drops to 0 are ignored, so late
                    // frames cannot restart the chain.
                    activityTrackerManager.setUploadHistoryListener(new ByteArrayCallback() {
                        @Override
                        public void onDataReceived(byte[] value) {

                            if (readHistoryState != 0) {
                                dealWithData(value);
                            }
                        }
                    });
                    activityTrackerManager.requestDaySummary(historyDayOffset);
                } else {
                    // With nothing to read, the listener is removed and whatever stepDatas and
                    // sleepDatas already hold is uploaded.
                    readHistoryState = 0;
                    activityTrackerManager.setUploadHistoryListener(null);

                    startUploadHistoryData();
                }

            }
        }
    }


    /**
     * Handles one band history frame. A frame with byte 1 equal to 0xF0 and more than 6 bytes
     * carries a date in bytes 2 to 4 (year offset from 2000, month, day), a 15-minute bucket index
     * in byte 5, and a kind in byte 6: 0xFF for sleep, 0 for steps. Any other frame goes straight
     * to deciding whether to ask for the next day.
     */
    public void dealWithData(byte[] value) {

        String timesn = "";

        if (value != null && value.length > 6 && value[1] == (byte) 0xF0) {

            // Bucket 0 starts a new day, with fresh step and sleep containers and zeroed running
            // totals; so does the first frame read, should its bucket 0 not have come.
            if (value[5] == 0 || currentStepData == null) {
                currentStepData = new StepData();
                currentStepData.setList(new ArrayList<StepItem>());

                currentSleepData = new SleepData();
                currentSleepData.setList(new ArrayList<SleepItem>());

                totalstep = 0;
                totalcal = 0;
                totaldis = 0;
            }

            // A sleep frame needs at least 15 bytes. The eight values in bytes 7 to 14 are summed
            // unsigned into one sleep number for the 15-minute slot.
            if (value[6] == (byte) 0xFF && value.length >= 15) {

                int sleep = 0;
                for (int j = 7; j < 15; j++) {
                    sleep += ServiceUtils.toUnsigned(value[j]);
                }

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, ServiceUtils.dateByteToInt(value[2]) + 2000);
                calendar.set(Calendar.MONTH, ServiceUtils.dateByteToInt(value[3]) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, ServiceUtils.dateByteToInt(value[4]));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                // The bucket is zero-padded to two digits, so timesn is yyyyMMdd plus the bucket,
                // ten digits in all. Bucket 5 gives the suffix 05, and bucket 37 gives 37.
                String bucket = "" + value[5];
                if (value[5] < 10) {
                    bucket = "0" + value[5];
                }
                String timeBucket = CommonUtils.formatDate(calendar.getTime(), "yyyyMMdd") + bucket;
                timesn = CommonUtils.formatDate(calendar.getTime(), "yyyyMMdd");
                SleepItem si = new SleepItem();
                si.setTimesn(Integer.parseInt(timeBucket));
                si.setSleepnum(sleep);
                si.setSleeptime(15);
                Calendar tempCal1 = Calendar.getInstance();
                // The slot starts at midnight plus bucket × 15 minutes and ends one slot later.
                // Bucket 37 gives 09:15:00 to 09:30:00.
                tempCal1.setTimeInMillis(calendar.getTimeInMillis() + value[5] * 15 * 60 * 1000L);

                Calendar tempCal2 = Calendar.getInstance();
                tempCal2.setTimeInMillis(
                        calendar.getTimeInMillis() + (value[5] + 1) * 15 * 60 * 1000L);
                si.setTimeabout(
                        CommonUtils.formatDate(tempCal1.getTime(), "yyyy-MM-dd HH:mm:ss") + "到" + CommonUtils
                                .formatDate(tempCal2.getTime(), "yyyy-MM-dd HH:mm:ss"));

                currentSleepData.getList().add(si);


            } else if (value[6] == 0 && value.length >= 13) {

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, ServiceUtils.dateByteToInt(value[2]) + 2000);
                calendar.set(Calendar.MONTH, ServiceUtils.dateByteToInt(value[3]) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, ServiceUtils.dateByteToInt(value[4]));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                String bucket = "" + value[5];
                if (value[5] < 10) {
                    bucket = "0" + value[5];
                }
                String timeBucket = CommonUtils.formatDate(calendar.getTime(), "yyyyMMdd") + bucket;
                timesn = CommonUtils.formatDate(calendar.getTime(), "yyyyMMdd");

                // Each pair of bytes is read as the unsigned first byte plus
                // ServiceUtils.toHighByte of the second: calories from bytes 7–8, steps from 9–10
                // and distance from 11–12. A step frame needs at least 13 bytes.
                int step = ServiceUtils.toUnsigned(value[9]) + ServiceUtils.toHighByte(value[10]);

                int rawCalories = ServiceUtils.toUnsigned(value[7]) + ServiceUtils.toHighByte(value[8]);

                int rawDistance = ServiceUtils.toUnsigned(value[11]) + ServiceUtils.toHighByte(value[12]);

                // Calories and distance arrive in hundredths, so a raw value of 1234 becomes
                // 12.34.
                float cal = ((float) rawCalories) / 100;
                float distance = ((float) rawDistance) / 100;

                // A slot with no steps adds no item and leaves the running totals unchanged, so
                // the step list holds only active slots.
                if (step > 0) {
                    StepItem si = new StepItem();
                    si.setTimesn(Integer.parseInt(timeBucket));
                    si.setEnergy(cal);
                    si.setKilometres(distance);
                    si.setStepnum(step);


                    Calendar tempCal1 = Calendar.getInstance();
                    tempCal1.setTimeInMillis(calendar.getTimeInMillis() + value[5] * 15 * 60 * 1000L);

                    Calendar tempCal2 = Calendar.getInstance();
                    tempCal2.setTimeInMillis(
                            calendar.getTimeInMillis() + (value[5] + 1) * 15 * 60 * 1000L);
                    si.setTimeabout(
                            CommonUtils.formatDate(tempCal1.getTime(), "yyyy-MM-dd HH:mm:ss") + "到" + CommonUtils
                                    .formatDate(tempCal2.getTime(), "yyyy-MM-dd HH:mm:ss"));
                    if (currentStepData != null && si != null) {
                        currentStepData.getList().add(si);
                    }
                    // Running totals for the day. At bucket 95 they are compared with the band's
                    // live totals.
                    totalstep = totalstep + step;

                    totalcal = totalcal + cal;
                    totaldis = totaldis + distance;
                }
            }

            // Bucket 0x5F (95) is the last 15-minute slot of the day, so the day is complete here.
            if (value[5] == (byte) 0x5F) {
                String todaytime = CommonUtils.formatDate(Calendar.getInstance().getTime(), "yyyyMMdd");
                //当天历史数据与手环中当前步数比较
                if (todaytime.equals(timesn) && totalstep < todaySteps) {
                    Calendar now = Calendar.getInstance();
                    int tbucket = (now.get(Calendar.HOUR_OF_DAY) * 60 + now
                            .get(Calendar.MINUTE)) / 15;

                    String bucket = tbucket + "";
                    if (tbucket < 10) {
                        bucket = "0" + tbucket;
                    }
                    String timeBucket = CommonUtils.formatDate(now.getTime(), "yyyyMMdd") + bucket;
                    StepItem si = new StepItem();
                    si.setTimesn(Integer.parseInt(timeBucket));
                    if (todayCal - totalcal >= 0) {
                        si.setEnergy((todayCal - totalcal));
                    } else si.setEnergy(0);
                    if (todayKm - totaldis >= 0) {
                        si.setKilometres((todayKm - totaldis));
                    } else si.setKilometres(0);
                    if (todaySteps - totalstep >= 0) {
                        si.setStepnum(todaySteps - totalstep);
                    } else si.setStepnum(0);

                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    Calendar tempCal1 = Calendar.getInstance();
                    tempCal1.setTimeInMillis(calendar.getTimeInMillis() + tbucket * 15 * 60 * 1000L);

                    Calendar tempCal2 = Calendar.getInstance();
                    tempCal2.setTimeInMillis(
                            calendar.getTimeInMillis() + (tbucket + 1) * 15 * 60 * 1000L);
                    si.setTimeabout(
                            CommonUtils.formatDate(tempCal1.getTime(), "yyyy-MM-dd HH:mm:ss") + "到" + CommonUtils
                                    .formatDate(tempCal2.getTime(), "yyyy-MM-dd HH:mm:ss"));

                    currentStepData.getList().add(si);
                }

                // A day with items is inserted at the front of its list. An empty day is dropped.
                if (currentStepData.getList().size() > 0) {
                    stepDatas.add(0, currentStepData);
                }
                if (currentSleepData.getList().size() > 0) {
                    sleepDatas.add(0, currentSleepData);
                }

                // The next day is requested after 1 s while offsets remain and this day is newer
                // than the server's day. Otherwise reading stops and the upload starts. The delay
                // uses a Handler bound to the calling thread's Looper.
                if (readHistoryState == 1) {
                    if (historyDayOffset < historyDayCount && !isOverTimesn(timesn)) {
                        historyDayOffset++;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activityTrackerManager.requestDaySummary(historyDayOffset);
                            }
                        }, 1000);

                    } else {
                        readHistoryState = 0;
                        activityTrackerManager.setUploadHistoryListener(null);

                        startUploadHistoryData();
                    }
                }
            }

        } else {

            // A frame that is not a history frame also advances the chain. timesn is still empty
            // here, so isOverTimesn returns false and only historyDayCount limits the requests.
            if (readHistoryState == 1) {
                if (historyDayOffset < historyDayCount && !isOverTimesn(timesn)) {
                    historyDayOffset++;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activityTrackerManager.requestDaySummary(historyDayOffset);
                        }
                    }, 1000);
                } else {
                    readHistoryState = 0;
                    activityTrackerManager.setUploadHistoryListener(null);

                    startUploadHistoryData();
                }
            }
        }
    }

    /**
     * An empty list sends message 2 in place of its upload, ending the sync state. If QQ
     * authorization is valid, the QQ user is fetched before syncData2QQ runs. The final
     * requestSummary runs whether or not QQ is authorized.
     */
    public void startUploadHistoryData() {

        if (stepDatas != null && stepDatas.size() > 0) {

            uploadStepData();
        } else {
            uiHandler.sendEmptyMessage(2);
        }


        if (sleepDatas != null && sleepDatas.size() > 0) {

            uploadSleepData();
        } else {
            uiHandler.sendEmptyMessage(2);
        }
        //保证同步qq
        Platform plat = ShareSDK.getPlatform(QQ.NAME);
        // Fetches the user to get a current openid and token. Only the completion for
        // ACTION_USER_INFOR on QQ continues, and it does so on the UI thread.
        if (plat.isAuthValid()) {
            plat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int action,
                                       HashMap<String, Object> hashMap) {
                    if (action == Platform.ACTION_USER_INFOR
                            && platform.getName().equals(
                            QQ.NAME)) {
                        qqOpenId = platform.getDb().getUserId();
                        qqToken = platform.getDb().getToken();
                        //ui线程
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                syncData2QQ(qqOpenId, qqToken);
                            }
                        });
                    }

                }

                @Override
                public void onError(Platform platform, int action, Throwable throwable) {

                }

                @Override
                public void onCancel(Platform platform, int action) {

                }
            });
            // showUser(null) fires the listener set above, and the listener carries the fresh
            // credentials into syncData2QQ.
            plat.SSOSetting(false);
            plat.showUser(null);
        }

        activityTrackerManager.requestSummary();
    }

    /**
     * Flattens every collected sleep day into one list and posts it once with code 10. Nothing is
     * posted if every day is empty.
     */
    private void uploadSleepData() {

        List<SleepItem> sis = new ArrayList<SleepItem>();
        for (SleepData sd : sleepDatas) {
            if (sd.getList() != null && sd.getList().size() > 0) {
                sis.addAll(sd.getList());
            }
        }
        if (sis.size() > 0)
            postSleepData(sis);
    }

    /**
     * Same flattening for steps, posted once with code 9.
     */
    private void uploadStepData() {
        List<StepItem> sis = new ArrayList<StepItem>();
        for (StepData sd : stepDatas) {
            if (sd.getList() != null && sd.getList().size() > 0) {
                sis.addAll(sd.getList());
            }

        }

        if (sis.size() > 0)
            postStepData(sis);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Re-enables the band callbacks and reloads the card list if its tab is showing.
        isRead = true;
        refreshCurrentFragment();
    }

    //更新当前Fragment
    private void refreshCurrentFragment() {
        // Only the card list tab reloads, both on resume and on tab change.
        if (currentTabIndex == 2) {
            cardListFragment.loadCards();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * 当前同步数据日期是否不需要同步
     *
     * @param timesn
     * @return
     */
    public static boolean isOverTimesn(String timesn) {
        // An empty timesn always gives false. Otherwise the day is compared with the later of the
        // server's step and sleep days, and a day equal to or before it counts as already stored.
        // A frame day equal to that later day returns true and ends the history read.
        boolean overTimesn = false;
        if (!TextUtils.isEmpty(timesn)) {
            int tempTimesn = Integer.parseInt(timesn);
            int stepTimesn = LinkfitLifeApp.getInstance().getStepTimesn();
            int sleepTimesn = LinkfitLifeApp.getInstance().getSleepTimesn();

            int curTimesn;
            if (sleepTimesn > stepTimesn) {
                curTimesn = sleepTimesn;
            } else {
                curTimesn = stepTimesn;
            }
            if (tempTimesn <= curTimesn) {
                overTimesn = true;
            }

        }
        return overTimesn;
    }

    //首页对数据
    public int todaySteps;
    public int todayTarget;
    public float todayCal;
    public float todayKm;
    public int todayTime;
    /**
     * Running sums for the history day being read. They are reset at bucket 0 and compared with
     * the today values at bucket 95.
     */
    public float totalcal = 0;
    public float totaldis = 0;
    public int totalstep = 0;

    /**
     * Called with each live record. The target comes from the app state rather than from the
     * record.
     */
    public void setTodayTotalData(int curSteps, float curCal, float curKm, int time) {
        todaySteps = curSteps;
        todayTarget = LinkfitLifeApp.getInstance().getTarget();
        todayCal = curCal;
        todayKm = curKm;
        todayTime = time;
    }


    /**
     * Collected history days, with each finished day inserted first. uploadStepData and
     * uploadSleepData flatten them.
     */
    public List<StepData> stepDatas = new ArrayList<StepData>();
    public List<SleepData> sleepDatas = new ArrayList<SleepData>();

    /**
     * Band history day index for the QQ chain. It is reset to 1 at each start and after each
     * upload.
     */
    private int healthUploadDayIndex = 1;

    /**
     * Entries for QQ Health: today's live totals first, then one entry for each earlier day that
     * has steps.
     */
    List<Map<String, Object>> healthDataList = new ArrayList<Map<String, Object>>();

    //同步数据到qq
    public void syncData2QQ(String openid, String token) {
        // Starts the QQ Health upload. time is in epoch seconds, distance is todayKm × 1000
        // truncated (3.25 becomes 3250), duration is todayTime × 60 (45 becomes 2700), and
        // calories are truncated to an int. requestDayHistory(1) starts the day chain, which
        // returns through getTotalActivityData.
        qqOpenId = openid;
        qqToken = token;
        healthDataList.clear();

        Map<String, Object> mp = new HashMap<>();
        mp.put("time", Calendar.getInstance().getTimeInMillis() / 1000);
        mp.put("distance", (int) (todayKm * 1000));
        mp.put("steps", todaySteps);
        mp.put("duration", todayTime * 60);
        mp.put("calories", (int) todayCal);
        mp.put("type", 1);

        healthDataList.add(mp);

        healthUploadDayIndex = 1;
        activityTrackerManager.requestDayHistory(healthUploadDayIndex);
    }

    @Override
    public void getTotalActivityData(Calendar calendar, int steps, float cal, float km,
                                     int time) {
        // Each day-history reply adds an entry when it has steps. The next day is requested while
        // the index stays below 7 and the day is later than midnight six days ago; otherwise the
        // list is uploaded. Indexes 1 to 6 can be read, so at most six earlier days join today's
        // entry. The calendar argument is changed in place to midnight.
        Calendar endC = Calendar.getInstance();
        endC.add(Calendar.DAY_OF_MONTH, -6);
        endC.set(Calendar.HOUR_OF_DAY, 0);
        endC.set(Calendar.MINUTE, 0);
        endC.set(Calendar.SECOND, 0);
        endC.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (steps > 0) {

            Map<String, Object> mp = new HashMap<>();
            mp.put("time", calendar.getTimeInMillis() / 1000);
            mp.put("distance", (int) (1000 * km));
            mp.put("steps", steps);
            mp.put("duration", time * 60);
            mp.put("calories", (int) cal);
            mp.put("type", 1);
            healthDataList.add(mp);
        }
        healthUploadDayIndex++;
        if ((healthUploadDayIndex < 7) && endC.getTimeInMillis() < calendar.getTimeInMillis()) {

            activityTrackerManager.requestDayHistory(healthUploadDayIndex);
        } else {

            healthUploadDayIndex = 1;
            uploadHealthDataToQQ();
        }
    }

    /**
     * getHealthData builds the request body from the current qqToken, qqOpenId and healthDataList.
     * A retry after re-authorization therefore sends the same entries with new credentials.
     */
    private void uploadHealthDataToQQ() {
        QQHealthManager.getInstance().uploadHealthData(this, new QQHealthCallback() {
            @Override
            public String getHealthData() {

                Map<String, Object> map = new HashMap<>();
                map.put("access_token", qqToken);
                map.put("openid", qqOpenId);
                map.put("oauth_consumer_key", "YOUR_QQ_APP_ID");
                map.put("pf", "qzone");
                map.put("data", healthDataList);
                Logger.info("同步参数", JSON.toJSONString(healthDataList));
                return JSON.toJSONString(map);
            }

            @Override
            public void onComplete(final JSONObject jsonObject) {
                // Result handling runs on the UI thread, and only while the activity is not
                // finishing.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Logger.info("同步返回",
                                        jsonObject.getString("ret") + "[" + jsonObject
                                                .getString("msg") + "]");
                                // ret 0 is success. Each of the listed codes triggers
                                // re-authorization: the stored account is removed, the user is
                                // fetched again, and the upload is retried with the new openid and
                                // token. Any other code is shown with its msg.
                                if (jsonObject.getString("ret").equals("0")) {
                                    showToast("同步数据至QQ健康成功");
                                } else if (jsonObject.getString("ret").equals("10002")
                                        || jsonObject.getString("ret").equals("100013")
                                        || jsonObject.getString("ret").equals("100014")
                                        || jsonObject.getString("ret").equals("100015")
                                        || jsonObject.getString("ret").equals("100016")) {
                                    //开始重新授权qq
                                    Platform plat = ShareSDK.getPlatform(QQ.NAME);
                                    if (plat.isAuthValid()) {
                                        String userId = plat.getDb().getUserId();
                                        if (userId != null) {
                                            plat.removeAccount(true);
                                        }
                                    }
                                    plat.setPlatformActionListener(new PlatformActionListener() {
                                        @Override
                                        public void onComplete(Platform platform, int action,
                                                               HashMap<String, Object> hashMap) {
                                            if (action == Platform.ACTION_USER_INFOR
                                                    && platform.getName().equals(
                                                    QQ.NAME)) {
                                                qqOpenId = platform.getDb().getUserId();
                                                qqToken = platform.getDb().getToken();
                                                //ui线程
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        uploadHealthDataToQQ();
                                                    }
                                                });
                                            }

                                        }

                                        @Override
                                        public void onError(Platform platform, int action,
                                                            Throwable throwable) {

                                        }

                                        @Override
                                        public void onCancel(Platform platform, int action) {

                                        }
                                    });
                                    plat.SSOSetting(false);
                                    plat.showUser(null);
                                } else {
                                    showToast("同步数据至QQ健康出错："+jsonObject.getString("ret") + "[" + jsonObject
                                            .getString("msg") + "]");
                                }
                            } catch (JSONException e) {
                                showToast("json解析出错");
                                e.printStackTrace();
                            }

                        }

                    });
                }

            }
        });
    }

    //设置设备接口
    private void initDeviceInterfaces() {
        // Both SDK operators share one path: every byte exchange goes through transceiveApdu,
        // which blocks the calling thread for up to 15 s.
        TSMOperator.getInstance().setITransApduInterfaceService(new ITransApduInterface() {
            @Override
            public byte[] transiveAPDU(byte[] bytes) {
                return transceiveApdu(bytes);
            }

            @Override
            public void closeSEChannel() {
                Log.d("MainActivity", "closeSEChannel: closeSEChannel");
            }
        });


        LeisenIfaceOperator.getInstance()
                .setIBluetoothInterfaceService(new com.zallelio.bluetooth.DeviceService() {
                    @Override
                    public int bindDevice(DeviceInfo deviceInfo) {
                        // Fills the given DeviceInfo, or a new one, with the saved band address
                        // and fixed name, model and version strings, and always returns 0.
                        if (deviceInfo == null) {
                            deviceInfo = new DeviceInfo();
                        }
                        String address =
                                PrefsHelper.getInstance(MainActivity.this).getString("current_ble_address");
                        deviceInfo.setDeviceMac(address);
                        deviceInfo.setDeviceName("Linkfit");
                        deviceInfo.setDeviceModel("Linkfit+L2");
                        deviceInfo.setDeviceBaseVersion("MOLY.WR8.W1449.MD.WG.MP.V32");
                        return 0;
                    }

                    @Override
                    public boolean isAvailable() {
                        // Availability reflects only the current BLE link state.
                        return activityTrackerManager.isConnected();
                    }

                    @Override
                    public int unbindDevice(DeviceInfo deviceInfo) {
                        // Returns 1 while the link is up and 0 otherwise. The link itself is left
                        // as it is.
                        return activityTrackerManager.isConnected() ? 1 : 0;
                    }

                    @Override
                    public void start() {

                    }

                    @Override
                    public byte[] transmit(byte[] bytes) {
                        // transmit and receive run the same full send-and-wait exchange.
                        Log.d("MainActivity", "openSEChannel: bytes=" + bytes.length);
                        return transceiveApdu(bytes);
                    }

                    @Override
                    public byte[] receive(byte[] bytes) {
                        Log.d("MainActivity", "transiveAPDU: bytes" + bytes.length);
                        return transceiveApdu(bytes);
                    }

                    @Override
                    public void stop() {

                    }

                    @Override
                    public IBinder asBinder() {
                        return null;
                    }
                });
    }

    /**
     * Countdown that sendApduOverBle sets to 500 and a helper thread lowers every 30 ms. 500 × 30
     * ms = 15 s, the same span as the exchange timeout. A finished reply sets it to 0 so the
     * helper thread exits.
     */
    int bleWaitCounter = 6;
    /**
     * Cached pool, so each exchange runs on a pooled worker thread, which is created when none is
     * idle, while the caller waits in transceiveApdu.
     */
    final ExecutorService apduExecutor = Executors.newCachedThreadPool();


    /**
     * Runs the exchange on apduExecutor and waits at most 7 × 2 + 1 = 15 seconds. On timeout,
     * interruption or failure the exchange is cancelled, the error goes to the crash reporter and an
     * empty array is returned, never null.
     */
    private byte[] transceiveApdu(byte[] bytes) {
        byte[] result = new byte[0];
        Callable<byte[]> apduTask = new Callable<byte[]>() {

            @Override
            public byte[] call() throws Exception {
                return sendApduOverBle(bytes);
            }
        };
        // result stays the empty array unless get returns within the timeout.
        Future<byte[]> future = apduExecutor.submit(apduTask);

        try {
            result = future.get(7 * 2 + 1, TimeUnit.SECONDS);
        } catch (InterruptedException | TimeoutException | ExecutionException e) {
            future.cancel(true);
            CrashReport.postCatchedException(e);
            Log.e("MainActivity", "sendDataTimeOut: ", e);
        }
        return result;
    }

    /**
     * Splits one APDU into BLE writes of at most 20 bytes, then blocks until the full reply has
     * been rebuilt from BleService.lastReceivedData. Every packet starts with a byte whose high nibble
     * is the packet count and whose low nibble is the packet index.
     */
    private byte[] sendApduOverBle(byte[] bytes) throws Exception {
        // Starts the 15 s countdown (500 × 30 ms) on its own thread. The outer loop resumes the
        // countdown after an interrupt.
        bleWaitCounter = 500;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        while (bleWaitCounter > 0) {
                            bleWaitCounter--;
                            Thread.sleep(30);
                        }
                        return;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        // Packet count. The first packet holds 14 command bytes after its 6-byte header, and each
        // later packet holds 19 after its index byte. Example: a 40-byte command leaves 26; 26 /
        // 19 = 1, plus 1 for the first packet gives 2, and the remainder of 7 adds a third, so 14
        // + 19 + 7 = 40. A command of 14 bytes or fewer fits in one packet.
        int num = 1;
        if ((bytes.length - 14) > 0) {
            num = ((bytes.length - 14) / 19) + 1;
            if (((bytes.length - 14) % 19) > 0) {
                num = num + 1;
            }
        }


        for (int i = 0; i < num; i++) {
            if (i == 0) {

                byte[] buf;
                // A single packet is sized to the command plus the 6-byte header. Otherwise the
                // first packet is a full 20 bytes.
                if (num == 1) {
                    buf = new byte[bytes.length + 6];
                } else {
                    buf = new byte[20];
                }
                // The header byte has the count in the high nibble and the index in the low, so
                // packet 0 of 3 is 0x30. Bytes 1 to 5 are 0x02, then the length plus 2, then the
                // length, each length as two big-endian bytes; a 40-byte command gives 00 2A then
                // 00 28.
                buf[0] = (byte) (((num << 4) & 0xF0) | i);
                buf[1] = 0x02;
                int len = bytes.length + 2;
                buf[2] = (byte) ((len >> 8) & 0xFF);
                buf[3] = (byte) (len & 0xFF);

                buf[4] = (byte) ((bytes.length >> 8) & 0xFF);
                buf[5] = (byte) (bytes.length & 0xFF);

                for (int j = 0; j < bytes.length; j++) {
                    buf[j + 6] = bytes[j];

                    // The loop stops after buf[19], so the first packet carries at most 14 command
                    // bytes.
                    if ((j + 6) >= 19) break;
                }


                // Packets are written in index order with no wait between them.
                activityTrackerManager.writeRawData(buf);
            } else {
                byte[] buf;
                if (i == (num - 1)) {
                    // The last packet holds what is left after 14 + (i − 1) × 19 bytes, plus the
                    // index byte. For 40 bytes, packet 2 is 40 − 14 − 19 + 1 = 8 bytes long.
                    buf = new byte[(bytes.length - 14) - ((i - 1) * 19) + 1];
                } else {
                    buf = new byte[20];
                }

                buf[0] = (byte) (((num << 4) & 0xF0) | i);

                for (int j = 0; j < (bytes.length - 14) - ((i - 1) * 19); j++) {

                    // Packet i carries command bytes starting at 14 + (i − 1) × 19. The break
                    // stops at 19 bytes, so a middle packet fills exactly 20.
                    buf[j + 1] = bytes[j + 14 + ((i - 1) * 19)];

                    if ((j + 1) >= 19) break;
                }

                activityTrackerManager.writeRawData(buf);
            }
        }


        // Reply fragments in arrival order, with their total length. They are joined once the last
        // packet arrives.
        List<byte[]> list = new ArrayList<>();
        int valueNum = 0;

        // Polls the shared buffer and returns only once a complete reply is assembled, or throws
        // once the caller cancels the exchange after its 15-second timeout. Each consumed packet is
        // cleared so it is not read twice.
        while (true) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            byte[] received = BleService.lastReceivedData;
            if (received != null) {

                // Reply packet 0 must have at least 6 bytes and every other packet at least 1.
                // Shorter and empty ones are cleared and skipped; the length-0 test comes first so
                // received[0] is never read on an empty array.
                if (received.length == 0
                        || received.length < (((received[0]) & 0x0000000f) == 0 ? 6 : 1)) {
                    BleService.lastReceivedData = null;
                    continue;
                }

                // Packet 0 drops a 6-byte header, mirroring the request layout. Later packets drop
                // only the index byte.
                if (((received[0]) & 0x0000000f) == 0) {
                    byte[] temp = new byte[received.length - 6];
                    System.arraycopy(received, 6, temp, 0, received.length - 6);

                    list.add(temp);
                    valueNum = valueNum + temp.length;
                } else {

                    byte[] temp = new byte[received.length - 1];
                    System.arraycopy(received, 1, temp, 0, received.length - 1);

                    list.add(temp);
                    valueNum = valueNum + temp.length;
                }

                // The last packet is marked by an index in the low nibble one less than the count
                // in the high nibble. Example: header 0x32 is index 2 of 3, so the reply is
                // complete. Fragments are joined in arrival order, not sorted by index.
                if (((received[0] >> 4) & 0x0000000f)
                        == ((received[0]) & 0x0000000f) + 1) {
                    // Zeroing the counter lets the countdown thread exit early.
                    bleWaitCounter = 0;
                    BleService.lastReceivedData = null;


                    byte[] value = new byte[valueNum];
                    int offset = 0;
                    for (int i = 0; i < list.size(); i++) {
                        byte[] part = list.get(i);
                        for (int j = 0; j < part.length; j++) {
                            value[offset] = part[j];
                            offset++;
                        }
                    }
                    return value;
                } else {
                    BleService.lastReceivedData = null;
                }

            }
        }
    }

    
}
