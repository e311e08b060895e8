// Stand-in for the AMap trace SDK's TraceLocation (the SDK's trace correction runs on AMap's
// servers, which cannot be reached here): one recorded point of a track.
package com.amap.api.trace;

/**
 * Setters only here; the SDK's class also has getters for these values.
 */
public class TraceLocation {

    private double latitude;
    private double longitude;
    private float speed;
    private float bearing;
    private long time;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
