// Stand-in for MPAndroidChart's XAxisValueFormatter (served only from JitPack): turns an x value
// string and its index into the label drawn under the chart.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.utils.ViewPortHandler;

public interface XAxisValueFormatter {

    String getXValue(String original, int index, ViewPortHandler viewPortHandler);
}
