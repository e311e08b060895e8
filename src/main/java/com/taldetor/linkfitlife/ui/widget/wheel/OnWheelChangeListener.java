/*
 * Callback that WheelView calls with the old and new current item indexes.
 */
package com.taldetor.linkfitlife.ui.widget.wheel;

/**
 * Told when a wheel's current item changes.
 */
public interface OnWheelChangeListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
