/*
 * Shows one day of step or sleep data for a home-page tab. The view has a date header with
 * previous and next arrows, a circular progress bar, three summary numbers and one chart.
 * fragmentType, given to setCallback, picks the mode: a line chart of 24 hourly step totals, or a
 * bar chart of 96 quarter-hour sleep values. The arrows move a local Calendar, copy it into the
 * host's shared sledCal and ask MainActivity to load that day from the server. The public show and
 * update methods take the fetched or synced data and redraw; nothing in this class calls them.
 * Pulling down on "今天" asks the callback fragment to sync the band, and step data stored through
 * the pending setters is replayed when the user returns to today.
 */
package com.taldetor.linkfitlife.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.tencent.bugly.crashreport.CrashReport;
import com.taldetor.basezkkj.utils.CommonUtils;
import com.taldetor.basezkkj.common.MessageDialog;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.SleepData;
import com.taldetor.linkfitlife.bean.SleepItem;
import com.taldetor.linkfitlife.bean.StepData;
import com.taldetor.linkfitlife.bean.StepItem;
import com.taldetor.linkfitlife.common.BluetoothStatusFragment;
import com.taldetor.linkfitlife.ui.act.KbiExchangeActivity;
import com.taldetor.linkfitlife.ui.act.MainActivity;
import com.taldetor.linkfitlife.ui.act.RunActivity;
import com.taldetor.linkfitlife.ui.widget.CircleBar;
import com.taldetor.linkfitlife.ui.widget.CustomGifHeader;
import com.taldetor.linkfitlife.utils.HourAxisFormatter;
import com.taldetor.linkfitlife.utils.SleepTimeAxisFormatter;
import com.taldetor.linkfitlife.utils.SleepValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 首页Fragment
 */
@ContentView(R.layout.fragment_index_sub)
public class IndexSubFragment extends BluetoothStatusFragment {

    /**
     * Cast from getActivity() in onViewCreated, so the host must be a MainActivity. The arrow
     * handlers also write its sledCal and call its server loaders.
     */
    private MainActivity mainActivity;
    /**
     * setupViews reads this during onViewCreated, so setCallback must run before the view is
     * created. setupViews treats any value other than 1 as sleep for the charts, but it sets
     * labels only for 1 and 2.
     */
    private int fragmentType;							// 1:运动计步,  2:睡眠时间
    /**
     * The day on screen. It starts at the current time in onViewCreated and moves one day per
     * arrow click. Its instant is copied into mainActivity.sledCal and is never shared by
     * reference.
     */
    private Calendar calendar;

    @ViewInject(R.id.tv_day)
    private TextView dayText;
    @ViewInject(R.id.tv_type_name)
    private TextView typeNameText;
    @ViewInject(R.id.tv_num)
    private TextView numText;
    @ViewInject(R.id.tv_complete_persent)
    private TextView percentText;

    @ViewInject(R.id.tv_cal)
    private TextView calText;
    @ViewInject(R.id.tv_distance)
    private TextView distanceText;
    @ViewInject(R.id.tv_cal_name)
    private TextView calNameText;
    @ViewInject(R.id.tv_distance_name)
    private TextView distanceNameText;

    @ViewInject(R.id.iv_redbag)
    private ImageView redbagImage;
    @ViewInject(R.id.iv_next)
    private ImageView nextImage;

    @ViewInject(R.id.circle)
    private CircleBar circleBar;

    @ViewInject(R.id.btn_run)
    private View runButton;

    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;

    /**
     * Provides historyReading and startSync for a pull refresh on today, and updateStepData when
     * the next arrow reaches today.
     */
    private StepSleepFragment callback;
    /**
     * Assigned only in setupBarChart, which runs only in sleep mode. setupLineChart uses whatever
     * value the field holds at that point.
     */
    private Typeface typeface;
    @ViewInject(R.id.chart_line)
    protected LineChart lineChart;
    @ViewInject(R.id.chart_bar)
    protected BarChart barChart;

    /**
     * Rebuilt by every showStepData call with exactly 24 hourly items. drawStepChart reads it by
     * index.
     */
    private StepData stepData;
    /**
     * Rebuilt by showSleepData with 96 quarter-hour items. drawSleepChart and updateSleepSummary
     * read it.
     */
    private SleepData sleepData;

    /**
     * Totals from the last setPendingTotals call, passed to callback.updateStepData together with
     * pendingStepData when the view returns to today.
     */
    private int curSteps;
    private float curCal, curKm;
    /**
     * Null until setPendingStepData is called. While null, returning to today loads today's steps
     * from the server instead.
     */
    private StepData pendingStepData;							//待定的stepData


    /**
     * Stores both values for later use. The type must be set before onViewCreated because
     * setupViews branches on it.
     */
    public void setCallback(StepSleepFragment fragment, int type) {
        this.callback = fragment;
        this.fragmentType = type;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mainActivity must be set before setupViews, which builds the refresh header from it and
        // loads the font from its assets.
        super.onViewCreated(view, savedInstanceState);

        mainActivity = (MainActivity) getActivity();
        calendar = Calendar.getInstance();

        setupViews();
    }

    /**
     * 上一天
     *
     * @param v
     */
    @Event(value = R.id.iv_pre)
    private void onivPreClick(View v) {
        // Going back always leaves today, so the next arrow is shown again.
        nextImage.setVisibility(View.VISIBLE);
        redbagImage.setVisibility(View.GONE);

        // Calendar.add rolls over month and year boundaries, so going back from the first of a
        // month shows the last day of the previous month.
        calendar.add(Calendar.DATE, -1);
        dayText.setText(CommonUtils.formatDate(calendar.getTime(), "yyyy.MM.dd"));

        // sledCal is shared with MainActivity and created here on first use. Only the millisecond
        // value is copied into it.
        if (mainActivity.sledCal == null) {
            mainActivity.sledCal = Calendar.getInstance();
        }

        mainActivity.sledCal.setTimeInMillis(calendar.getTimeInMillis());
        // Any type other than 1 loads sleep data here. onivNexClick checks for 2 explicitly.
        if (fragmentType == 1) {//运动计步
            mainActivity.getIndexStepDataFromServer(CommonUtils.formatDate(mainActivity.sledCal.getTime(), "yyyyMMdd"), true);
        } else {//睡眠时间
            mainActivity.getIndexSleepDataFromServer(CommonUtils.formatDate(mainActivity.sledCal.getTime(), "yyyyMMdd"), true);
        }
    }

    /**
     * 开始跑步
     *
     * @param v
     */
    @Event(value = R.id.btn_run, type = View.OnClickListener.class)
    private void gotoRunActivity(View v) {
        // Opens RunActivity without extras. The button is visible only in step mode.
        Intent runIntent = new Intent(getActivity(), RunActivity.class);
        startActivity(runIntent);
    }

    /**
     * 下一天
     *
     * @param v
     */
    @Event(value = R.id.iv_next)
    private void onivNexClick(View v) {
        // No upper bound is checked here. The arrow is hidden once today is reached, which stops
        // further forward steps.
        calendar.add(Calendar.DATE, 1);
        // The switch to "今天" follows the local date of the calendar and of now.
        if (CommonUtils.formatDate(calendar.getTime(), "yyyyMMdd").equals(CommonUtils.formatDate(Calendar.getInstance().getTime(), "yyyyMMdd"))) {
            // Dates are compared as yyyyMMdd strings, so the time of day in calendar does not
            // matter.
            nextImage.setVisibility(View.GONE);

            if (fragmentType == 1) {
                redbagImage.setVisibility(View.GONE);
            }

            // The text "今天" works as a marker: isToday and the refresh handler compare against it,
            // so changing this literal breaks both.
            dayText.setText("今天");

            if (mainActivity.sledCal == null) {
                mainActivity.sledCal = Calendar.getInstance();
            }

            mainActivity.sledCal.setTimeInMillis(calendar.getTimeInMillis());
            if (fragmentType == 1) {//运动计步
                // Reaching today replays the band data last stored through setPendingTotals and
                // setPendingStepData; with no band sync yet, today comes from the server.
                if (callback != null && pendingStepData != null) {
                    callback.updateStepData(pendingStepData, curSteps, curCal, curKm);
                } else {
                    mainActivity.getIndexStepDataFromServer(CommonUtils.formatDate(mainActivity.sledCal.getTime(), "yyyyMMdd"), true);
                }
            } else if (fragmentType == 2) {//睡眠时间
                mainActivity.getIndexSleepDataFromServer(CommonUtils.formatDate(mainActivity.sledCal.getTime(), "yyyyMMdd"), true);
            }
            // Returns early so the past-day branch below does not overwrite the label with a
            // formatted date.
            return;
        }

        // Still in the past, so forward navigation stays available.
        nextImage.setVisibility(View.VISIBLE);

        redbagImage.setVisibility(View.GONE);

        dayText.setText(CommonUtils.formatDate(calendar.getTime(), "yyyy.MM.dd"));

        if (mainActivity.sledCal == null) {
            mainActivity.sledCal = Calendar.getInstance();
        }

        mainActivity.sledCal.setTimeInMillis(calendar.getTimeInMillis());
        if (fragmentType == 1) {//运动计步
            mainActivity.getIndexStepDataFromServer(CommonUtils.formatDate(mainActivity.sledCal.getTime(), "yyyyMMdd"), true);
        } else if (fragmentType == 2) {//睡眠时间
            mainActivity.getIndexSleepDataFromServer(CommonUtils.formatDate(mainActivity.sledCal.getTime(), "yyyyMMdd"), true);
        }
    }

    /**
     * 点击红包兑换
     *
     * @param v
     */
    @Event(value = R.id.iv_redbag)
    private void onivRedbagClick(View v) {
        // A static flag shared through MainActivity. The value 1 blocks the exchange while a
        // history sync is running.
        if(MainActivity.readHistoryState == 1) {
            mainActivity.showToast("正在同步数据，请稍后...");
        } else {
            // Both buttons dismiss the dialog. Only the positive button goes on to
            // KbiExchangeActivity, and "去同步" leaves the user to pull down and sync.
            final MessageDialog dialog = new MessageDialog(mainActivity);
            dialog.setMessage("兑换前请确定您已下拉同步了数据，一天只能兑换一次。");
            dialog.setNegativeButton("去同步", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    startActivity(new Intent(mainActivity, KbiExchangeActivity.class));
                }
            });
        }
    }

    // 设置View
    private void setupViews() {
        // Only one chart is visible and configured per mode. The bar chart setup also loads the
        // typeface.
        if (fragmentType == 1) {//运动计步
            barChart.setVisibility(View.GONE);
            lineChart.setVisibility(View.VISIBLE);

            setupLineChart();
        } else {//睡眠时间
            barChart.setVisibility(View.VISIBLE);
            lineChart.setVisibility(View.GONE);

            setupBarChart();
        }


        // The labels reuse the same three text views for step totals (kcal, km, activity) or sleep
        // totals (light hours, deep hours, sleep quality).
        if (fragmentType == 1) {//运动计步
            runButton.setVisibility(View.VISIBLE);

            calNameText.setText("大卡");
            distanceNameText.setText("公里");
            percentText.setText("活跃度");
            typeNameText.setText("运动计步");

            redbagImage.setVisibility(View.GONE);
        } else if (fragmentType == 2) {//睡眠时间
            runButton.setVisibility(View.GONE);

            calNameText.setText("浅睡(小时)");
            distanceNameText.setText("深睡(小时)");
            percentText.setText("深睡比例");
            typeNameText.setText("睡眠时长");

            redbagImage.setVisibility(View.GONE);
        }

        // 设置下拉刷新
        refreshView.setPinnedTime(200);
        // Only pull-down refresh is used. Load-more is disabled, so onLoadMore stays empty.
        refreshView.setPullLoadEnable(false);
        refreshView.setMoveForHorizontal(true);
        refreshView.setAutoLoadMore(false);
        refreshView.setCustomHeaderView(new CustomGifHeader(mainActivity));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs the refresh logic 500 ms later on a Handler bound to the calling thread's
                // looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Today syncs from the band; any other day reloads from the server.
                        if (dayText.getText().toString().equals("今天")) {
                            // Each guard below stops the refresh itself, so the header does not
                            // stay pinned after an early return.
                            if (!MainActivity.activityTrackerManager.isConnected()) {// 未连接蓝牙
                                mainActivity.showToast("请先连接蓝牙设备");
                                refreshView.stopRefresh();
                                return;
                            }

                            if (MainActivity.readHistoryState == 1) {
                                mainActivity.showToast("正在同步数据，请稍后...");
                                refreshView.stopRefresh();
                                return;
                            }

                            // Also blocks a refresh while the callback fragment is still reading
                            // history.
                            if (callback.historyReading == 1) {
                                mainActivity.showToast("正在读取数据，请稍后...");
                                refreshView.stopRefresh();
                                return;
                            }
                            // The refresh indicator is not stopped here. stopRefreshing is the
                            // public way to end it.
                            callback.startSync();

                        } else {// 非今天时从服务器更新数据
                            // Only steps are reloaded. Pull refresh is disabled in sleep mode, so
                            // the sleep case cannot reach this branch.
                            if (fragmentType == 1) {//运动计步
                                // Uses sledCal, which the arrow handlers keep equal to calendar.
                                mainActivity.getIndexStepDataFromServer(CommonUtils.formatDate(mainActivity.sledCal.getTime(), "yyyyMMdd"), false);
                            }
                        }
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {

            }
        });

        // Pull refresh exists only in step mode.
        if (fragmentType == 1) {
            refreshView.setPullRefreshEnable(true);
        } else {
            refreshView.setPullRefreshEnable(false);
        }
    }

    /**
     * Zoom and scaling are turned off while dragging stays on, so the 24 hourly points can only be
     * panned.
     */
    private void setupLineChart() {
        lineChart.setDrawGridBackground(false);
        lineChart.setDescription("");
        lineChart.setDrawBorders(false);
        lineChart.setPinchZoom(false);
        lineChart.setScaleXEnabled(false);
        lineChart.setScaleYEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setScaleMinima(0f, 0f);
        lineChart.setDragEnabled(true);
        lineChart.setTouchEnabled(true);

        XAxisValueFormatter hourAxisFormatter = new HourAxisFormatter();

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(typeface);
        xAxis.setValueFormatter(hourAxisFormatter);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setLabelRotationAngle(0f);
        xAxis.setTextColor(getResources().getColor(R.color.my_text_gray));

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        // Forces 6 evenly spaced labels from 0 to the axis maximum. For a maximum of 5000 they
        // read 0, 1000, 2000, 3000, 4000, 5000.
        leftAxis.setLabelCount(6, true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(0f);
        leftAxis.setAxisMinValue(0f);
        // This starting maximum is replaced on each draw by the range drawStepChart receives.
        leftAxis.setAxisMaxValue(5000f);
        leftAxis.setTextColor(getResources().getColor(R.color.my_text_gray));

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = lineChart.getLegend();
        l.setEnabled(false);
    }

    /**
     *  step chart
     * @param count
     * @param range
     */
    private void drawStepChart(int count, float range) {
        if (lineChart != null) {
            // Clears the touch tracking state before the data is swapped.
            lineChart.resetTracking();
            // The range comes from showStepData as a multiple of 1000 above the largest hour, so
            // the highest point never touches the top.
            lineChart.getAxisLeft().setAxisMaxValue(range);

            ArrayList<String> xVals = new ArrayList<>();

            // The x labels are the indices "0" to "count-1", which HourAxisFormatter turns into
            // axis text.
            for (int i = 0; i < count; i++)
                xVals.add((i) + "");

            ArrayList<Entry> yVals1 = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                // Reads stepData by index, so count must not exceed the list size. showStepData
                // passes the list size.
                float val = stepData.getList().get(i).getStepnum();
                yVals1.add(new Entry(val, i));
            }

            // Reuses the existing data set so the styling set in the else branch is kept. Only the
            // values and labels change, followed by a fresh animation.
            if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
                LineDataSet set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);

                set1.setYVals(yVals1);
                lineChart.getData().setXVals(xVals);
                lineChart.getData().notifyDataChanged();
                lineChart.notifyDataSetChanged();
                lineChart.animateX(1500);
            } else {
                // create a dataset and give it a type
                LineDataSet set1 = new LineDataSet(yVals1, "");

                set1.setColor(Color.parseColor("#5290F1"));
                set1.setDrawValues(false);

                set1.setLineWidth(2f);//折线宽度
                set1.setCircleRadius(3.2f);//原点圆角
                set1.setCircleColor(Color.parseColor("#5290F1"));
                set1.setCircleColorHole(Color.parseColor("#5290F1"));

                ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1); // add the datasets

                // create a data object with the datasets
                LineData data = new LineData(xVals, dataSets);
                data.setHighlightEnabled(false);

                // set data
                lineChart.setData(data);
                lineChart.animateX(1500);
            }
        }
    }

    /**
     *  sleep chart
     */
    private void setupBarChart() {
        // Scaling is fixed the same way as on the line chart, so all 96 bars stay in view.
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setDescription("");

        barChart.setMaxVisibleValueCount(60);

        barChart.setPinchZoom(false);
        barChart.setScaleXEnabled(false);
        barChart.setScaleYEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setScaleMinima(0f, 0f);

        barChart.setDrawGridBackground(false);

        // The only place the typeface is loaded. The bar chart axes and values use it.
        typeface = Typeface.createFromAsset(mainActivity.getAssets(), "OpenSans-Regular.ttf");
        XAxisValueFormatter sleepTimeAxisFormatter = new SleepTimeAxisFormatter();

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(typeface);
        xAxis.setLabelsToSkip(0);
        xAxis.setValueFormatter(sleepTimeAxisFormatter);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setLabelRotationAngle(0f);
        xAxis.setTextColor(getResources().getColor(R.color.my_text_gray));

        YAxisValueFormatter sleepValueFormatter = new SleepValueFormatter();

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        // Four evenly spaced labels over 0–180 give 0, 60, 120 and 180, which SleepValueFormatter
        // formats.
        leftAxis.setLabelCount(4, true);
        leftAxis.setValueFormatter(sleepValueFormatter);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(0f);
        leftAxis.setAxisMinValue(0f);
        // Fixed at 180 because showSleepData clamps every value to 170, so the bars always fit.
        leftAxis.setAxisMaxValue(180f);
        leftAxis.setTextColor(getResources().getColor(R.color.my_text_gray));

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = barChart.getLegend();
        l.setEnabled(false);
    }

    /**
     * draw sleep chart
     * @param count
     */
    private void drawSleepChart(int count) {
        ArrayList<String> xVals = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            // i is never negative, so Math.abs leaves the label equal to the index.
            xVals.add((Math.abs(i)) + "");
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            float val = sleepData.getList().get(i).getSleepnum();
            BarEntry barEntry = new BarEntry(val, i);
            // Sets the change value to 60 with two colors. This is the same 60 that
            // updateSleepSummary uses to split deep sleep (<= 60) from light sleep.
            barEntry.setChangeColorVal(60f);
            barEntry.setAboveChangeColor(Color.parseColor("#bababa"));
            barEntry.setBelowChangeColor(Color.parseColor("#5290F1"));
            yVals1.add(barEntry);
        }

        // Same reuse pattern as the step chart: existing data keeps its styling and only the
        // values and labels are replaced.
        if (barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);
            set1.setYVals(yVals1);
            barChart.getData().setXVals(xVals);
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();
            barChart.animateY(1400, Easing.EasingOption.EaseInOutQuart);
        } else {
            BarDataSet set1;

            set1 = new BarDataSet(yVals1, "");
            set1.setColor(Color.parseColor("#5290F1"));
            set1.setDrawValues(false);

            // Bar space is given as a percentage of each bar slot, which leaves gaps between the
            // 96 thin bars.
            set1.setBarSpacePercent(25f);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(xVals, dataSets);
            data.setGroupSpace(100);
            data.setValueTypeface(typeface);
            data.setHighlightEnabled(false);

            barChart.setData(data);
            barChart.animateY(1400, Easing.EasingOption.EaseInOutQuart);
        }
    }

    /**
     * show step data
     * @param data
     */
    public void showStepData(StepData data) {
        // A fresh object on every call, so earlier hours never carry over between days.
        stepData = new StepData();
        stepData.setList(new ArrayList<StepItem>());

        float maxStep = 0;
        // Folds the raw records into 24 hour buckets. Each hour scans the whole input list, so the
        // work is 24 times the record count.
        for (int i = 0; i < 24; i++) {
            StepItem stepItem = new StepItem();
            int stepnum = 0;
            float energy = 0f, kilometre = 0f;

            // With null data or a null list, all 24 hours stay zero and a flat chart is still
            // drawn.
            if (data != null && data.getList() != null) {
                for (StepItem si : data.getList()) {
                    String strTmp = String.valueOf(si.getTimesn());
                    // The last two digits of timesn are read as a quarter-hour slot from 0 to 95.
                    // timesn must therefore have at least two digits, or substring throws.
                    int iTmp = Integer.parseInt(strTmp.substring(strTmp.length() - 2));
                    // Hour i takes slots 4i through 4i+3. For example, a slot ending in 37
                    // satisfies 36 <= 37 < 40 and lands in hour 9.
                    if (iTmp >= ((i) * 4) && iTmp < ((i) * 4 + 4)) {
                        // calculate 24 hour steps
                        stepnum += si.getStepnum();
                        energy += si.getEnergy();
                        kilometre += si.getKilometres();
                    }
                }
            }

            stepItem.setEnergy(energy);
            stepItem.setKilometres(kilometre);
            stepItem.setStepnum(stepnum);
            // timesn now holds the hour index instead of the raw value.
            stepItem.setTimesn(i);

            stepData.getList().add(stepItem);

            if (maxStep < stepnum)
                maxStep = stepnum;
        }

        // Rounds up to the next multiple of 1000 strictly above the peak. A peak of 4321 gives (4
        // + 1) * 1000 = 5000, exactly 5000 gives 6000, and 0 gives 1000.
        maxStep = ((int) maxStep / 1000 + 1) * 1000;
        drawStepChart(stepData.getList().size(), maxStep);
    }

    /**
     * show sleep data
     * @param frontData
     * @param todayData
     */
    public void showSleepData(SleepData frontData, SleepData todayData) {
        // Runs only if at least one of the two lists exists. When both are missing, nothing
        // changes and the previous chart and summary stay on screen.
        if (!((frontData == null || frontData.getList() == null) && (todayData == null || todayData.getList() == null))) {
            this.sleepData = new SleepData();
            sleepData.setList(new ArrayList<SleepItem>());

            // Builds 96 fifteen-minute slots. Slots 0–47 take todayData slots 48–95, and slots
            // 48–95 take frontData slots 0–47. For example, i = 0 looks for todayData slot 48, and
            // i = 50 looks for frontData slot 2.
            for (int i = 0; i < 24 * 4; i++) {
                // 前48格: 取 todayData 中时段 48-95 的数据
                if (i < 24 * 4 / 2) {
                    SleepItem sleepItem = new SleepItem();

                    int snnum = 0, sstime = 0;

                    if (todayData != null && todayData.getList() != null) {
                        for (SleepItem si : todayData.getList()) {
                            String strTmp = String.valueOf(si.getTimesn());
                            int thisTime = Integer.parseInt(strTmp.substring(strTmp.length() - 2));

                            if (thisTime == (24 * 4 / 2 + i)) {
                                snnum = si.getSleepnum();
                                sstime = 15;
                                // The first record matching a slot wins, and later duplicates are
                                // ignored. Each matched slot counts as 15 minutes.
                                break;
                            }
                        }
                    }

                    // Clamped to 170 so the bar stays under the fixed 180 axis top. Unmatched
                    // slots keep value 0 and time 0.
                    if (snnum > 170)
                        snnum = 170;
                    sleepItem.setSleepnum(snnum);
                    sleepItem.setTimesn(i);
                    sleepItem.setSleeptime(sstime);

                    sleepData.getList().add(sleepItem);
                }
                // 后48格: 取 frontData 中时段 0-47 的数据
                else {
                    SleepItem sleepItem = new SleepItem();

                    int snnum = 0, sstime = 0;

                    if (frontData != null && frontData.getList() != null) {
                        for (SleepItem si : frontData.getList()) {
                            String strTmp = String.valueOf(si.getTimesn());
                            int thisTime = Integer.parseInt(strTmp.substring(strTmp.length() - 2));

                            if (thisTime == (i - 24 * 4 / 2)) {
                                snnum = si.getSleepnum();
                                sstime = 15;
                                break;
                            }
                        }
                    }

                    // Same clamp as the first half, so both halves share one scale.
                    if (snnum > 170)
                        snnum = 170;
                    sleepItem.setSleepnum(snnum);
                    sleepItem.setTimesn(i);
                    sleepItem.setSleeptime(sstime);

                    sleepData.getList().add(sleepItem);
                }
            }

            drawSleepChart(sleepData.getList().size());

            updateSleepSummary();
        }
    }

    private void updateSleepSummary() {
        // Minutes are summed per slot. Empty slots count as deep because 0 <= 60, but they add 0
        // minutes.
        int deepTime = 0, lightTime = 0;

        for (SleepItem si : sleepData.getList()) {
            if (si.getSleepnum() <= 60)
                deepTime += si.getSleeptime();
            else
                lightTime += si.getSleeptime();
        }

        // For example, 20 deep slots and 12 light slots give 300 + 180 = 480 minutes. That is 8.0
        // hours, labeled "黄金睡眠", with a sweep of 360 * 480 / 1440 = 120 degrees.
        int sleepTime = lightTime + deepTime;

        // Integer division truncates, so 179 minutes gives 2 hours and the "糟糕睡眠" label. The
        // decimal texts above use the exact minutes.
        int hours = sleepTime / 60;

        // 睡眠时长(总)
        numText.setText(CommonUtils.formatDecimal(sleepTime / 60f) + "");
        // 浅睡
        calText.setText(CommonUtils.formatDecimal(lightTime / 60f) + "");
        // 深睡
        distanceText.setText(CommonUtils.formatDecimal(deepTime / 60f) + "");

        // 熟睡状态
        if (hours < 3)
            percentText.setText("糟糕睡眠");
        else if (hours >= 3 && hours < 8)
            percentText.setText("舒服睡眠");
        else if (hours >= 8)
            percentText.setText("黄金睡眠");

        // 圆形图形
        // 目标值 睡眠总时间60 * 24， 占圆的 360度
        // 当前值 睡眠总时长
        // 当前值 / 目标值，百分比 * 360度， 即为圆的角度值
        circleBar.setSweepAngle(360f * (sleepTime / (60f * 24)), 0);
        // Animates to the angle just set. The largest possible total is 96 * 15 = 1440 minutes,
        // which gives a full 360 degrees.
        circleBar.animateProgress();
    }

    /**
     *
     * @param targetStep -- 目标计步值
     */
    public void updateStepSummary(int totalStep, float kCal, float distance, int targetStep) {
        // 计步总数
        numText.setText(totalStep + "");
        // 卡路里
        calText.setText(CommonUtils.formatDecimal(kCal) + "");
        // 公里
        distanceText.setText(CommonUtils.formatDecimal(distance) + "");

        // 活跃状态
        if(totalStep < 5000f)
            percentText.setText("不活跃");
        else if(totalStep >= 5000f && totalStep < 10000)
            percentText.setText("轻度活跃");
        else if(totalStep >= 10000)
            percentText.setText("非常活跃");

        // 圆形图形
        // 目标值 计步目标值, 占圆的 360度
        // 当前值 计步总步数
        // 当前值 / 目标值，百分比 * 360度， 即为圆的角度值
        circleBar.setSweepAngle(360f * ((float)totalStep / (float)targetStep), 0);
        // The angle uses float division. 12000 steps against a target of 10000 gives 432 degrees,
        // and a target of 0 gives an infinite or NaN angle.
        circleBar.animateProgress();
    }

    /**
     * Only stores the values. They are shown when onivNexClick reaches today and pendingStepData
     * is set.
     */
    public void setPendingTotals(int steps, float cal, float km) {
        this.curSteps = steps;
        this.curCal = cal;
        this.curKm = km;
    }

    /**
     * Stored by reference and passed unchanged to callback.updateStepData.
     */
    public void setPendingStepData(StepData stepData) {
        this.pendingStepData = stepData;
    }

    /**
     * date text is 'today' ?
     * @return
     */
    public boolean isToday() {
        // Any exception is reported to Bugly as a caught exception and the method answers false.
        try {
            if(dayText.getText().toString().equals("今天")) {
                return true;
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        return false;
    }

    /**
     * 停止下拉刷新
     */
    public void stopRefreshing() {
        // The null check allows calls before the view has been injected.
        if (refreshView != null) {
            refreshView.stopRefresh();
        }
    }
}
