/*
 * Requests the fixed list of permissions in one round trip and reports through PermissionCallback.
 * requestPermissions asks only for those not yet granted; the host activity must forward
 * onRequestPermissionsResult to handleRequestPermissionsResult, which either reports success or
 * shows a dialog leading to the app's details screen. Both request codes are public so the host
 * can tell these results from its own.
 */
package com.taldetor.basezkkj.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.taldetor.basezkkj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the app's run-time permissions in one request. The callback gets CODE_MULTI_PERMISSION once
 * all of them are granted; a refusal offers the app's settings page (request code
 * REQUEST_APP_SETTINGS), after which the caller asks again.
 */
public class PermissionHelper {
    public static final int CODE_MULTI_PERMISSION = 100;
    public static final int REQUEST_APP_SETTINGS = 101;

    /** Indexed by the codes the callback reports for single permissions (0..9). */
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECEIVE_SMS
    };

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);
    }

    public static void requestPermissions(Activity activity, PermissionCallback callback) {
        // If every permission is already held, the callback runs at once on the calling thread;
        // otherwise the result arrives later through the activity.
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            // Only the missing ones are asked for, so grantResults later covers just these, e.g.
            // three missing give three results.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), CODE_MULTI_PERMISSION);
        }
    }

    public static void handleRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions,
                                                      int[] grantResults, PermissionCallback callback) {
        // Results for other request codes belong to the host and are left alone.
        if (requestCode != CODE_MULTI_PERMISSION) {
            return;
        }
        boolean allGranted = true;
        // One denial clears the flag: results {0, -1, 0} give false. An empty array, as when the
        // request is interrupted, leaves it true and reports success.
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            callback.onPermissionGranted(CODE_MULTI_PERMISSION);
            return;
        }
        // On refusal the callback is not called; the dialog has no negative button, and dismissing
        // it calls nothing back.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.base_permission_denied)
                .setPositiveButton(R.string.base_go_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        // Started for a result so the host's onActivityResult sees
                        // REQUEST_APP_SETTINGS when the user returns and can call
                        // requestPermissions again.
                        activity.startActivityForResult(intent, REQUEST_APP_SETTINGS);
                    }
                })
                .show();
    }
}
