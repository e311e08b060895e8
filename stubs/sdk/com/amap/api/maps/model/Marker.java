// Stand-in for the AMap 3D map SDK's Marker (native map renderer, cannot run on a JVM): a marker held by the map, drawn nowhere.
package com.amap.api.maps.model;

public class Marker {

    final MarkerOptions options;
    boolean visible = true;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
