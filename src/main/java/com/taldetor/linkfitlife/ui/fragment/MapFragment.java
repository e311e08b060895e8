package com.taldetor.linkfitlife.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.BluetoothStatusFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Tab 1, the sport map: the map view, driven through the fragment's life cycle.
 */
@ContentView(R.layout.fragment_map)
public class MapFragment extends BluetoothStatusFragment {
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.ib_back)
    private ImageView backButton;
    @ViewInject(R.id.map_view)
    private MapView mapView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText("运动");
        backButton.setVisibility(View.GONE);
        mapView.onCreate(savedInstanceState);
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
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }
}
