/*
 * Receives packet bytes in pieces through onDataReceived, then a final onComplete call.
 */
package com.taldetor.linkfitlife.callback;

public interface PacketCallback {
    void onDataReceived(byte[] datas);

    void onComplete();
}
