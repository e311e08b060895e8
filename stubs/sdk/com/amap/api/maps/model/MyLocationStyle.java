// Stand-in for the AMap 3D map SDK's MyLocationStyle (native map renderer, cannot run on a JVM): how the my-location dot would look.
package com.amap.api.maps.model;

public class MyLocationStyle {

    BitmapDescriptor icon;
    int strokeColor;
    float strokeWidth;
    int radiusFillColor;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }
}
