/*
 * Builds year, month and day adapters for three wheels and moves each wheel to the given date.
 */
package com.taldetor.linkfitlife.ui.widget.wheel;

import java.util.Calendar;

/**
 * Fills year (1900 to this year), month and day wheels and turns them to a date.
 */
public class DatePicker {
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    public DatePicker(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
        this.yearWheel = yearWheel;
        this.monthWheel = monthWheel;
        this.dayWheel = dayWheel;
    }

    /**
     * @param month 1 to 12
     */
    public void setDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        yearWheel.setAdapter(new NumericWheelAdapter(1900, calendar.get(Calendar.YEAR)));
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        calendar.clear();
        // Clearing first and then setting day 1 gives the month's length without stray time fields
        // or an out-of-range day; e.g. 2024 with month 2 gives 29 days.
        calendar.set(year, month - 1, 1);
        dayWheel.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
        // Indexes are offsets from each wheel's first item, e.g. 1990 is index 90. An index past
        // the end of a non-cyclic wheel is ignored.
        yearWheel.setCurrentItem(year - 1900);
        monthWheel.setCurrentItem(month - 1);
        dayWheel.setCurrentItem(day - 1);
    }
}
