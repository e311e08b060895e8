// Stand-in for MPAndroidChart's ILineDataSet (served only from JitPack): a data set drawn as a
// line with a circle on each point.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {

    float getLineWidth();

    float getCircleRadius();

    int getCircleColor();

    int getCircleHoleColor();
}
