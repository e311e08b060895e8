/*
 * Data holder for the tracking reply, wrapping one KuaidiDetail. status stays 0 when never set,
 * the value that means success, so result can be null even when status reads as success.
 */
package com.taldetor.linkfitlife.bean;

/**
 * Reply of the express/query API: status 0 is success, msg otherwise says why.
 */
public class KuaidiDetailQuery {
    private int status;
    private String msg;
    private KuaidiDetail result;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public KuaidiDetail getResult() {
        return result;
    }

    public void setResult(KuaidiDetail result) {
        this.result = result;
    }
}
