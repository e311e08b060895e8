// Stand-in for MPAndroidChart's IDataSet (served only from JitPack): what the chart reads from
// any data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public interface IDataSet<T extends Entry> {

    List<T> getYVals();

    int getColor();

    boolean isDrawValuesEnabled();

    /** Null when values are drawn as plain numbers. */
    ValueFormatter getValueFormatter();

    int getValueTextColor();

    float getValueTextSize();
}
