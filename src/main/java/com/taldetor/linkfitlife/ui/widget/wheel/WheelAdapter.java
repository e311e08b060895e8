/*
 * Source of a wheel's row count and of the text for each row index.
 */
package com.taldetor.linkfitlife.ui.widget.wheel;

/**
 * The items a WheelView shows.
 */
public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);
}
