// Stand-in for the AMap 3D map SDK's BitmapDescriptor (native map renderer, cannot run on a JVM): names the picture by its resource id.
package com.amap.api.maps.model;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
