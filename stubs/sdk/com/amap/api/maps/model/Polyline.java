// Stand-in for the AMap 3D map SDK's Polyline (native map renderer, cannot run on a JVM): a line held by the map, drawn nowhere.
package com.amap.api.maps.model;

public class Polyline {

    final PolylineOptions options;
    boolean visible = true;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
