/*
 * Maps a wheel index to the integer min + index and gives it as text.
 */
package com.taldetor.linkfitlife.ui.widget.wheel;

/**
 * Wheel items min..max, written with format (e.g. "%02d") when one is given.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private int min;
    private int max;
    private String format;

    public NumericWheelAdapter(int min, int max) {
        this(min, max, null);
    }

    public NumericWheelAdapter(int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // Both ends count, e.g. 1900 to 2024 gives 125 items.
        return max - min + 1;
    }

    @Override
    public String getItem(int index) {
        int value = min + index;
        // With "%02d", 3 becomes "03"; with no format it is the plain decimal.
        return format == null ? Integer.toString(value) : String.format(format, value);
    }
}
