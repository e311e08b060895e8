/*
 * Hosts a two-page ViewPager with step and sleep charts, and handles activity-record packets from
 * the Bluetooth tracker that MainActivity holds in a static field. Syncing runs in two stages
 * tracked by syncStage. In stage 0, step and sleep 15-minute buckets are collected until segment
 * 95 arrives; after one second, requestDaySummary(1) is sent. In stage 1, only sleep buckets dated
 * yesterday are kept; the sleep chart is then shown and, after one second, the host's
 * startReadHistoryData runs. Real-time records and host calls update the cached totals, which
 * onResume redraws.
 */
package com.taldetor.linkfitlife.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taldetor.basezkkj.utils.CommonUtils;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.SleepData;
import com.taldetor.linkfitlife.bean.SleepItem;
import com.taldetor.linkfitlife.bean.StepData;
import com.taldetor.linkfitlife.bean.StepItem;
import com.taldetor.linkfitlife.callback.ActivityRecordCallback;
import com.taldetor.linkfitlife.callback.PacketCallback;
import com.taldetor.linkfitlife.common.BluetoothStatusFragment;
import com.taldetor.linkfitlife.ui.act.MainActivity;
import com.taldetor.linkfitlife.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @Description: 运动
 */
@ContentView(R.layout.fragment_first)
public class StepSleepFragment extends BluetoothStatusFragment implements ActivityRecordCallback, PacketCallback {

    /**
     * Set in onViewCreated; the host must be MainActivity, otherwise the cast throws
     * ClassCastException.
     */
    private MainActivity activity;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    @ViewInject(R.id.ivTag1)
    private ImageView tabStepIcon;
    @ViewInject(R.id.ivTag2)
    private ImageView tabSleepIcon;
    @ViewInject(R.id.llTag1)
    private LinearLayout tabStepLayout;
    @ViewInject(R.id.llTag2)
    private LinearLayout tabSleepLayout;
    @ViewInject(R.id.btn_synchronous)
    private Button syncButton;

    private IndexSubFragment stepFragment;
    private IndexSubFragment sleepFragment;

    private StepData stepData;
    /**
     * Holds the stage-0 sleep buckets, while lastSleepData holds the stage-1 buckets whose date is
     * yesterday.
     */
    private SleepData sleepData;
    private SleepData lastSleepData;

    /**
     * Cached summary values, redrawn in onResume together with the chart lists.
     */
    private int todaySteps;
    private int stepTarget;
    private float todayCal;
    private float todayKm;

    /**
     * 0 while the first batch of packets is being read and 1 during the second batch; each stage
     * end flips it.
     */
    private int syncStage = 0;
    /**
     * Set to 1 by startSync and back to 0 when stage 1 finishes.
     */
    public int historyReading = 0;

    /**
     * Used to delay follow-up device requests by 1000 ms after a stage ends.
     */
    private Handler handler = new Handler();

    /**
     * Running sums of the stage-0 step buckets. They reset when segment 0 arrives and are compared
     * with the host's day totals at segment 95.
     */
    int accumulatedSteps = 0;
    float accumulatedCal = 0;
    float accumulatedKm = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainActivity) getActivity();
        // Must run before the listeners are registered, because the packet callbacks use
        // stepFragment and sleepFragment.
        initPager();
        stepData = new StepData();
        stepData.setList(new ArrayList<StepItem>());
        sleepData = new SleepData();
        sleepData.setList(new ArrayList<SleepItem>());
        lastSleepData = new SleepData();
        lastSleepData.setList(new ArrayList<SleepItem>());
        // 设置蓝牙接口通知
        MainActivity.activityTrackerManager.setHistoryListener(this);
        MainActivity.activityTrackerManager.setCurrentActivityListener(this);
    }

    /**
     * 开始同步
     */
    public void startSync() {
        syncButton.setText("正在同步");
        syncButton.setEnabled(false);
        // Fresh lists make a new sync replace earlier buckets instead of adding to them. In the
        // shown code the button is re-enabled only by onSyncSuccess or onSyncFailed.
        stepData = new StepData();
        stepData.setList(new ArrayList<StepItem>());
        sleepData = new SleepData();
        sleepData.setList(new ArrayList<SleepItem>());
        lastSleepData = new SleepData();
        lastSleepData.setList(new ArrayList<SleepItem>());
        historyReading = 1;// 同步中
        MainActivity.activityTrackerManager.requestLatestData();
    }

    /**
     * 同步完成
     */
    public void onSyncSuccess() {
        syncButton.setText("同步数据");
        syncButton.setEnabled(true);
    }

    /**
     * 同步失败
     */
    public void onSyncFailed() {
        syncButton.setText("同步失败");
        syncButton.setEnabled(true);
    }

    /**
     * 初始化pageView控制页面切换
     */
    private void initPager() {
        List<Fragment> fragments = new ArrayList<Fragment>();

        stepFragment = new IndexSubFragment();
        stepFragment.setCallback(this, 1);// 设置回调（this, 1代表步数图表）
        sleepFragment = new IndexSubFragment();
        sleepFragment.setCallback(this, 2);

        fragments.add(stepFragment);
        fragments.add(sleepFragment);
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), fragments));
        // Only onPageSelected has an effect; it swaps the tab icons and backgrounds to match the
        // page.
        viewPager.setOnPageChangeListener(new TabPageChangeListener());

    }

    /**
     * 同步按钮
     */
    @Event(R.id.btn_synchronous)
    private void onbtnSyncClick(View v) {
        if (!MainActivity.activityTrackerManager.isConnected()) {
            activity.showToast("请先连接蓝牙设备");
        } else {
            // A readHistoryState of 1 means a history read is in progress. onDataReceived ignores
            // packets in that state, so a second sync is refused here.
            if (MainActivity.readHistoryState == 1) {
                activity.showToast("正在同步数据，请稍后...");
            } else {
                startSync();
            }
        }
    }

    /**
     * 切换到运动图表页面
     */
    @Event(R.id.llTag1)
    private void onllTag1Click(View v) {
        viewPager.setCurrentItem(0);
    }

    /**
     * 切换到睡眠图表页面
     */
    @Event(R.id.llTag2)
    private void onllTag2Click(View v) {
        viewPager.setCurrentItem(1);
    }

    /**
     * 处理设备返回活动记录
     */
    @Override
    public void onDataReceived(byte[] data) {
        if (MainActivity.readHistoryState != 1) {
            // While in stage 0, the host's step and sleep lists are cleared before every packet is
            // passed to dealWithData.
            if (syncStage == 0) {
                activity.stepDatas.clear();
                activity.sleepDatas.clear();
            }
            activity.dealWithData(data);
            if (data[1] == (byte) 0xf0) {// 0xf0 活动记录
                // Byte 5 is the 15-minute segment index, 0 to 95 for a day; segment 0 starts a new
                // day, so the running sums restart.
                if (data[5] == 0) {
                    accumulatedSteps = 0;
                    accumulatedCal = 0;
                    accumulatedKm = 0;
                }

                if (data[6] == (byte) 0xff) {// 数据内容占位,如果为ff，则为睡眠数据包
                    int sleep = 0;
                    // The sleep value is the sum of the eight unsigned bytes 7 to 14, so it ranges
                    // from 0 to 2040.
                    for (int j = 7; j < 15; j++) {
                        sleep += ServiceUtils.toUnsigned(data[j]);
                    }

                    Calendar calendar = Calendar.getInstance();

                    // Bytes 2 to 4 give the year past 2000, the month and the day. The month is
                    // reduced by 1 because Calendar months start at zero. The time of day stays at
                    // the current time but is not formatted.
                    calendar.set(Calendar.YEAR, ServiceUtils.dateByteToInt(data[2]) + 2000);
                    calendar.set(Calendar.MONTH, ServiceUtils.dateByteToInt(data[3]) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, ServiceUtils.dateByteToInt(data[4]));

                    String bucket = "" + data[5];
                    // Pads the segment to two digits. Segment 7 becomes "07", and appended to the
                    // 8-digit date it makes a 10-digit timesn that is parsed as an int.
                    if (data[5] < 10) {
                        bucket = "0" + data[5];
                    }

                    String timeBucket = CommonUtils.formatDate(calendar.getTime(), "yyyyMMdd") + bucket;
                    SleepItem si = new SleepItem();
                    si.setTimesn(Integer.parseInt(timeBucket));
                    si.setSleepnum(sleep);
                    // Each sleep item covers one 15-minute segment.
                    si.setSleeptime(15);

                    if (syncStage == 0) {
                        sleepData.getList().add(si);// 每天睡眠数据
                    } else {
                        String timesn = CommonUtils.formatDate(calendar.getTime(), "yyyyMMdd");// 数据包日期
                        Calendar yesterday = Calendar.getInstance();
                        yesterday.add(Calendar.DAY_OF_MONTH, -1);
                        String curtimesn = CommonUtils.formatDate(yesterday.getTime(), "yyyyMMdd");
                        // In stage 1, a sleep packet is kept only if its date matches yesterday on
                        // the phone's clock; all others are dropped.
                        if (timesn.equals(curtimesn)) {
                            lastSleepData.getList().add(si);// 昨天睡眠数据
                        }
                    }

                } else if (data[6] == 0) {// 数据内容占位,如果为0，则为步数数据包
                    // Step packets are stored only in stage 0; in stage 1 they are ignored.
                    if (syncStage == 0) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, ServiceUtils.dateByteToInt(data[2]) + 2000);
                        calendar.set(Calendar.MONTH, ServiceUtils.dateByteToInt(data[3]) - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, ServiceUtils.dateByteToInt(data[4]));

                        String bucket = "" + data[5];
                        if (data[5] < 10) {
                            bucket = "0" + data[5];
                        }
                        String timeBucket = CommonUtils.formatDate(calendar.getTime(), "yyyyMMdd") + bucket;
                        // Each value combines an unsigned low byte with the next byte passed
                        // through toHighByte. Calories and distance are then divided by 100, so a
                        // raw value of 1234 becomes 12.34.
                        int step = ServiceUtils.toUnsigned(data[9]) + ServiceUtils.toHighByte(data[10]);// 步数
                        int calRaw = ServiceUtils.toUnsigned(data[7]) + ServiceUtils.toHighByte(data[8]);// 卡路里
                        int distRaw = ServiceUtils.toUnsigned(data[11]) + ServiceUtils.toHighByte(data[12]);// 公里数

                        float cal = calRaw / 100f;
                        float distance = distRaw / 100f;

                        StepItem si = new StepItem();
                        si.setTimesn(Integer.parseInt(timeBucket));
                        si.setEnergy(cal);
                        si.setKilometres(distance);
                        si.setStepnum(step);

                        stepData.getList().add(si);

                        accumulatedSteps += step;// 15分钟内活动记录步数累加
                        accumulatedCal += cal;
                        accumulatedKm += distance;

                    }
                }

                // Segment 95 is the last of the day's 96 segments and ends the current stage.
                if (data[5] == 95) {// 0x5F 数据是96段收尾标识
                    if (syncStage == 0) {
                        syncStage++;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (MainActivity.activityTrackerManager != null) {
                                    // syncStage is read when the runnable runs, so here it asks
                                    // for day summary 1 unless the stage has changed again in
                                    // between.
                                    MainActivity.activityTrackerManager.requestDaySummary(syncStage);
                                }
                            }
                        }, 1000);

                        // Tops up the chart when the buckets fall short of the device total. With
                        // a total of 5000 and buckets summing to 4200, an 800-step item is added
                        // in the current segment; at 14:37 that is (14*60+37)/15 = 58. Differences
                        // below zero are stored as 0.
                        if (accumulatedSteps < activity.todaySteps) {// 当天累计步数小于设备当天总数据,追加一条数据
                            Calendar now = Calendar.getInstance();
                            int tbucket = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / 15;
                            String bucket = tbucket + "";
                            if (tbucket < 10) {
                                bucket = "0" + tbucket;
                            }
                            String timeBucket = CommonUtils.formatDate(now.getTime(), "yyyyMMdd") + bucket;
                            StepItem si = new StepItem();
                            si.setTimesn(Integer.parseInt(timeBucket));
                            if (activity.todayCal - accumulatedCal >= 0) {
                                si.setEnergy(activity.todayCal - accumulatedCal);
                            } else {
                                si.setEnergy(0);
                            }
                            if (activity.todayKm - accumulatedKm >= 0) {
                                si.setKilometres(activity.todayKm - accumulatedKm);
                            } else {
                                si.setKilometres(0);
                            }
                            if (activity.todaySteps - accumulatedSteps >= 0) {
                                si.setStepnum(activity.todaySteps - accumulatedSteps);
                            } else {
                                si.setStepnum(0);
                            }

                            stepData.getList().add(si);
                        }
                        stepFragment.showStepData(stepData);
                        // Stores the same list as pending data in the step sub-fragment after
                        // drawing it.
                        stepFragment.setPendingStepData(stepData);
                    } else if (syncStage == 1) {
                        // 显示睡眠数据
                        sleepFragment.showSleepData(sleepData, lastSleepData);
                        // Returns to stage 0 and clears historyReading before the host's history
                        // read starts one second later.
                        syncStage--;
                        historyReading = 0;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.startReadHistoryData();
                            }
                        }, 1000);
                    }
                }

            } else {
                // Any packet that is not an activity record ends the current stage with whatever
                // was collected. This redraws the charts and moves the stage on, just as segment
                // 95 does.
                if (syncStage == 0) {
                    syncStage++;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MainActivity.activityTrackerManager != null) {
                                MainActivity.activityTrackerManager.requestDaySummary(syncStage);
                            }
                        }
                    }, 1000);
                    // 没有历史数据，为了重置图表
                    stepFragment.showStepData(stepData);
                } else if (syncStage == 1) {
                    // 没有历史数据，为了重置图表
                    sleepFragment.showSleepData(sleepData, lastSleepData);
                    syncStage--;
                    historyReading = 0;
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            activity.startReadHistoryData();
                        }
                    }, 1000);

                }
            }
        }
    }

    /**
     * 更新步数图表数据
     */
    public void updateStepData(StepData sData, int steps, float cal, float km) {
        // Replaces both the chart list and the summary; the target comes from the app settings,
        // not from sData.
        this.stepData = sData;
        stepFragment.showStepData(stepData);
        todaySteps = steps;
        todayCal = cal;
        todayKm = km;
        stepTarget = LinkfitLifeApp.getInstance().getTarget();
        stepFragment.updateStepSummary(todaySteps, todayCal, todayKm, stepTarget);// 更新统计数据
    }

    /**
     * 更新最新数据
     */
    public void updateTodayData(int steps, float cal, float km) {
        // Changes the cached totals only while the step page shows today. Otherwise the values are
        // kept only as pending totals in the sub-fragment.
        if (stepFragment.isToday()) {
            this.todaySteps = steps;
            this.todayCal = cal;
            this.todayKm = km;

            stepTarget = LinkfitLifeApp.getInstance().getTarget();
            stepFragment.updateStepSummary(todaySteps, todayCal, todayKm, stepTarget);
            stepFragment.setPendingTotals(todaySteps, todayCal, todayKm);
        } else {
            stepFragment.setPendingTotals(steps, cal, km);
        }
    }

    /**
     * 设置步数数据
     */
    public void setStepData(StepData sData) {
        stepFragment.stopRefreshing();// 停止刷新
        this.stepData = sData;
        stepFragment.showStepData(stepData);
        this.todaySteps = stepData.getTotalstepnum();
        this.todayCal = stepData.getTotalenergy();
        this.todayKm = stepData.getTotalkilometres();
        this.stepTarget = stepData.getSteptarget();

        // A target of 0 from the server falls back to 10000 steps.
        if (stepTarget == 0) {
            stepTarget = 10000;
        }

        stepFragment.updateStepSummary(todaySteps, todayCal, todayKm, stepTarget);// 更新统计数据
    }

    public void resetStepView() {
        stepFragment.stopRefreshing();// 停止刷新
    }

    /**
     * 设置睡眠数据
     */
    public void setSleepData(SleepData sData, SleepData lSleepData) {
        this.sleepData = sData;
        this.lastSleepData = lSleepData;
        sleepFragment.showSleepData(sleepData, lastSleepData);
    }

    @Override
    public void onPause() {
        com.orhanobut.logger.Logger.d("暂停...");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        com.orhanobut.logger.Logger.d("恢复...");
        // Redraws both charts and the summary only if there are step buckets; an empty step list
        // leaves the views as they are.
        if (stepData != null && stepData.getList() != null && stepData.getList().size() > 0) {
            stepFragment.showStepData(stepData);
            sleepFragment.showSleepData(sleepData, lastSleepData);
            stepFragment.updateStepSummary(todaySteps, todayCal, todayKm, stepTarget);// 更新统计数据
        }
    }

    @Override
    public void onComplete() {

    }

    /**
     * 实时返回活动
     */
    @Override
    public void onRecordReceived(final int steps, final float cal, final float km, final int activityTime) {
        // Every live record schedules a day-summary request one second later, using the stage
        // current at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.activityTrackerManager != null) {
                    MainActivity.activityTrackerManager.requestDaySummary(syncStage);
                }
            }
        }, 1000);

        // A record with all three values at zero only stops the refresh indicator.
        if (steps == 0 && cal == 0 && km == 0) {
            // 没有最新数据，为了停止刷新图标
            stepFragment.stopRefreshing();

        } else {
            // 有最新数据才刷新图表
            if (steps > activity.todaySteps) {
                todaySteps = steps;
                todayCal = cal;
                todayKm = km;

                stepTarget = LinkfitLifeApp.getInstance().getTarget();
                stepFragment.updateStepSummary(steps, cal, km, stepTarget);// 更新统计数据
                stepFragment.setPendingTotals(todaySteps, todayCal, todayKm);
                activity.setTodayTotalData(todaySteps, todayCal, todayKm, activityTime);
            }
            stepFragment.stopRefreshing();// 停止刷新
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            switch (index) {
                case 0:
                    tabStepIcon.setImageResource(R.mipmap.ic_step_black);
                    tabSleepIcon.setImageResource(R.mipmap.ic_sleep_white);
                    tabStepLayout.setBackgroundResource(R.drawable.ll_step_sel);
                    tabSleepLayout.setBackgroundResource(R.drawable.ll_sleep_nor);
                    break;
                case 1:
                    tabStepIcon.setImageResource(R.mipmap.ic_step_white);
                    tabSleepIcon.setImageResource(R.mipmap.ic_sleep_black);
                    tabStepLayout.setBackgroundResource(R.drawable.ll_step_nor);
                    tabSleepLayout.setBackgroundResource(R.drawable.ll_sleep_sel);
                    break;
            }
        }
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages have no titles; the llTag layouts act as the tabs.
            return "";
        }

        @Override
        public int getCount() {
            // Reports zero pages when no list was given.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

}
