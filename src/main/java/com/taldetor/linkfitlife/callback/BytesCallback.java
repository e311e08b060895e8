/*
 * Single-method listener that passes a received byte array to its implementer.
 */
package com.taldetor.linkfitlife.callback;

public interface BytesCallback {
    void onDataReceived(byte[] params);
}
