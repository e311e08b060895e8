// Stand-in for the BarEntry of a patched MPAndroidChart fork (served only from JitPack): besides
// the value it keeps a bar colour of its own, or a change value with the colours for bars above it
// and at or below it.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private Integer mCustomColor;
    private Float mChangeColorVal;
    private int mAboveColor;
    private int mBelowColor;

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }

    public void setCusTomBarColor(int color) {
        mCustomColor = color;
    }

    public void setChangeColorVal(float val) {
        mChangeColorVal = val;
    }

    public void setAboveChangeColor(int color) {
        mAboveColor = color;
    }

    public void setBelowChangeColor(int color) {
        mBelowColor = color;
    }

    /**
     * The colour this bar is drawn in: its own colour if set, else the above/below colour when a
     * change value is set, else the data set's colour.
     */
    public int getBarColor(int dataSetColor) {
        if (mCustomColor != null) {
            return mCustomColor;
        }
        if (mChangeColorVal != null) {
            return getVal() > mChangeColorVal ? mAboveColor : mBelowColor;
        }
        return dataSetColor;
    }
}
