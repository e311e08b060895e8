/*
 * Reports a clock read as raw bytes and confirms when setting it succeeds.
 */
package com.taldetor.linkfitlife.callback;

public interface ClockCallback {

    void getClock(byte[] clock);

    void setClockCallBack();
}
