/*
 * Adapts an array to WheelAdapter, turning the element at an index into its display text each time
 * it is asked.
 */
package com.taldetor.linkfitlife.ui.widget.wheel;

/**
 * Wheel items from an array, shown with toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    private T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        // A null element throws NullPointerException here.
        return items[index].toString();
    }
}
