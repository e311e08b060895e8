package com.taldetor.linkfitlife.c;

public interface ClockCallback {

    void getClock(byte[] clock);

    void setClockCallBack();
}
