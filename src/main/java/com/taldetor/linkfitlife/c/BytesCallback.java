package com.taldetor.linkfitlife.c;

public interface BytesCallback {
    void onDataReceived(byte[] params);
}
