// Stand-in for MPAndroidChart's ChartData (served only from JitPack): the x value strings and the
// data sets a chart draws.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    private List<String> mXVals;
    private final List<T> mDataSets;
    private Typeface mValueTypeface;

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public void setXVals(List<String> xVals) {
        mXVals = xVals;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        // An index out of range throws here; the library returns null instead.
        return mDataSets.get(index);
    }

    /** Nothing is cached: the chart reads the data sets each time it draws. */
    public void notifyDataChanged() {
    }

    /** Touch highlighting is not modelled; accepted and not kept. */
    public void setHighlightEnabled(boolean enabled) {
    }

    public void setValueTypeface(Typeface tf) {
        mValueTypeface = tf;
    }

    public Typeface getValueTypeface() {
        return mValueTypeface;
    }
}
