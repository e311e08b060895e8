// Stand-in for the BarChart of a patched MPAndroidChart fork (served only from JitPack): a plain
// view that draws one filled bar per entry, in the entry's own colour if it has one (see BarEntry),
// else the data set's colour.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // No bar shadow is drawn and values always go above the bar; these are accepted and not kept.
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    @Override
    protected void drawData(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        // Here the sets overlap in one slot and bars rise from the axis minimum; MPAndroidChart
        // groups several sets side by side and starts bars at zero.
        for (IBarDataSet set : mData.getDataSets()) {
            float half = slotWidth() * (1f - set.getBarSpace()) / 2f;
            for (BarEntry e : set.getYVals()) {
                float x = xPixel(e.getXIndex());
                mPaint.setColor(e.getBarColor(set.getColor()));
                canvas.drawRect(x - half, yPixel(e.getVal()), x + half, mContent.bottom, mPaint);
            }
        }
    }
}
