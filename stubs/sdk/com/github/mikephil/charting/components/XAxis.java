// Stand-in for MPAndroidChart's XAxis (served only from JitPack): keeps the label formatter and
// skip count the chart uses to draw the x labels under the data.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;

public class XAxis extends ComponentBase {

    public enum XAxisPosition {
        /**
         * Only BOTTOM here; the library also has TOP, BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
         */
        BOTTOM
    }

    private XAxisValueFormatter mFormatter;
    private int mLabelsToSkip;

    public void setValueFormatter(XAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    /** Null when the x value strings are drawn as they are. */
    public XAxisValueFormatter getValueFormatter() {
        return mFormatter;
    }

    /** Draws every (count + 1)-th label; 0 draws them all. */
    public void setLabelsToSkip(int count) {
        mLabelsToSkip = Math.max(count, 0);
    }

    public int getLabelsToSkip() {
        return mLabelsToSkip;
    }

    // Labels are always drawn at the bottom, level, with no grid; these are accepted and not kept.
    public void setPosition(XAxisPosition pos) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setSpaceBetweenLabels(int characters) {
    }

    public void setLabelRotationAngle(float angle) {
    }
}
