package com.taldetor.linkfitlife.c;

public interface CardSwitchCallback {
    void switchCard(byte[] data);
}
