// Stand-in for MPAndroidChart's BarData (served only from JitPack): x values and bar data sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    /** Only spaces groups of several data sets; the bars of one set are not moved. Not kept. */
    public void setGroupSpace(float percent) {
    }
}
