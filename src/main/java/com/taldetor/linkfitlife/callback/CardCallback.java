/*
 * Listener invoked through defaultCard with the card data as raw bytes.
 */
package com.taldetor.linkfitlife.callback;

public interface CardCallback {
    void defaultCard(byte[] data);
}
