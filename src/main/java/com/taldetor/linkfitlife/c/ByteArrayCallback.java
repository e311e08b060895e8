package com.taldetor.linkfitlife.c;

public interface ByteArrayCallback {
    void onDataReceived(byte[] params);
}
