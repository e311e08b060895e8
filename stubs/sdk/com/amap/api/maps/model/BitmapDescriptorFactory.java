// Stand-in for the AMap 3D map SDK's BitmapDescriptorFactory (native map renderer, cannot run on a JVM).
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
