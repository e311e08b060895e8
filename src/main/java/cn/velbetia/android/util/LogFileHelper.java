/*
 * Finds the disk logger's output and lets callers wait for it to catch up. flush picks out the
 * logger's HandlerThread by name among all live threads and posts a marker task to its queue. The
 * queue runs in order, so once the marker has run, every earlier entry has been written.
 * getLogFilePath probes file numbers upward to find the newest file, so calling flush first gives
 * a file that holds everything logged so far.
 */
package cn.velbetia.android.util;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * The log file written by the app's com.orhanobut.logger DiskLogAdapter: it queues entries to a
 * HandlerThread named "AndroidFileLogger." + folder, which appends them to folder/logs_N.csv and
 * starts the next N when a file is full, so the highest N is the current file.
 */
public class LogFileHelper {

    private static String getLogFolder() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "logger";
    }

    /** Waits until the disk logger's thread has written the entries queued so far. */
    public static void flush() {
        String name = "AndroidFileLogger." + getLogFolder();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && name.equals(thread.getName())) {
                final CountDownLatch written = new CountDownLatch(1);
                // post returns false once the looper has quit; waiting then would never end, so
                // the await is skipped.
                boolean queued = new Handler(((HandlerThread) thread).getLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        written.countDown();
                    }
                });
                try {
                    if (queued)
                        written.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** The newest log file (logs_0.csv when nothing has been logged yet). */
    public static String getLogFilePath() {
        File folder = new File(getLogFolder());
        int index = 0;
        // Stops at the first missing number: with logs_0 to logs_2 present, index ends at 2
        // because logs_3 is absent.
        while (new File(folder, "logs_" + (index + 1) + ".csv").exists()) {
            index++;
        }
        return new File(folder, "logs_" + index + ".csv").getAbsolutePath();
    }
}
