/*
 * Data holder wrapping one XianxingDetail. status stays 0 when never set, the same value as
 * success, so result may be null even when status reads as success.
 */
package com.taldetor.linkfitlife.bean;

/**
 * Reply of the vehiclelimit/query API: status 0 is success, msg otherwise says why.
 */
public class XianxingQueryDetail {
    private int status;
    private String msg;
    private XianxingDetail result;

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

    public XianxingDetail getResult() {
        return result;
    }

    public void setResult(XianxingDetail result) {
        this.result = result;
    }
}
