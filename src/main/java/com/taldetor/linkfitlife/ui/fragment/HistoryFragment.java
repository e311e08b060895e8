/*
 * Shows one week of step or sleep history as a seven-bar chart with three summary tiles, and lets
 * the user page between weeks and switch which of three values the bars show. Between handlers,
 * the shared calendar rests on the Sunday of the shown week: refresh and the paging handlers move
 * it, fill in the Monday and Sunday labels, and ask the hosting HistoryActivity for that week
 * using the Sunday's yyyyMMdd date. The week's JSON is handed to parseStepData or parseSleepData,
 * which build seven Monday-first entries, fill in the summary tiles and then redraw through
 * updateChart. dataType selects the step or sleep branch in each of these methods.
 */
package com.taldetor.linkfitlife.ui.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.common.BaseFragment;
import com.taldetor.basezkkj.utils.CommonUtils;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.HistorySleep;
import com.taldetor.linkfitlife.bean.HistoryStep;
import com.taldetor.linkfitlife.ui.act.HistoryActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_history)
public class HistoryFragment  extends BaseFragment {
    /**
     * xUtils binds each annotated field below to the view with that id in the fragment's layout.
     */
    @ViewInject(R.id.chart_bar)
    protected BarChart chart;
    @ViewInject(R.id.tv_total_name)
    private TextView totalNameView;
    @ViewInject(R.id.tv_total_num)
    private TextView totalNumView;
    @ViewInject(R.id.tv_total_tip)
    private TextView totalTipView;
    @ViewInject(R.id.tv_cal_name)
    private TextView calNameView;
    @ViewInject(R.id.tv_cal_num)
    private TextView calNumView;
    @ViewInject(R.id.tv_cal_tip)
    private TextView calTipView;
    @ViewInject(R.id.tv_distance_name)
    private TextView distanceNameView;
    @ViewInject(R.id.tv_distance_num)
    private TextView distanceNumView;
    @ViewInject(R.id.tv_distance_tip)
    private TextView distanceTipView;
    @ViewInject(R.id.tv_today_1)
    private TextView todayStartView;
    @ViewInject(R.id.tv_today_2)
    private TextView todayEndView;
    @ViewInject(R.id.ll_total)
    private LinearLayout totalLayout;
    @ViewInject(R.id.ll_cal)
    private LinearLayout calLayout;
    @ViewInject(R.id.ll_distance)
    private LinearLayout distanceLayout;

    /**
     * Host that loads week data on request; assigned in onViewCreated before anything uses it.
     */
    private HistoryActivity activity;
    private int dataType; //1步数 2睡眠
    /**
     * Must be called before the view is created, since refresh reads it; with the default 0
     * neither branch in refresh runs, so no labels are set and no week is requested.
     */
    public void setDataType(int type){
        dataType = type;
    }
    private Typeface typeface;
    /**
     * Set by refresh and moved by the paging handlers.
     */
    private Calendar calendar;
    private int metric = 1;   //1-总步数 2-卡路里 3-距离
    private static final String[] WEEK_LABELS = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /**
     * Both stay null until the first parse of their kind, which updateChart checks before drawing.
     */
    private List<HistoryStep> stepList;
    private List<HistorySleep> sleepList;
    /**
     * Y-axis ceilings for the three step metrics, replaced by padded week maxima in parseStepData;
     * sleep instead keeps the fixed ceiling from setupChart.
     */
    private float maxSteps = 15000f;
    private float maxCalories = 15000f;
    private float maxDistance = 15000f;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before refresh, because setupChart loads its typeface through the activity's
        // assets and refresh requests data through it.
        activity = (HistoryActivity)getActivity();
        refresh();
    }
    private void refresh(){
        setupChart();
        if(dataType == 1) {
            totalNameView.setText("总步数");
            totalTipView.setText("步");
            calNameView.setText("卡路里");
            calTipView.setText("千卡");
            distanceNameView.setText("里程");
            distanceTipView.setText("公里");
        }else if(dataType == 2){
            totalNameView.setText("日均睡眠");
            totalTipView.setText("小时");
            calNameView.setText("浅睡时间");
            calTipView.setText("小时");
            distanceNameView.setText("深睡时间");
            distanceTipView.setText("小时");
        }
        // Starts from now on every refresh; getWeekStart moves it to Monday and getWeekEnd then to
        // that week's Sunday, so the request below sends the Sunday's date.
        calendar = Calendar.getInstance();
        todayStartView.setText(getWeekStart(calendar));
        todayEndView.setText(getWeekEnd(calendar));
        if(dataType == 1){
            activity.getHistoryStepData(CommonUtils.formatDate(calendar.getTime(), "yyyyMMdd"));
        }else if(dataType == 2){
            activity.getHistorySleepData(CommonUtils.formatDate(calendar.getTime(), "yyyyMMdd"));
        }
    }

    private void setupChart() {
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.setDescription("");
        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        chart.setMaxVisibleValueCount(60);

        chart.setPinchZoom(false);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);

        chart.setDoubleTapToZoomEnabled(false);
        // Zoom and scaling are switched off above, so the chart always shows all seven bars at
        // full width.
        chart.setScaleMinima(0f, 0f);

        chart.setDrawGridBackground(false);
        typeface =  Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(typeface);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setLabelRotationAngle(0);
        xAxis.setTextColor(getResources().getColor(R.color.white));//字体颜色

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setLabelCount(6, true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(0f);
        leftAxis.setAxisMinValue(0f);
        // Steps start with a 15000 ceiling until parseStepData computes one; sleep uses 25*60 =
        // 1500 for good, since no sleep path changes it.
        if(dataType == 1){
            leftAxis.setAxisMaxValue(15000f);
        }else if(dataType == 2){
            leftAxis.setAxisMaxValue(25f*60f);
        }
        leftAxis.setTextColor(getResources().getColor(R.color.white));//字体颜色
        chart.getAxisRight().setEnabled(false);
        Legend l = chart.getLegend();
        l.setEnabled(false);

        // Only the axis labels are hidden; the range set above is the one the metric handlers and
        // parseStepData adjust.
        chart.getAxisLeft().setEnabled(false);
    }

    /**
     * Draws stepList or sleepList (matching dataType) once a parse method has filled it. Those
     * methods always build exactly 7 entries, Monday first, which get(i) below relies on.
     */
    private void updateChart(){
        // Before the week arrives there is nothing to draw; a metric picked now applies when it does.
        if ((dataType == 1 ? stepList : sleepList) == null) {
            return;
        }
        // Labels are Monday first, matching weekday 1..7 at index 0..6 in the parsed lists.
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < 7; i++) {
            xVals.add(WEEK_LABELS[i]);
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (int i = 0; i < 7; i++) {
            // An index past the list's end draws as a zero bar.
            float val = 0;
            if(dataType == 1){
                if(i < stepList.size()) {
                    if (metric == 1) {
                        val = stepList.get(i).getStepnum();
                    } else if (metric == 2) {
                        val = stepList.get(i).getEnergy();
                    } else {
                        val = stepList.get(i).getKilometres();
                    }
                }
            }else if(dataType == 2){
                if(i < sleepList.size()) {
                    if (metric == 1) {
                        val = sleepList.get(i).getSleeptime();
                    } else if (metric == 2) {
                        val = sleepList.get(i).getSleeptime1();
                    } else {
                        val = sleepList.get(i).getSleeptime0();
                    }
                }
            }
            // x index i places the bar under WEEK_LABELS[i].
            BarEntry barEntry = new BarEntry(val, i);

            // The entry flagged as today is drawn in the highlight blue, every other day in grey.
            if(dataType == 1) {
                if (stepList.get(i).getIstoday() == 1) {
                    barEntry.setCusTomBarColor(Color.parseColor("#5290F1"));
                } else {
                    barEntry.setCusTomBarColor(Color.parseColor("#bababa"));
                }
            }else if(dataType == 2){
                if (sleepList.get(i).getIstoday() == 1) {
                    barEntry.setCusTomBarColor(Color.parseColor("#5290F1"));
                } else {
                    barEntry.setCusTomBarColor(Color.parseColor("#bababa"));
                }
            }
            yVals1.add(barEntry);
        }

        BarDataSet set1;
        // Once a data set exists it is reused: only its values and labels are swapped and the
        // chart is told to recompute, so the formatter and styling set in the else branch stay in
        // place.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) chart.getData().getDataSetByIndex(0);
            set1.setYVals(yVals1);
            chart.getData().setXVals(xVals);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.animateY(1400, Easing.EasingOption.EaseInOutQuart);
        } else {
            set1 = new BarDataSet(yVals1, "");
            set1.setColor(Color.parseColor("#5290F1"));
            set1.setBarSpacePercent(50f);
            set1.setDrawValues(true);
            // Reads dataType at draw time; step values go through formatInteger, sleep values are
            // divided by 60 first, so a stored 450 is passed as 7.5 to formatDecimal.
            set1.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    String valueStr = "";
                    if(dataType == 1){
                        valueStr = CommonUtils.formatInteger(value);
                    }else if(dataType == 2){
                        valueStr = CommonUtils.formatDecimal(value/60f);
                    }
                    return valueStr;
                }
            });
            set1.setValueTextColor(Color.parseColor("#5290F1"));
            set1.setValueTextSize(10f);

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(xVals, dataSets);
            data.setGroupSpace(100f);
            data.setValueTypeface(typeface);
            data.setHighlightEnabled(false);

            chart.setData(data);
            // Both branches animate, so every week change or metric switch replays the bars
            // growing over 1400 ms.
            chart.animateY(1400, Easing.EasingOption.EaseInOutQuart);
        }
    }
    @Event(R.id.tv_today_1)
    private void ontvToday1Click(View view){
        // Sunday minus 7 is the previous Sunday; getWeekStart and getWeekEnd then leave the
        // calendar back on that Sunday.
        calendar.add(Calendar.DATE, -7);
        todayStartView.setText(getWeekStart(calendar));
        todayEndView.setText(getWeekEnd(calendar));
        if(dataType == 1){
            activity.getHistoryStepData(CommonUtils.formatDate(calendar.getTime(), "yyyyMMdd"));
        }else if(dataType == 2){
            activity.getHistorySleepData(CommonUtils.formatDate(calendar.getTime(), "yyyyMMdd"));
        }
    }
    @Event(R.id.tv_today_2)
    private void ontvToday2Click(View view){
        // The local dates as yyyyMMdd compare in date order. Paging forward is allowed only while
        // the shown week's Sunday is before today, so the current week is the last one reachable.
        if(CommonUtils.formatDate(calendar.getTime(), "yyyyMMdd").compareTo(CommonUtils.formatDate(new Date(), "yyyyMMdd")) < 0) {
            calendar.add(Calendar.DATE, 7);
            todayStartView.setText(getWeekStart(calendar));
            todayEndView.setText(getWeekEnd(calendar));
            if (dataType == 1) {
                activity.getHistoryStepData(CommonUtils.formatDate(calendar.getTime(), "yyyyMMdd"));
            } else if (dataType == 2) {
                activity.getHistorySleepData(CommonUtils.formatDate(calendar.getTime(), "yyyyMMdd"));
            }
        }
    }
    @Event(R.id.ll_total)
    private void onllTotalClick(View view){
        // Clicking the already selected tile does nothing, so no redundant redraw or animation
        // happens.
        if(metric!=1) {
            metric = 1;
            totalLayout.setBackgroundResource(R.drawable.history_chose_bg);
            calLayout.setBackgroundResource(R.drawable.history_other_bg);
            distanceLayout.setBackgroundResource(R.drawable.history_other_bg);
            // Step metrics have very different scales, so the axis ceiling is switched to the
            // matching week maximum before redrawing; sleep values all share the fixed 1500
            // ceiling.
            if(dataType == 1) {
                // The max values are computed in parseStepData for each week.
                chart.getAxisLeft().setAxisMaxValue(maxSteps);
                updateChart();
            }else if(dataType == 2){
                updateChart();
            }
        }
    }
    @Event(R.id.ll_cal)
    private void onllCalClick(View view){
        if(metric!=2) {
            metric = 2;
            totalLayout.setBackgroundResource(R.drawable.history_other_bg);
            calLayout.setBackgroundResource(R.drawable.history_chose_bg);
            distanceLayout.setBackgroundResource(R.drawable.history_other_bg);
            if(dataType == 1) {
                // Calorie ceiling from the last parseStepData, or 15000 if no week has arrived
                // yet.
                chart.getAxisLeft().setAxisMaxValue(maxCalories);
                updateChart();
            }else if(dataType == 2){
                updateChart();
            }
        }
    }
    @Event(R.id.ll_distance)
    private void onllDistanceClick(View view){
        if(metric!=3) {
            metric = 3;
            totalLayout.setBackgroundResource(R.drawable.history_other_bg);
            calLayout.setBackgroundResource(R.drawable.history_other_bg);
            distanceLayout.setBackgroundResource(R.drawable.history_chose_bg);
            if(dataType == 1) {
                // Distance ceiling from the last parseStepData, or 15000 if no week has arrived
                // yet.
                chart.getAxisLeft().setAxisMaxValue(maxDistance);
                updateChart();
            }else if(dataType == 2){
                updateChart();
            }
        }
    }

    public void parseStepData(String result){
        RespData<List<HistoryStep>> rd = JSON.parseObject(result,
                new TypeReference<RespData<List<HistoryStep>>>() {});
        // A fresh list on each call, so data from the previously shown week never mixes in.
        stepList = new ArrayList<>();
        for(int i=0;i<7;i++){
            boolean found = false;
            // For each weekday 1..7 the first response item with that weekday wins; later
            // duplicates are ignored and unknown weekdays are never picked.
            for(HistoryStep hs:rd.getList()){
                if(i+1 == hs.getWeekday()){
                    found = true;
                    stepList.add(hs);
                    break;
                }
            }
            // Days absent from the response get a zero placeholder, so the list always holds seven
            // entries and updateChart can index 0..6.
            if(!found){
                HistoryStep h = new HistoryStep();
                if(isToday(i)){
                    h.setIstoday(1);
                }else {
                    h.setIstoday(0);
                }
                h.setEnergy(0);
                h.setKilometres(0);
                h.setStepnum(0);
                h.setWeekday(i+1);
                // Placeholders take the app's current step target, as recorded days are expected
                // to carry their own.
                h.setSteptarget(LinkfitLifeApp.getInstance().getTarget());
                stepList.add(h);
            }
        }

        // Maxima are recomputed from this week alone, so a busy earlier week does not flatten the
        // bars of a quiet one.
        maxSteps = 0;
        maxDistance = 0;
        maxCalories = 0;
        for(int i=0;i<stepList.size();i++){
            if(maxSteps < stepList.get(i).getStepnum()){
                maxSteps = stepList.get(i).getStepnum();
            }
            if(maxDistance < stepList.get(i).getKilometres()){
                maxDistance = stepList.get(i).getKilometres();
            }
            if(maxCalories < stepList.get(i).getEnergy()){
                maxCalories = stepList.get(i).getEnergy();
            }
        }
        // Small weeks get a fixed floor and larger ones headroom above the top bar: a peak of 9000
        // steps gives 15000, 16500 gives 17500; calories above 400 gain 100, so 620 gives 720;
        // distance above 8 gains 4, so 9.2 gives 13.2.
        if(maxSteps <= 14000f){
            maxSteps = 15000f;
        }else{
            maxSteps+=1000;
        }
        if(maxCalories <= 400f){
            maxCalories = 500f;
        }else{
            maxCalories+=100;
        }
        if(maxDistance <= 8f){
            maxDistance = 10f;
        }else{
            maxDistance+=4;
        }

        // Applies the ceiling for whichever metric is selected, so a tile chosen before or during
        // loading keeps its scale.
        chart.getAxisLeft().setAxisMaxValue(metric == 1 ? maxSteps : metric == 2 ? maxCalories : maxDistance);
        updateStepSummary();
    }
    private void updateStepSummary(){
        int tSteps = 0;
        float tCal = 0f;
        float tDistance = 0f;
        for(HistoryStep hs:stepList){
            // Week totals across all seven entries; placeholder days add zero.
            tSteps+=hs.getStepnum();
            tCal+=hs.getEnergy();
            tDistance+=hs.getKilometres();
        }
        // The step count is shown as a plain integer while calories and distance go through
        // formatDecimal.
        totalNumView.setText(tSteps+"");
        calNumView.setText(CommonUtils.formatDecimal(tCal));
        distanceNumView.setText(CommonUtils.formatDecimal(tDistance));
        // Redraws only after the tiles are filled, so both show the same week.
        updateChart();
    }

    public void parseSleepData(String result){
        RespData<List<HistorySleep>> rd = JSON.parseObject(result,
                new TypeReference<RespData<List<HistorySleep>>>() {});
        // Built the same way as stepList: seven Monday-first entries, first match per weekday,
        // zero placeholders for gaps.
        sleepList = new ArrayList<>();
        for(int i=0;i<7;i++){
            boolean found = false;
            for(HistorySleep hs:rd.getList()){
                if(i+1 == hs.getWeekday()){
                    found = true;
                    sleepList.add(hs);
                    break;
                }
            }
            if(!found){
                HistorySleep h = new HistorySleep();
                if(isToday(i)){
                    h.setIstoday(1);
                }else {
                    h.setIstoday(0);
                }
                h.setSleeptime(0);
                h.setSleeptime0(0);
                h.setSleeptime1(0);
                h.setWeekday(i+1);
                sleepList.add(h);
            }
        }
        // Sleep needs no ceiling computation, since its axis maximum stays at the value from
        // setupChart.
        updateSleepSummary();
    }
    private void updateSleepSummary(){
        int tSleeps = 0;
        float tLight = 0f;
        float tDeep = 0f;
        for(HistorySleep hs:sleepList){
            tSleeps+=hs.getSleeptime();
            tLight+=hs.getSleeptime1();
            tDeep+=hs.getSleeptime0();
        }
        // The daily average always divides by 7, counting days with no data as zero: 2940 in total
        // gives 2940/60/7 = 7.0.
        totalNumView.setText(CommonUtils.formatDecimal(tSleeps/60f/7f));
        // The second and third tiles show week totals, not averages, each divided by 60;
        // sleeptime1 feeds the second tile and sleeptime0 the third, matching metrics 2 and 3 in
        // updateChart.
        calNumView.setText(CommonUtils.formatDecimal(tLight/60f));
        distanceNumView.setText(CommonUtils.formatDecimal(tDeep/60f));
        updateChart();
    }



    // Whether day i (Monday 0) of the shown week is today; calendar sits on the week's Sunday.
    private boolean isToday(int i) {
        // Works on a clone so the shared calendar stays on Sunday.
        Calendar day = (Calendar) calendar.clone();
        // Sunday minus 6 - i days: i = 0 gives Monday, i = 6 gives the Sunday itself.
        day.add(Calendar.DATE, i - 6);
        return CommonUtils.formatDate(day.getTime(), "yyyyMMdd").equals(CommonUtils.formatDate(new Date(), "yyyyMMdd"));
    }

    // 周一为1 ... 周日为7
    private int getWeekday(Calendar mCal){
        // Calendar numbers Sunday 1 to Saturday 7; Tuesday (3) becomes 2 and Sunday (1) becomes 7.
        int weekday = mCal.get(Calendar.DAY_OF_WEEK);
        if(weekday == Calendar.SUNDAY){
            weekday = 7;
        }else{
            weekday--;
        }
        return weekday;
    }
    /**

     *  取得当前日期所在周的第一天（会移动传入的日历）

     */
    public static String getWeekStart(Calendar cal) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Shifts to Monday = 1 ... Sunday = 7 so that the step back lands on Monday: Wednesday (4)
        // gives 3, moved back 2 days.
        int day_of_week = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0)
            day_of_week = 7;
        // Sunday gives 7 and moves back 6 days, so it counts as the last day of its week, not the
        // first of the next one.
        cal.add(Calendar.DATE, -day_of_week + 1);
        return simpleDateFormat.format(cal.getTime());
    }

    /**

     * 取得当前日期所在周的最后一天（会移动传入的日历）

     */
    public static String getWeekEnd(Calendar cal) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        int day_of_week = cal.get(Calendar.DAY_OF_WEEK) -1;
        if(day_of_week ==0)
            day_of_week =7;
        // Moves forward to Sunday: from Monday 6 days ahead, from Sunday 0; refresh and the paging
        // handlers call it right after getWeekStart, so it always starts from Monday there.
        cal.add(Calendar.DATE, -day_of_week + 7);
        return simpleDateFormat.format(cal.getTime());
    }
}
