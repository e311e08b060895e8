// Stand-in for MPAndroidChart's DataSet (served only from JitPack): the entries of one data set
// with its colour and how its values are drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    private List<T> mYVals;
    /**
     * Grey by default here; the library's default set colour is light blue, rgb(140, 234, 255).
     */
    private int mColor = Color.GRAY;
    private boolean mDrawValues = true;
    private ValueFormatter mValueFormatter;
    private int mValueTextColor = Color.BLACK;
    /**
     * Defaults to 10 here; the library defaults to 17.
     */
    private float mValueTextSize = 10f;

    /** The label only names the set in a legend, which the stand-in does not draw. */
    public DataSet(List<T> yVals, String label) {
        mYVals = yVals;
    }

    public void setYVals(List<T> yVals) {
        mYVals = yVals;
    }

    @Override
    public List<T> getYVals() {
        return mYVals;
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    @Override
    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    @Override
    public int getValueTextColor() {
        return mValueTextColor;
    }

    /** Size in dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }
}
