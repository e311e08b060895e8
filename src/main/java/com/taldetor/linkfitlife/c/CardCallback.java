package com.taldetor.linkfitlife.c;

public interface CardCallback {
    void defaultCard(byte[] data);
}
