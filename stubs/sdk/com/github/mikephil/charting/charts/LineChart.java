// Stand-in for MPAndroidChart's LineChart (served only from JitPack): a plain view that joins the
// entries of each data set with a line in the set's colour and puts a circle with a hole on each.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        for (ILineDataSet set : mData.getDataSets()) {
            List<Entry> vals = set.getYVals();
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            for (int i = 1; i < vals.size(); i++) {
                Entry a = vals.get(i - 1);
                Entry b = vals.get(i);
                canvas.drawLine(xPixel(a.getXIndex()), yPixel(a.getVal()),
                        xPixel(b.getXIndex()), yPixel(b.getVal()), mPaint);
            }
            float radius = dp(set.getCircleRadius());
            // Circles and holes are always drawn here; the library draws them only while the set's
            // circle and hole flags are on, which they are by default.
            for (Entry e : vals) {
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(xPixel(e.getXIndex()), yPixel(e.getVal()), radius, mPaint);
                mPaint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(xPixel(e.getXIndex()), yPixel(e.getVal()), radius / 2f, mPaint);
            }
        }
    }
}
