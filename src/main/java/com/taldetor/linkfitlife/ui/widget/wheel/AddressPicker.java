/*
 * Gives each of two wheels its own array through ArrayWheelAdapter and makes both wheels
 * non-cyclic.
 */
package com.taldetor.linkfitlife.ui.widget.wheel;

/**
 * Fills a province wheel and a city wheel.
 */
public class AddressPicker {
    private WheelView provinceWheel;
    private WheelView cityWheel;

    public AddressPicker(WheelView provinceWheel, WheelView cityWheel) {
        this.provinceWheel = provinceWheel;
        this.cityWheel = cityWheel;
    }

    /**
     * The city list does not depend on the chosen province; both wheels get fixed arrays here.
     */
    public void setData(String[] provinces, String[] cities) {
        provinceWheel.setAdapter(new ArrayWheelAdapter<>(provinces));
        provinceWheel.setCyclic(false);
        cityWheel.setAdapter(new ArrayWheelAdapter<>(cities));
        cityWheel.setCyclic(false);
    }
}
