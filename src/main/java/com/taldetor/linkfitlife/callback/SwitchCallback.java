/*
 * Single-method listener that reports a boolean result through onResult.
 */
package com.taldetor.linkfitlife.callback;

public interface SwitchCallback {
    void onResult(boolean data);
}
