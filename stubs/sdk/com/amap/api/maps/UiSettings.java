// Stand-in for the AMap 3D map SDK's UiSettings (native map renderer, cannot run on a JVM). No
// map controls are drawn here, so the switches change nothing.
package com.amap.api.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
