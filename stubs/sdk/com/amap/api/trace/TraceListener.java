// Stand-in for the AMap trace SDK's TraceListener (the SDK's trace correction runs on AMap's
// servers, which cannot be reached here).
package com.amap.api.trace;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public interface TraceListener {

    void onRequestFailed(int lineId, String errorInfo);

    void onTraceProcessing(int lineId, int index, List<LatLng> segments);

    void onFinished(int lineId, List<LatLng> points, int distance, int waitingTime);
}
