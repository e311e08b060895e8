/*
 * Data holder for the restricted-city list. status stays 0 when never set, the value that means
 * success, so check result for null before listing cities.
 */
package com.taldetor.linkfitlife.bean;

import java.util.List;

/**
 * Reply of the vehiclelimit/city API: status 0 is success, msg otherwise says why.
 */
public class XianxingQuery {
    private int status;
    private String msg;
    private List<Mcity> result;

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

    public List<Mcity> getResult() {
        return result;
    }

    public void setResult(List<Mcity> result) {
        this.result = result;
    }
}
