/*
 * Listener invoked through switchCard with the card switch data as bytes.
 */
package com.taldetor.linkfitlife.callback;

public interface CardSwitchCallback {
    void switchCard(byte[] data);
}
