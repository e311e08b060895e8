// Stand-in for MPAndroidChart's BarLineChartBase (served only from JitPack): the view part that
// BarChart and LineChart share. It keeps the data, axes and settings the app gives it and draws
// the y labels (left axis), the x labels and the values plainly; touch, zoom and animation are not
// modelled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends View {

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The area inside the axis labels that the data is drawn in. */
    protected final RectF mContent = new RectF();
    protected T mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    // Held for the app's setEnabled(false); the right axis is never drawn.
    private final YAxis mAxisRight = new YAxis();
    /**
     * The legend is only held and never drawn here, while MPAndroidChart draws one by default.
     */
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private int mMaxVisibleCount = 100;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Values are drawn only for a data set with fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** No animation is played: the chart is simply drawn again. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** No animation is played: the chart is simply drawn again. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    // Description, grid background, borders, touch and zoom have no part in the plain drawing;
    // these are accepted and not kept.
    public void setDescription(String desc) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleMinima(float scaleX, float scaleY) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void resetTracking() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The y range comes only from the left axis min and max, and nothing is drawn when that
        // range is empty; MPAndroidChart fits the range to the data unless the app fixes it.
        if (mData == null || mAxisLeft.getAxisMaxValue() <= mAxisLeft.getAxisMinValue()) {
            return;
        }
        float textSize = dp(10f);
        mContent.set(dp(4f), textSize + dp(4f), getWidth() - dp(4f), getHeight() - textSize - dp(8f));
        if (mAxisLeft.isEnabled()) {
            drawYLabels(canvas);
        }
        if (mXAxis.isEnabled()) {
            drawXLabels(canvas);
        }
        drawData(canvas);
        drawValues(canvas);
    }

    /** Draws the data sets inside mContent. */
    protected abstract void drawData(Canvas canvas);

    /** The middle of the x slot of this index. */
    protected float xPixel(int xIndex) {
        return mContent.left + (xIndex + 0.5f) * slotWidth();
    }

    /** The height of this value on the left axis range. */
    protected float yPixel(float value) {
        float min = mAxisLeft.getAxisMinValue();
        return mContent.bottom - (value - min) / (mAxisLeft.getAxisMaxValue() - min) * mContent.height();
    }

    protected float slotWidth() {
        return mContent.width() / Math.max(mData.getXVals().size(), 1);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Labels spread evenly from the axis min to max; the content area starts right of them. */
    private void drawYLabels(Canvas canvas) {
        // The labels always split the range into count minus one equal steps; MPAndroidChart
        // rounds the step to a readable interval unless the label count is forced.
        int count = Math.max(mAxisLeft.getLabelCount(), 2);
        float min = mAxisLeft.getAxisMinValue();
        float step = (mAxisLeft.getAxisMaxValue() - min) / (count - 1);
        String[] labels = new String[count];
        float width = 0f;
        setTextPaint(mAxisLeft);
        for (int i = 0; i < count; i++) {
            float value = min + i * step;
            labels[i] = mAxisLeft.getValueFormatter() != null
                    ? mAxisLeft.getValueFormatter().getFormattedValue(value, mAxisLeft) : plain(value);
            width = Math.max(width, mPaint.measureText(labels[i]));
        }
        mContent.left = width + dp(8f);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < count; i++) {
            canvas.drawText(labels[i], mContent.left - dp(4f),
                    yPixel(min + i * step) + mPaint.getTextSize() / 3f, mPaint);
        }
    }

    /** Each x value (through the axis formatter if set) under the middle of its slot. */
    private void drawXLabels(Canvas canvas) {
        List<String> xVals = mData.getXVals();
        XAxisValueFormatter formatter = mXAxis.getValueFormatter();
        setTextPaint(mXAxis);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xVals.size(); i += mXAxis.getLabelsToSkip() + 1) {
            String label = formatter != null
                    ? formatter.getXValue(xVals.get(i), i, mViewPortHandler) : xVals.get(i);
            canvas.drawText(label, xPixel(i), getHeight() - dp(4f), mPaint);
        }
    }

    /** Each value (through the data set's formatter if set) just above its bar top or point. */
    private void drawValues(Canvas canvas) {
        mPaint.setTypeface(mData.getValueTypeface());
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<?> set = mData.getDataSetByIndex(i);
            // This limit counts the entries of each data set on its own, while MPAndroidChart
            // compares the entry count of all sets together with it.
            if (!set.isDrawValuesEnabled() || set.getYVals().size() >= mMaxVisibleCount) {
                continue;
            }
            ValueFormatter formatter = set.getValueFormatter();
            mPaint.setColor(set.getValueTextColor());
            mPaint.setTextSize(dp(set.getValueTextSize()));
            for (Entry e : set.getYVals()) {
                String text = formatter != null
                        ? formatter.getFormattedValue(e.getVal(), e, i, mViewPortHandler) : plain(e.getVal());
                canvas.drawText(text, xPixel(e.getXIndex()), yPixel(e.getVal()) - dp(4f), mPaint);
            }
        }
    }

    private void setTextPaint(ComponentBase component) {
        mPaint.setTypeface(component.getTypeface());
        mPaint.setColor(component.getTextColor());
        mPaint.setTextSize(dp(10f));
    }

    private static String plain(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
