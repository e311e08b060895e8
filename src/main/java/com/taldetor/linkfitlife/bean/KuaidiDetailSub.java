/*
 * Data holder for one tracking step, both fields text. In the fixed-width time form, comparing the
 * strings orders steps by time.
 */
package com.taldetor.linkfitlife.bean;

/**
 * One tracking step: time is "yyyy-MM-dd HH:mm:ss", status the text of the step.
 */
public class KuaidiDetailSub {
    private String time;
    private String status;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
