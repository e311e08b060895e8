// Stand-in for MPAndroidChart's IBarDataSet (served only from JitPack): a data set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {

    /** Share (0..1) of each x slot left empty beside the bar. */
    float getBarSpace();
}
