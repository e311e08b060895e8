/*
 * Follows one mode session: start, mode change, value arrays, per-second progress, stop, or error.
 */
package com.taldetor.linkfitlife.callback;

/**
 * 运动模式回调接口
 */

public interface ModeCallback {
    void onStart();
    void onModeChanged(int mode);
    void onValuesReceived(int[] values);
    void onStop();
    void onStepProgress(int seconds);
    void onError();
}
