/*
 * Forwards the fragment's create, resume, pause, save and destroy-view events to the MapView,
 * which needs each of them to draw and release itself. It also asks the location client for a
 * single fix to centre the map. The client and the map are both created in onViewCreated and
 * destroyed in onDestroyView, so they live as long as the fragment's view.
 */
package com.taldetor.linkfitlife.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.BluetoothStatusFragment;
import com.taldetor.linkfitlife.ui.act.RunActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Tab 1, the sport map: the map view, driven through the fragment's life cycle, centred on the
 * user's first fix, and the button into RunActivity.
 */
@ContentView(R.layout.fragment_map)
public class MapFragment extends BluetoothStatusFragment implements AMapLocationListener {
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.ib_back)
    private ImageView backButton;
    @ViewInject(R.id.map_view)
    private MapView mapView;

    private AMapLocationClient locationClient;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText("运动");
        backButton.setVisibility(View.GONE);
        // The MapView must get onCreate with the saved state before it draws; the later life-cycle
        // calls assume it has.
        mapView.onCreate(savedInstanceState);

        AMapLocationClientOption option = new AMapLocationClientOption();
        // With one fix only, the camera moves once, and later moves made by the user are not
        // undone.
        option.setOnceLocation(true);
        locationClient = new AMapLocationClient(getActivity());
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Error code 0 marks a valid fix; on failure the map keeps its default view.
        if (location.getErrorCode() == 0) {
            mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()), 16));
        }
    }

    @Event(R.id.btn_map_run)
    private void onRunClick(View v) {
        startActivity(new Intent(getActivity(), RunActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mapView may still be null if state is saved before the view exists.
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        // The location client is destroyed before the map, and both before super tears the view
        // down.
        locationClient.onDestroy();
        mapView.onDestroy();
        super.onDestroyView();
    }
}
