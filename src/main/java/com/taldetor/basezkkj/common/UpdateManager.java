/*
 * Runs the in-app update flow from one shared instance: showUpdateDialog asks the user, the
 * positive choice calls download, and both the negative choice and the end of the download call
 * done, which notifies the registered listener. The listener is set beforehand with
 * setUpdateListener and lives in the singleton, so a later registration replaces an earlier one.
 * The download is an asynchronous xUtils GET whose callbacks run after showUpdateDialog has
 * returned.
 */
package com.taldetor.basezkkj.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.taldetor.basezkkj.R;
import com.taldetor.basezkkj.bean.Update;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * Offers a newer version: "update" downloads the package from the reply's download URL and hands it
 * to the installer, "later" skips it. Either way the listener hears onUpdateDone once.
 */
public class UpdateManager {
    private static UpdateManager instance;
    private UpdateListener updateListener;

    public interface UpdateListener {
        void onUpdateDone();
    }

    /**
     * synchronized makes concurrent first calls create only one instance.
     */
    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void setUpdateListener(UpdateListener listener) {
        this.updateListener = listener;
    }

    public void showUpdateDialog(final Activity activity, final Update update) {
        // Not cancelable, so the dialog closes only through one of its two buttons and each path
        // ends in done.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.base_update_title)
                .setMessage(R.string.base_update_message)
                .setCancelable(false)
                .setPositiveButton(R.string.base_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(activity, update.getDownloadurl());
                    }
                })
                .setNegativeButton(R.string.base_update_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        done();
                    }
                })
                .show();
    }

    private void download(final Activity activity, String url) {
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(activity.getString(R.string.base_update_downloading));
        progress.setCancelable(false);
        progress.show();
        // The package is saved under a fixed name in the app's external cache, so each download
        // overwrites the previous file.
        final File apk = new File(activity.getExternalCacheDir(), "update.apk");
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(apk.getAbsolutePath());
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // NEW_TASK lets the installer start as a task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(activity, R.string.base_update_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancellation, so the progress
                // dialog closes and the listener is notified once; on success this comes after the
                // installer has been launched.
                progress.dismiss();
                done();
            }
        });
    }

    private void done() {
        // With no listener set, the end of the flow is simply dropped.
        if (updateListener != null) {
            updateListener.onUpdateDone();
        }
    }
}
