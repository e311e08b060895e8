/*
 * Single-method listener that hands a received byte array to its implementer.
 */
package com.taldetor.linkfitlife.callback;

public interface ByteArrayCallback {
    void onDataReceived(byte[] params);
}
