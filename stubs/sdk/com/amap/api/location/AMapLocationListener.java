// Stand-in for the AMap location SDK's AMapLocationListener (the SDK's fixes come from AMap's own
// positioning service and key check, which cannot run here).
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
