// Stand-in for the AMap 3D map SDK's LocationSource (native map renderer, cannot run on a JVM):
// the app's source of fixes for the map's my-location layer.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {

        void onLocationChanged(Location location);
    }
}
