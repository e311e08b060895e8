package com.taldetor.linkfitlife.c;

public interface SwitchCallback {
    void onResult(boolean data);
}
