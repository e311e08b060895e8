package com.taldetor.linkfitlife.c;

public interface PacketCallback {
    void onDataReceived(byte[] datas);

    void onComplete();
}
