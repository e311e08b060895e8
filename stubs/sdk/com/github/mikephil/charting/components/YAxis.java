// Stand-in for MPAndroidChart's YAxis (served only from JitPack): keeps the range the data is
// scaled to and the label count and formatter for the labels left of the chart.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends ComponentBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private YAxisValueFormatter mFormatter;
    private int mLabelCount = 6;
    /**
     * Left unset, the range here stays 0..0; the library derives it from the data unless a min or
     * max is set.
     */
    private float mAxisMin;
    private float mAxisMax;

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    /** Null when the values are drawn as plain numbers. */
    public YAxisValueFormatter getValueFormatter() {
        return mFormatter;
    }

    /** The labels are always spread evenly from the axis min to max, as force asks for. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setAxisMinValue(float min) {
        mAxisMin = min;
    }

    public float getAxisMinValue() {
        return mAxisMin;
    }

    public void setAxisMaxValue(float max) {
        mAxisMax = max;
    }

    public float getAxisMaxValue() {
        return mAxisMax;
    }

    // Labels are always drawn outside on the left and the range is exactly min..max; these are
    // accepted and not kept.
    public void setPosition(YAxisLabelPosition pos) {
    }

    public void setSpaceTop(float percent) {
    }
}
