// Stand-in for the AMap location SDK's AMapLocationClient (the SDK's fixes come from AMap's own
// positioning service and key check, which cannot run here). It hands on to Android's
// LocationManager (GPS provider, the option's interval) and turns each fix into an AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class AMapLocationClient {

    private final LocationManager manager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            AMapLocation location;
            if (!option.mockEnable && fix.isFromMockProvider()) {
                location = new AMapLocation(15, "mock location refused");
            } else {
                location = new AMapLocation(fix);
            }
            if (option.onceLocation) {
                stopLocation();
            }
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Asks for GPS fixes on the main thread; a missing permission or provider is reported to the
     * listener as an error fix.
     */
    public void startLocation() {
        manager.removeUpdates(gpsListener);
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0,
                    gpsListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            deliver(new AMapLocation(12, "no location permission"));
        } catch (IllegalArgumentException e) {
            deliver(new AMapLocation(13, "no GPS provider"));
        }
    }

    public void stopLocation() {
        manager.removeUpdates(gpsListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
