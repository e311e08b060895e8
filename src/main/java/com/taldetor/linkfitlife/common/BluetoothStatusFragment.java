/*
 * Fragment counterpart of the activity's Bluetooth button handling. On resume it sets the ib_right
 * icon from the shared tracker's connection state. Clicking the button opens device management
 * unless a history sync is running.
 */
package com.taldetor.linkfitlife.common;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.taldetor.basezkkj.common.BaseFragment;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.ui.act.DeviceManagerActivity;
import com.taldetor.linkfitlife.ui.act.MainActivity;

import org.xutils.view.annotation.Event;

public class BluetoothStatusFragment extends BaseFragment {


    @Override
    public void onResume() {
        super.onResume();
        // Unlike AppBaseActivity, a null tracker leaves the icon unchanged rather than showing
        // disconnected.
        if (MainActivity.activityTrackerManager != null) {
            updateBluetoothIcon(MainActivity.activityTrackerManager.isConnected());
        }
    }

    /**
     * Does not switch threads, so callers must already be on the UI thread. It does nothing before
     * the fragment's view exists or when the layout lacks ib_right.
     */
    public void updateBluetoothIcon(final boolean isConnect) {
        if (getView() != null) {
            ImageView iv = (ImageView) getView().findViewById(R.id.ib_right);
            if (iv != null) {
                if (isConnect) {
                    iv.setImageResource(R.mipmap.ic_bluetooth_connect);
                } else {
                    iv.setImageResource(R.mipmap.ic_bluetooth_disconnect);
                }
            }
        }
    }

    /**
     * Bound to ib_right through the xUtils Event annotation. Unlike the activity version, it does
     * not check whether the current screen is already device management.
     */
    @Event(R.id.ib_right)
    private void onivBluetoothManagerClick(View view) {
        if (MainActivity.readHistoryState == 1) {
            Toast.makeText(getActivity(), "正在同步数据，请稍后...", Toast.LENGTH_LONG).show();
        } else {
            startActivity(new Intent(getActivity(), DeviceManagerActivity.class));
        }
    }
}
