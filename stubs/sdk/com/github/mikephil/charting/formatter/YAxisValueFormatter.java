// Stand-in for MPAndroidChart's YAxisValueFormatter (served only from JitPack): turns a y axis
// value into the label drawn beside the chart.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
