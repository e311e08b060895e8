/*
 * A static field holds the single spinner. show always closes the old one before making the new
 * one. dismiss takes the dialog out of the field before closing it, so a second dismiss finds null
 * and does nothing.
 */
package cn.velbetia.android.widget.dialog;

import android.app.ProgressDialog;

import cn.velbetia.android.base.AppGlobals;

/**
 * Floating dialogs shown over the current activity (AppGlobals.currentActivity).
 */
public class JGFloatingDialog {

    /** A busy spinner with a message; one at a time. */
    public static class ShowUploading {

        private static volatile ProgressDialog dialog;

        public static void show(String message) {
            dismiss();
            // The final true makes the spinner indeterminate.
            dialog = ProgressDialog.show(AppGlobals.currentActivity, null, message, true);
        }

        /** May be called from any thread; Dialog.dismiss posts to the dialog's own thread. */
        public static void dismiss() {
            ProgressDialog shown = dialog;
            dialog = null;
            if (shown != null) {
                shown.dismiss();
            }
        }
    }
}
