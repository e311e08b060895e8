// Stand-in for the AMap location SDK's AMapLocation (the SDK's fixes come from AMap's own
// positioning service and key check, which cannot run here): an Android GPS fix with an error
// code (0 = success, 12 = no location permission, 13 = no GPS provider, 15 = mock fix refused)
// and a GPS quality read from the fix's accuracy (30 m or better is good).
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {

    public static final int GPS_ACCURACY_GOOD = 1;
    public static final int GPS_ACCURACY_BAD = 0;
    public static final int GPS_ACCURACY_UNKNOWN = -1;

    private final int errorCode;
    private final String errorInfo;

    AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
        errorInfo = "success";
    }

    AMapLocation(int errorCode, String errorInfo) {
        super(LocationManager.GPS_PROVIDER);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getGpsAccuracyStatus() {
        if (errorCode != 0 || !hasAccuracy()) {
            return GPS_ACCURACY_UNKNOWN;
        }
        return getAccuracy() <= 30 ? GPS_ACCURACY_GOOD : GPS_ACCURACY_BAD;
    }
}
